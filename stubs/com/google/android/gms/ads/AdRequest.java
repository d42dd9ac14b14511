/*
 * Stand-in for the ad service's request (the real ad SDK is not available here).
 * It carries nothing: the stand-in serves no ads.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
