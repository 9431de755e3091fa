/*
 * Stand-in for the Smaato SDK: callbacks of an Interstitial.
 */
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {

	void onReadyToShow();

	void onFailedToLoadAd();

	void onWillShow();

	void onWillOpenLandingPage();

	void onWillClose();
}
