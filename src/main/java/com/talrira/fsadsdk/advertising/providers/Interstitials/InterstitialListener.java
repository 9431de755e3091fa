/*
 * Callbacks from one interstitial provider to the app: the ad is shown, loaded, failed, interacted
 * with or dismissed.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

/**
 * Events of one interstitial provider.
 */
public interface InterstitialListener {
	public void onInterstitialShow();

	public void onInterstitialLoaded();

	public void onInterstitialFailed();

	public void onInterstitialInteract();

	public void onInterstitialDismiss();
}
