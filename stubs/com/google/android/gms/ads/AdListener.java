// Stand-in for Google Mobile Ads' AdListener (not served here): only the member the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
