/*
 * Stand-in for the AdColony video SDK: told the reward result of a shown rewarded video.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
