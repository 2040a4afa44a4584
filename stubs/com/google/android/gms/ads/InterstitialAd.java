// Stand-in for Google Mobile Ads' InterstitialAd (not served here): loadAd marks it loaded, and
// show() on a loaded ad closes it on the main looper's next turn, as if the user closed it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Marks the ad loaded even when no ad unit ID was set, whereas the real InterstitialAd throws
	 * IllegalStateException.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (loaded && listener != null)
			new Handler(Looper.getMainLooper()).post(listener::onAdClosed);
	}
}
