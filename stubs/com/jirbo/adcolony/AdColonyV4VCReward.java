/*
 * Stand-in for the AdColony video SDK: the reward result of a shown rewarded video.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

	private boolean mSuccess;

	AdColonyV4VCReward(boolean success) {
		mSuccess = success;
	}

	public boolean success() {
		return mSuccess;
	}
}
