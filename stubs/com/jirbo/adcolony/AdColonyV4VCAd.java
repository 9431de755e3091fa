/*
 * Stand-in for the AdColony video SDK: a rewarded video for one zone. Showing it plays through at
 * once: the reward result (successful when the zone has an ad) is posted to the reward listeners
 * on the main looper.
 */
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyV4VCAd {

	private String mZoneId;

	public AdColonyV4VCAd(String zoneId) {
		mZoneId = zoneId;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdColonyV4VCReward reward = new AdColonyV4VCReward(AdColony.sZonesWithAds.contains(mZoneId));
				for (AdColonyV4VCListener listener : AdColony.sV4VCListeners) {
					listener.onAdColonyV4VCReward(reward);
				}
			}
		});
	}
}
