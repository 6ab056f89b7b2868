// Stand-in for the ad service's request: it carries nothing, as no ad is served.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		/** Builds the request. */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
