/*
 * Stand-in for the Facebook Audience Network SDK: callbacks of an AdView.
 */
package com.facebook.ads;

public interface AdListener {

	void onAdLoaded(Ad ad);

	void onError(Ad ad, AdError error);

	void onAdClicked(Ad ad);
}
