/*
 * Runs the start menu: it sizes the title image and five wide menu buttons from the screen, puts a
 * banner ad at the bottom and prepares an interstitial ad, then starts the drawing, loader or
 * settings screen on a tap. The load and camera taps set the static loadMode, cameraMode and
 * fromCrop flags before they start loader. Before the drawing or loader screen starts, the menu
 * images are removed from their views, and onResume sets them all again whenever the menu comes
 * back to the front.
 */
package hu.velderio.r_draw;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.MainAdListener;

public class r_draw_main extends Activity implements android.view.View.OnClickListener {

	ImageView backgroundImage;
	private ImageView titleImage;
	private Button drawMenuButton, loadMenuButton, cameraMenuButton,
			exitTryOtherButton;
	private Button settingsButton;

	private AdView adView;
	private InterstitialAd interstitial;
	/**
	 * Static accessor returning the private interstitial ad of the instance passed in.
	 */
	public static InterstitialAd getInterstitialAd(r_draw_main activity) {
		return activity.interstitial;
	}
	private AdRequest adRequest;
	ContentResolver contentResolver;
	final Context context = this;

	static boolean ads;
	static boolean fromCrop;
	static boolean loadMode;
	static boolean cameraMode;
	private int buttonSize;
	private float densityScale;

	private int screenHeight;

	// the interstitial is requested only on the first load
	private boolean interstitialRequested = false;

	private RelativeLayout rl_main;
	static String facebookUrl = "https://social.example/drawing-app";
	public static String facebookAppId = "YOUR_FACEBOOK_APP_ID";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rajzol:

			// The backgrounds are removed before the drawing screen starts; onResume sets them
			// again.
			backgroundImage.setBackgroundResource(0);
			titleImage.setBackgroundResource(0);
			drawMenuButton.setBackgroundResource(0);
			loadMenuButton.setBackgroundResource(0);
			exitTryOtherButton.setBackgroundResource(0);
			cameraMenuButton.setBackgroundResource(0);
			settingsButton.setBackgroundResource(0);

			startActivity(new Intent(this, r_draw.class));

			break;
		case R.id.betolt:

			// Later load taps skip both calls, so the ad listener is attached only once.
			if (interstitialRequested == false) {
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(new MainAdListener(this));
			}

			interstitialRequested = true;
			// loadMode and cameraMode are static flags that tell loader which source to open. They are
			// always set as opposites.
			loadMode = true;
			cameraMode = false;
			fromCrop = false;
		
			backgroundImage.setBackgroundResource(0);
			titleImage.setBackgroundResource(0);
			drawMenuButton.setBackgroundResource(0);
			loadMenuButton.setBackgroundResource(0);
			exitTryOtherButton.setBackgroundResource(0);
			cameraMenuButton.setBackgroundResource(0);
			settingsButton.setBackgroundResource(0);

			startActivity(new Intent(this, loader.class));

			break;
		case R.id.cam:

			// Starts the same loader activity as load, but requests no interstitial.
			cameraMode = true;
			loadMode = false;
			fromCrop = false;
			backgroundImage.setBackgroundResource(0);
			titleImage.setBackgroundResource(0);
			drawMenuButton.setBackgroundResource(0);
			loadMenuButton.setBackgroundResource(0);
			exitTryOtherButton.setBackgroundResource(0);
			cameraMenuButton.setBackgroundResource(0);
			settingsButton.setBackgroundResource(0);
			startActivity(new Intent(this, loader.class));

			break;

		case R.id.exit_tryother:

