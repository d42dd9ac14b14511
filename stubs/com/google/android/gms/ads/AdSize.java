/*
 * Stand-in for the ad service's banner size (the real ad SDK is not available here).
 */
package com.google.android.gms.ads;

public class AdSize {
	/** The banner size this app asks for. */
	public static final AdSize g = new AdSize();
}
