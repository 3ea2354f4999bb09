/*
 * Cordova plugin that maps JavaScript actions onto a list of interstitial ad units, one rewarded
 * video, and plain reads and writes of app-private files. Each ad action runs its work on the
 * activity's UI thread through runOnUiThread. The show and reward-video-creation callbacks are
 * kept in fields and answered later by the two listeners: when an interstitial closes, when a
 * reward is granted, or when the video loads or fails. createAds or createRewardVideo must run
 * first. Until then, ready checks answer 0 and show requests answer with an error.
 */
package com.fenbevo.admobfloor;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AdMobFloor extends CordovaPlugin {
	final private String TAG = "AdMobFloor";
	/**
	 * Units in creation order; showAds picks the first ready one, so earlier entries take
	 * priority.
	 */
	private List<AdMobFloorInterstitial> mInterstitials = new ArrayList<AdMobFloorInterstitial>();
	private AdmobRewardVideo mRewardVideo;
	/**
	 * Callback of the showAd call whose ad is on screen; mAdListener answers it on close and
	 * clears it.
	 */
	private CallbackContext mLastShowCallback;
	/**
	 * Stored in execute on the calling thread, before the UI-thread creation runs, and kept
	 * afterwards, so later load results of the same video also go to it, including reloads after
	 * each close.
	 */
	private CallbackContext mLastCreateRewardVideoCallback;
	private CallbackContext mLastShowRewardVideoCallback;
	/**
	 * Starts at 0, so the first show request always clears the one-second check.
	 */
	private long mLastShowAdTime;
	
	/**
	 * createAds and reloadFailed answer success right away, while their work is still queued on
	 * the UI thread; the other actions answer from their own methods. For createRewardVideo the
	 * callback is stored before args[0] is read, so a missing id throws JSONException out of
	 * execute.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "ACTION = " + action);
		if ("createAds".equals(action)) {
			createAds(args);
			callbackContext.success();
			return true;
		} else if ("isAdReady".equals(action)) {
			checkIsAdReady(callbackContext);
			return true;
		} else if ("showAd".equals(action)) {
			showAds(callbackContext);
			return true;
		} else if ("reloadFailed".equals(action)) {
			reloadAllFailedAds();
			callbackContext.success();
			return true;
		} else if ("createRewardVideo".equals(action)) {
			mLastCreateRewardVideoCallback = callbackContext;
			createRewardVideo(args.getString(0));
			return true;
		} else if ("isRewardVideoReady".equals(action)) {
			checkIsRewardVideoReady(callbackContext);
			return true;
		} else if ("showRewardVideo".equals(action)) {
			showRewardVideo(callbackContext);
			return true;
		} else if ("readFile".equals(action)) {
			readFile(args, callbackContext);
			return true;
		} else if ("writeFile".equals(action)) {
			writeFile(args, callbackContext);
			return true;
		}
		return true;
	}

	/**
	 * loadIfNeeded acts only on units holding no ad object, and a unit drops its object after a
	 * failed load, so this retries failed units and leaves loading or loaded ones alone.
	 */
	private void reloadAllFailedAds() {
		cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < mInterstitials.size(); i++) {
					AdMobFloorInterstitial ad = mInterstitials.get(i);
					ad.loadIfNeeded();
				}
				
				if (mRewardVideo != null)
					mRewardVideo.loadIfNeeded();
			}
		});
		
	}

	/**
	 * Each id becomes a new unit that is appended and starts loading at once. Units are never
	 * replaced, so repeating an id gives two units. A JSONException at one index stops the loop
	 * but keeps the units already added.
	 */
	private void createAds(final JSONArray args) {
		cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					for (int i = 0; i < args.length(); i++) {
						AdMobFloorInterstitial ad = new AdMobFloorInterstitial(args.getString(i), 
								cordova.getActivity(), mAdListener);
						mInterstitials.add(ad);
						ad.loadIfNeeded();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Shared by every interstitial unit. Only the close event is acted on: it answers the pending
	 * show once and clears the callback, so a later close cannot answer it again.
	 */
	private AdListener mAdListener = new AdListener() {

        @Override
        public void onAdClosed() {
        	if (mLastShowCallback != null) {
            	mLastShowCallback.success();
            	mLastShowCallback = null;
        	}
        }

    };
    
    private void showAds(final CallbackContext callbackContext) {
    	cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Ignore show requests that come within a second of the last one
				if (System.currentTimeMillis() - mLastShowAdTime < 1000) {
					Log.d(TAG, "too near show ad");
					// A throttled request still reports success, the same answer a
					// shown-and-closed ad gives.
					callbackContext.success();
					return;
				}
				
				// The time is recorded only for accepted requests. With one accepted at 5000 ms, a
				// call at 5600 is dropped and one at 6000 passes, since 1000 is not below 1000.
				mLastShowAdTime = System.currentTimeMillis();
				// Starts loads for units with no ad object; these loads serve later calls.
				for (int i = 0; i < mInterstitials.size(); i++) {
					AdMobFloorInterstitial ad = mInterstitials.get(i);
					ad.loadIfNeeded();
				}
				// The first ready unit in list order is shown, and only one per call. Success
				// comes later from onAdClosed, so only a call that shows an ad is stored.
				for (int i = 0; i < mInterstitials.size(); i++) {
					if (mInterstitials.get(i).isAdReady()) {
						mLastShowCallback = callbackContext;
						mInterstitials.get(i).showAd();
						Log.d(TAG, "show ad index = " + i);
						return;
					}
				}
				// Reached when no unit is ready, including when createAds never ran; no callback
				// is kept in this case.
				callbackContext.error("AdMobFloor no ad to show");
			}
		});
    }
	
    /**
     * Answers the number 1 if any unit is ready and 0 otherwise; unlike showAds it starts no
     * loads.
     */
    private void checkIsAdReady(final CallbackContext callbackContext) {
    	cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				boolean isReady = false;
				for (int i = 0; i < mInterstitials.size(); i++) {
					if (mInterstitials.get(i).isAdReady()) {
						isReady = true;
						break;
					}
				}
				callbackContext.success(isReady ? 1 : 0);
			}
		});
    }
    
    /**
     * Each call builds a new wrapper and replaces mRewardVideo; its load events reach
     * mRewardVideoListener and go to the callback stored in execute.
     */
    private void createRewardVideo(final String unitId) {
    	cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mRewardVideo = new AdmobRewardVideo(unitId, cordova.getActivity(), mRewardVideoListener);
				mRewardVideo.loadIfNeeded();
			}
		});

    }
    
    /**
     * Answers 0 when no video was created yet, else 1 or 0 from the wrapper's loaded state.
     */
    private void checkIsRewardVideoReady(final CallbackContext callbackContext) {
    	cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mRewardVideo == null) {
					callbackContext.success(0);
					return;
				}
				
				callbackContext.success(mRewardVideo.isAdReady() ? 1 : 0);
			}
		});
    }
    
    /**
     * Errors are sent at once for a missing or unloaded video. Otherwise the callback is kept for
     * onRewarded, and closing the video alone does not answer it.
     */
    private void showRewardVideo(final CallbackContext callbackContext) {
    	cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mRewardVideo == null) {
	        		callbackContext.error("reward video not created");
	        		return;
	        	}
	        	
	        	if (!mRewardVideo.isAdReady()) {
	        		callbackContext.error("reward video not ready");
	        		return;
	        	}
	        	mLastShowRewardVideoCallback = callbackContext;
	        	mRewardVideo.showAd();
			}
		});
    }
    
    /**
     * Receives the events AdmobRewardVideo forwards. Load success and failure go to the creation
     * callback, a granted reward answers the show callback, and the other events are ignored here.
     */
    private RewardedVideoAdListener mRewardVideoListener = new RewardedVideoAdListener() {
 
    	@Override
    	public void onRewardedVideoAdLoaded() {
    		if (mLastCreateRewardVideoCallback != null)
    			mLastCreateRewardVideoCallback.success();
    	}
    	
    	@Override
    	public void onRewardedVideoAdOpened() {
    	    	
    	}
    	
    	@Override
    	public void onRewardedVideoStarted() {
    	    	
    	}
    	
    	@Override
    	public void onRewardedVideoAdClosed() {
    	    	
    	}
    	
    	@Override
    	public void onRewarded(RewardItem reward) {
    		if (mLastShowRewardVideoCallback != null) {
    			mLastShowRewardVideoCallback.success();
    			mLastShowRewardVideoCallback = null;
    		}
    	}
    	
    	@Override
    	public void onRewardedVideoAdLeftApplication() {
    	    	
    	}
    	
    	@Override
    	public void onRewardedVideoAdFailedToLoad(int errorCode) {
    		// The SDK's numeric error code is sent as the error value, not a message.
    		if (mLastCreateRewardVideoCallback != null)
    			mLastCreateRewardVideoCallback.error(errorCode);
    	}
    	
		@Override
		public void onRewardedVideoCompleted() {
			
		}
    	
	};
	
	/**
	 * Writes args[1] as the whole content of app-private file args[0] in the default charset;
	 * MODE_PRIVATE replaces earlier content rather than appending. It returns true only after
	 * success was sent, and execute does not use the result.
	 */
	private boolean writeFile(JSONArray param, CallbackContext callbackContext) {
        try {
            String filename = param.getString(0);
            String content = param.getString(1);
            Log.d(TAG, "write data file: " + filename);
            
            try {
                FileOutputStream outputStream = cordova.getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                outputStreamWriter.write(content);
                outputStreamWriter.close();
                callbackContext.success();
                return true;
            }
            catch (FileNotFoundException e) {
                callbackContext.error("file not found");
                e.printStackTrace();
                return false;
            }
            catch (IOException e) {
                callbackContext.error("file write error");
                e.printStackTrace();
                return false;
            }
        }
        catch (JSONException e) {
            callbackContext.error("parem error");
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Reads line by line and adds a newline after every line, so writing "a\nb" then reading gives
     * "a\nb\n". "\r\n" endings come back as "\n", and an empty file gives an empty string.
     */
    private boolean readFile(JSONArray param, CallbackContext callbackContext) {
        try {
            String filename = param.getString(0);
            Log.d(TAG, "read data file: " + filename);
            
            try {
                FileInputStream inputStream = cordova.getActivity().openFileInput(filename);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                
                while ( (receiveString = reader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                    stringBuilder.append("\n");
                }
                
                reader.close();
                callbackContext.success(stringBuilder.toString());
                return true;
            }
            catch (FileNotFoundException e) {
                callbackContext.error("file not found");
                e.printStackTrace();
                return false;
            }
            catch (IOException e) {
                callbackContext.error("file read error");
                e.printStackTrace();
                return false;
            }
        }
        catch (JSONException e) {
            callbackContext.error("parem error");
            e.printStackTrace();
            return false;
        }
    }
}
