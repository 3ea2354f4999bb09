/* Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: only what this plugin calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.regex.Pattern;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;
	/** What {@link #outcome} answers for a request that loads. */
	public static final int LOADED = -1;
	private static final Pattern UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

	private AdRequest() {
	}

	/**
	 * Serves the request for unitId now: a network error with no connected network, an invalid
	 * request for an id not of AdMob's form, else LOADED.
	 */
	public int outcome(Context context, String unitId) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network == null || !network.isConnected())
			return ERROR_CODE_NETWORK_ERROR;
		if (unitId == null || !UNIT_ID.matcher(unitId).matches())
			return ERROR_CODE_INVALID_REQUEST;
		return LOADED;
	}

	public static final class Builder {
		/** Test devices get test ads from the service; this stand-in serves no other kind. */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		/** Extras go to the mediation network; this stand-in has none. */
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
