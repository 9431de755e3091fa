/*
 * Stand-in for the Google Mobile Ads SDK: callbacks of an AdView or InterstitialAd. Each does
 * nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
