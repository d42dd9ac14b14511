/*
 * Stand-in for the ad service's banner size (the real ad SDK is not available here).
 */
package com.google.android.gms.ads;

public class AdSize {
	/** The size this app asks for: a 320 x 50 banner. */
	public static final AdSize g = new AdSize(320, 50);

	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
