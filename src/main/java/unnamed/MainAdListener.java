package unnamed;

import com.google.android.gms.ads.AdListener;

import hu.velderio.r_draw.r_draw_main;

public class MainAdListener extends AdListener {
	
	final r_draw_main activity;
	
	public MainAdListener(r_draw_main activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		// Shows the interstitial only when it exists and isLoaded() reports true, once loading has
		// finished.
		if (r_draw_main.getInterstitialAd(activity) != null && r_draw_main.getInterstitialAd(activity).isLoaded()) 
			r_draw_main.getInterstitialAd(activity).show();
	}
}
