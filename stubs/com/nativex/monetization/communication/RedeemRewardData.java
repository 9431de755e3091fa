/*
 * Stand-in for the NativeX monetization SDK: the rewards redeemed after a video.
 */
package com.nativex.monetization.communication;

public class RedeemRewardData {
}
