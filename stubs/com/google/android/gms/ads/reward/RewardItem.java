/* Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: only what this plugin calls. */
package com.google.android.gms.ads.reward;

public class RewardItem {
	private final int mAmount;

	public RewardItem(int amount) {
		mAmount = amount;
	}

	public int getAmount() {
		return mAmount;
	}
}
