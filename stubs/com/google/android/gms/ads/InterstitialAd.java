/*
 * Stand-in for the ad service's full-screen ad (the real ad SDK is not available here).
 * A load completes at once and is reported to the listener once one is set; isLoaded() then
 * answers true, and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		// Loads at once here; the real SDK loads asynchronously.
		loaded = true;
		if (listener != null) listener.onAdLoaded();
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
		if (loaded) listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Shows the loaded ad: the stand-in has none to show. */
	public void show() {
	}
}
