// Stand-in for the ad service's listener; AdView calls onAdLoaded() when its load is reported.
package com.google.android.gms.ads;

public abstract class AdListener {
	/** The ad has loaded. */
	public void onAdLoaded() {
	}
}
