/*
 * Stand-in for the Amazon mobile ads SDK: the app key every AdLayout loads with.
 */
package com.amazon.device.ads;

public class AdRegistration {

	static String sAppKey;
	static boolean sLogging = false;
	static boolean sTesting = false;

	public static void setAppKey(String appKey) {
		sAppKey = appKey;
	}

	public static void enableLogging(boolean enable) {
		sLogging = enable;
	}

	public static void enableTesting(boolean enable) {
		sTesting = enable;
	}
}
