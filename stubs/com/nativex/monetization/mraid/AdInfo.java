/*
 * Stand-in for the NativeX monetization SDK: the ad an event is about.
 */
package com.nativex.monetization.mraid;

public class AdInfo {
}