			Intent otherAppsIntent = new Intent(android.content.Intent.ACTION_VIEW);
			otherAppsIntent.setData(Uri.parse("market://search?q=pub:Sample Studio"));
			try {
				// startActivity throws when no installed app handles the view intent, and the
				// toast reports that instead.
				startActivity(otherAppsIntent);
			} catch (ActivityNotFoundException e) { // No app store on the device.
				Toast.makeText(this, "No app can open this link.", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.settings:
			
			// The last case, so it needs no break.
			startActivity(new Intent(this, settings.class));

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		screenHeight = displayMetrics.heightPixels;

		this.setContentView(R.layout.mainmain);
		rl_main = (RelativeLayout) findViewById(R.id.rlmain);
		titleImage = (ImageView) findViewById(R.id.imgView_main_menu_felirat);
		// The title size follows the screen height at about 3.4 to 1; a height of 1920 px gives
		// 254 by 862.
		titleImage.getLayoutParams().height = (int) (screenHeight * 0.1328f);
		titleImage.getLayoutParams().width = (int) (screenHeight * 0.449f);

		// button size by screen density
		buttonSize = 96;
		if (displayMetrics.densityDpi<=DisplayMetrics.DENSITY_LOW)buttonSize = 36;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_LOW && displayMetrics.densityDpi<=DisplayMetrics.DENSITY_MEDIUM)buttonSize = 48;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_MEDIUM && displayMetrics.densityDpi<=DisplayMetrics.DENSITY_HIGH)buttonSize = 72;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_HIGH && displayMetrics.densityDpi<=DisplayMetrics.DENSITY_XHIGH)buttonSize = 96;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_XHIGH && displayMetrics.densityDpi<=DisplayMetrics.DENSITY_XXHIGH)buttonSize = 144;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_XXHIGH && displayMetrics.densityDpi<=DisplayMetrics.DENSITY_XXXHIGH)buttonSize = 192;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_XXXHIGH)buttonSize = 192;
		
		// As on the drawing screen, the switch only changes the range result for DENSITY_TV, from
		// 72 to 96.
		switch (displayMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			buttonSize = 36;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			buttonSize = 48;
			break;
		case DisplayMetrics.DENSITY_TV:
			buttonSize = 96;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			buttonSize = 72;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			buttonSize = 96;
			break;

		case DisplayMetrics.DENSITY_XXHIGH:
			buttonSize = 144;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			buttonSize = 192;
			break;
		}
		// The tablet flags override the density size, and the w720 flag wins when both are set.
		if (getResources().getBoolean(R.bool.isTablet_w600)) {
			densityScale = (float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
			buttonSize = (int) (70f * densityScale);
		}
		if (getResources().getBoolean(R.bool.isTablet_w720)) {
			densityScale = (float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
			buttonSize = (int) (72f * densityScale);
		}


		// The banner takes size AdSize.g and goes into the root layout, pinned to the bottom edge,
		// then loads at once.
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.g);
		adRequest = new AdRequest.Builder().build();
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		rl_main.addView(adView, adLayoutParams);
		adView.loadAd(adRequest);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		// A fresh request, built after the banner's load, is kept for the interstitial on the
		// first load tap.
		adRequest = new AdRequest.Builder().build();

		drawMenuButton = (Button) findViewById(R.id.rajzol);
		drawMenuButton.setOnClickListener(this);
		drawMenuButton.getLayoutParams().height = buttonSize;
		// The menu buttons are buttonSize tall and five times as wide: 144 gives 720 by 144.
		drawMenuButton.getLayoutParams().width = buttonSize * 5;

		loadMenuButton = (Button) findViewById(R.id.betolt);
		loadMenuButton.setOnClickListener(this);
		loadMenuButton.getLayoutParams().height = buttonSize;
		loadMenuButton.getLayoutParams().width = buttonSize * 5;

		exitTryOtherButton = (Button) findViewById(R.id.exit_tryother);
		exitTryOtherButton.setOnClickListener(this);
		exitTryOtherButton.getLayoutParams().height = buttonSize;
		exitTryOtherButton.getLayoutParams().width = buttonSize * 5;

		cameraMenuButton = (Button) findViewById(R.id.cam);

		cameraMenuButton.setOnClickListener(this);
		cameraMenuButton.getLayoutParams().height = buttonSize;
		cameraMenuButton.getLayoutParams().width = buttonSize * 5;

		
		settingsButton = (Button) findViewById(R.id.settings);
		settingsButton.setOnClickListener(this);
		settingsButton.getLayoutParams().height = buttonSize;
		settingsButton.getLayoutParams().width = buttonSize * 5;

		

		
		contentResolver = getContentResolver();
		backgroundImage = (ImageView) findViewById(R.id.imgView_main_menu);

	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the menu at once and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores every image the click handlers cleared. Because onResume also runs after
		// onCreate, the images are set here the first time as well.
		backgroundImage.setBackgroundResource(R.drawable.hatter_main);
		titleImage.setBackgroundResource(R.drawable.main_felirat);
		drawMenuButton.setBackgroundResource(R.drawable.main_draw);
		loadMenuButton.setBackgroundResource(R.drawable.main_load);
		exitTryOtherButton.setBackgroundResource(R.drawable.main_other);
		cameraMenuButton.setBackgroundResource(R.drawable.main_camera);
		settingsButton.setBackgroundResource(R.drawable.main_settings);
	}

}
