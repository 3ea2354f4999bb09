/*
 * Wraps the rewarded-video ad for one unit id and forwards each SDK event to the owner's listener.
 * reloadAd gets the SDK's rewarded-video object for the activity, attaches the inner listener and
 * requests an ad with an AdMob adapter extras bundle; destroyAd detaches and drops it. After a
 * close a new ad is requested. After a failed load the object is dropped, so loadIfNeeded can
 * retry it.
 */
package com.fenbevo.admobfloor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobRewardVideo {
	final private String TAG = "AdmobFloorRewardVideo";
	private RewardedVideoAd mRewardedVideoAd;
	private String mUnitId;
	private Activity mActivity;
	private RewardedVideoAdListener mListener;
	private boolean mIsTest = false;
	boolean isRewardedVideoLoading = false;
	
	public AdmobRewardVideo(String unitId, Activity activity, RewardedVideoAdListener listener) {
		mUnitId = unitId;
		mActivity = activity;
		mListener = listener;
	}
	
	/**
	 * Discards any held object first. The unit id goes to loadAd rather than being set on the
	 * object.
	 */
	public void reloadAd() {
		destroyAd();
		try {
			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
			mRewardedVideoAd.setRewardedVideoAdListener(mAdListener);
			
			Bundle extras = new Bundle();
			// The "_noRefresh" flag is passed to the AdMob adapter through the network extras
			// bundle.
			extras.putBoolean("_noRefresh", true);
			AdRequest.Builder builder = new AdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			mRewardedVideoAd.loadAd(mUnitId,  builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void destroyAd() {
		if (mRewardedVideoAd == null)
			return;
		mRewardedVideoAd.setRewardedVideoAdListener(null);
		mRewardedVideoAd = null;
	}
	
	/**
	 * Needs both an object and a finished load; an object still loading reports false.
	 */
	public boolean isAdReady() {
		return mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
	}
	
	public void loadIfNeeded() {
		if (mRewardedVideoAd == null) {
			reloadAd();
		}
	}
	
	/**
	 * Checks readiness itself, so a call on a missing or unloaded ad does nothing.
	 */
	public void showAd() {
		if (!isAdReady())
			return;
		
		try {
			mRewardedVideoAd.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Codes other than the four listed give an empty reason, which is still logged.
	 */
	private String getErrorReason(int errorCode) {
	    String errorReason = "";
	    switch (errorCode) {
	        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	        	errorReason = "Internal error";
	        	break;
	        case AdRequest.ERROR_CODE_INVALID_REQUEST:
	        	errorReason = "Invalid request";
	        	break;
	        case AdRequest.ERROR_CODE_NETWORK_ERROR:
	        	errorReason = "Network Error";
	            break;
	        case AdRequest.ERROR_CODE_NO_FILL:
	        	errorReason = "No fill";
	            break;
	    }

	    return errorReason;
	}
	
	/**
	 * Each event reaches the owner before any local action, so on a close or a failure the old
	 * object is still held.
	 */
	private RewardedVideoAdListener mAdListener = new RewardedVideoAdListener() {

	    @Override
	    public void onRewardedVideoAdLoaded() {
	    	mListener.onRewardedVideoAdLoaded();
	    	Log.d(TAG, "onRewardedVideoAdLoaded: " + mUnitId);
	    }

		@Override
		public void onRewardedVideoAdOpened() {
			mListener.onRewardedVideoAdOpened();
	    	
		}

		@Override
		public void onRewardedVideoStarted() {
			mListener.onRewardedVideoStarted();
	    	
		}

		@Override
		public void onRewardedVideoAdClosed() {
			mListener.onRewardedVideoAdClosed();
			// A fresh request after each close aims to have the next video loaded without the
			// owner asking.
			reloadAd();
		}

		@Override
		public void onRewarded(RewardItem item) {
			mListener.onRewarded(item);
			Log.d(TAG, "onRewarded: " + item.getAmount());
		}

		@Override
		public void onRewardedVideoAdLeftApplication() {
			mListener.onRewardedVideoAdLeftApplication();
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
			mListener.onRewardedVideoAdFailedToLoad(errorCode);
			String error = getErrorReason(errorCode);
	    	Log.e(TAG, "onRewardedVideoAdFailedToLoad: " + error);
			// Dropping the object lets the plugin's reloadAllFailedAds retry it through
			// loadIfNeeded.
			destroyAd();
		}

		@Override
		public void onRewardedVideoCompleted() {
			mListener.onRewardedVideoCompleted();
		}

	};
}
