/*
 * Stand-in for the ad service's listener (the real ad SDK is not available here).
 * Only the member that this app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
