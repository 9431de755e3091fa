/*
 * Stand-in for the NativeX monetization SDK: what happened to an ad.
 */
package com.nativex.monetization.enums;

public enum AdEvent {
	ERROR,
	NO_AD,
	VIDEO_COMPLETED,
	DISMISSED
}
