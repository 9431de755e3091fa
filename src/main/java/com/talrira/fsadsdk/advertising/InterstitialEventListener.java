package com.talrira.fsadsdk.advertising;

/**
 * Interstitial events passed from InterstitialManager to AdManager.
 */
public interface InterstitialEventListener {
	public void receivedAd();

	public void failedToReceiveAd();

	public void interactionWithAd();

	public void onShow();

	public void onDismiss();

	public void onLoad();

	public void allProvidersFailed();
}
