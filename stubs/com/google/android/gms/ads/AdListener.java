/* Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: only what this plugin calls. */
package com.google.android.gms.ads;

/** Told of one ad's load, open and close. Every callback does nothing unless overridden. */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
