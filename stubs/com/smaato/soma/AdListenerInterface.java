/*
 * Stand-in for the Smaato SDK: told the answer to each banner load.
 */
package com.smaato.soma;

public interface AdListenerInterface {

	void onReceiveAd(AdDownloaderInterface sender, ReceivedBannerInterface receivedBanner);
}
