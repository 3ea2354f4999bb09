/*
 * Wraps one interstitial ad unit and holds at most one ad object for it, created by reloadAd and
 * dropped by destroyAd. The object's events go to an inner listener that forwards them to the
 * owner's listener. After a failed load it drops the object; after a close it starts a fresh load.
 * loadIfNeeded acts only when no object is held, so the owner can call it to retry failed units
 * without disturbing one that is loading or loaded.
 */
package com.fenbevo.admobfloor;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdMobFloorInterstitial {
	final private String TAG = "AdmobFloorInterstitial";
	private InterstitialAd mInterstitialAd;
	private String mUnitId;
	private Activity mActivity;
	private AdListener mListener;
	private boolean mIsTest = false;
	
	public AdMobFloorInterstitial(String unitId, Activity activity, AdListener listener) {
		mUnitId = unitId;
		mActivity = activity;
		mListener = listener;
	}
	
	/**
	 * The listener is detached first so that events from the dropped object no longer reach the
	 * owner.
	 */
	private void destroyAd() {
		if (mInterstitialAd != null) {
			mInterstitialAd.setAdListener(null);
			mInterstitialAd = null;
		}
	}
	
	/**
	 * Always discards the current object first, so calling this on a loaded unit throws that ad
	 * away. An exception during setup leaves the unit with no object, which loadIfNeeded will
	 * retry.
	 */
	private void reloadAd() {
		destroyAd();
		try {
			AdRequest.Builder requestBuilder = new AdRequest.Builder();
			if (mIsTest) {
	            String id = md5(Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
	            requestBuilder.addTestDevice(id);
	            requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
	    	}
			
			// Create the interstitial.
			mInterstitialAd = new InterstitialAd(mActivity);
			mInterstitialAd.setAdUnitId(mUnitId);
			mInterstitialAd.setAdListener(mAdListener);
			mInterstitialAd.loadAd(requestBuilder.build());
		} catch (Exception e) {
			destroyAd();
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs both an object and a finished load; an object still loading reports false.
	 */
	boolean isAdReady() {
		return mInterstitialAd != null && mInterstitialAd.isLoaded();
	}
	
	void loadIfNeeded() {
		if (mInterstitialAd == null) {
			reloadAd();
		}
	}
	
	/**
	 * Does not check the load state; AdMobFloor calls isAdReady before this.
	 */
	public void showAd() {
		if (mInterstitialAd != null) {
			try {
				mInterstitialAd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private String md5(String s) {
		try {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	 
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        // Each byte is padded to two hex digits, so 0x0A becomes "0a", and MD5's 16 bytes give
	        // 32 characters.
	        for (int i=0; i<messageDigest.length; i++) {
	        	String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2) {
	                h = "0" + h;
	            }
	            hexString.append(h);
	        }
	        
	        return hexString.toString();
 
	    } catch (NoSuchAlgorithmException e) {
	    } 
	    return "";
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
	
	private AdListener mAdListener = new AdListener() {

	    @Override
	    public void onAdLoaded() {
	    	mListener.onAdLoaded();
	    	Log.e(TAG, "onAdLoaded: " + mUnitId);
	    }

	    @Override
	    public void onAdFailedToLoad(int errorCode) {
	    	String reason = getErrorReason(errorCode);
	    	Log.e(TAG, "onAdFailedToLoad: " + mUnitId);
	    	Log.e(TAG, "onAdFailedToLoad: " + reason);

	    	// Dropping the object marks the unit as failed for a later loadIfNeeded; no retry
	    	// starts here.
	    	destroyAd();
	    	mListener.onAdFailedToLoad(errorCode);
	    }

	    @Override
	    public void onAdOpened() {
	    	mListener.onAdOpened();
	    }


	    @Override
	    public void onAdClosed() {
	    	mListener.onAdClosed();
	    	// The owner is told first, then a new ad is requested so the unit can be ready for the
	    	// next show.
	    	reloadAd();
	    }

	};
}
