// Stand-in for the ad service's banner view: it serves no ad. After loadAd it reports a load to
// the listener set by then, so the app's own "ad loaded" code runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores the request and always reports a load, where the real view may report a failure.
	 */
	public void loadAd(AdRequest request) {
		// Posted, since the app sets its listener after loadAd.
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	/** Nothing to resume without a served ad. */
	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
