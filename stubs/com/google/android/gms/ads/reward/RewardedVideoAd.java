/* Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: only what this plugin calls. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.util.function.Consumer;

/**
 * Each callback is posted to the main looper and goes to the listener set when it runs. A shown
 * video plays to its end and rewards 1 before it closes.
 */
public class RewardedVideoAd {
	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener mListener;
	private boolean mLoaded;

	public RewardedVideoAd(Context context) {
		mContext = context;
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		mListener = listener;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void loadAd(String unitId, AdRequest request) {
		final int outcome = request.outcome(mContext, unitId);
		mMainHandler.post(() -> mLoaded = outcome == AdRequest.LOADED);
		post(listener -> {
			if (outcome == AdRequest.LOADED)
				listener.onRewardedVideoAdLoaded();
			else
				listener.onRewardedVideoAdFailedToLoad(outcome);
		});
	}

	public void show() {
		if (!mLoaded)
			return;
		mLoaded = false;
		post(RewardedVideoAdListener::onRewardedVideoAdOpened);
		post(RewardedVideoAdListener::onRewardedVideoStarted);
		post(RewardedVideoAdListener::onRewardedVideoCompleted);
		post(listener -> listener.onRewarded(new RewardItem(1)));
		post(RewardedVideoAdListener::onRewardedVideoAdClosed);
	}

	private void post(final Consumer<RewardedVideoAdListener> callback) {
		mMainHandler.post(() -> {
			if (mListener != null)
				callback.accept(mListener);
		});
	}
}
