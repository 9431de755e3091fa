/*
 * Stand-in for the Smaato SDK: the answer to a banner load.
 */
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {

	BannerStatus getStatus();
}
