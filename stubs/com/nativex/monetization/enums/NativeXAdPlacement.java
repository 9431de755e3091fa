/*
 * Stand-in for the NativeX monetization SDK: where in the app an ad is shown.
 */
package com.nativex.monetization.enums;

public enum NativeXAdPlacement {
	Main_Menu_Screen
}
