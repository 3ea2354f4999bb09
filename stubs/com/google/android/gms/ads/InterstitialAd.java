/* Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: only what this plugin calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Each callback is posted to the main looper and goes to the listener set when it runs. A shown ad
 * is opened, then closed at once, as if the viewer closed it.
 */
public class InterstitialAd {
	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void loadAd(AdRequest request) {
		final int outcome = request.outcome(mContext, mAdUnitId);
		mMainHandler.post(() -> mLoaded = outcome == AdRequest.LOADED);
		post(listener -> {
			if (outcome == AdRequest.LOADED)
				listener.onAdLoaded();
			else
				listener.onAdFailedToLoad(outcome);
		});
	}

	public void show() {
		if (!mLoaded)
			return;
		mLoaded = false;
		post(AdListener::onAdOpened);
		post(AdListener::onAdClosed);
	}

	private void post(final Consumer<AdListener> callback) {
		mMainHandler.post(() -> {
			if (mAdListener != null)
				callback.accept(mAdListener);
		});
	}
}
