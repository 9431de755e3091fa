/*
 * Stand-in for the Smaato SDK: told when a banner's landing page opens and closes.
 */
package com.smaato.soma;

public interface BannerStateListener {

	void onWillOpenLandingPage(BaseView view);

	void onWillCloseLandingPage(BaseView view);
}
