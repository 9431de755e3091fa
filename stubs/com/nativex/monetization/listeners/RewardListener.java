/*
 * Stand-in for the NativeX monetization SDK: told of rewards earned by watching.
 */
package com.nativex.monetization.listeners;

import com.nativex.monetization.communication.RedeemRewardData;

public interface RewardListener {

	void onRedeem(RedeemRewardData resultData);
}
