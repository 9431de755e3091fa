package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Capabilities of the device, read once by detectCapabilities and sent with the startup request.
 */
public class DeviceCapabilities {
	private static int mScreenWidth = 0;
	private static int mScreenHeight = 0;
	private static int mDensityDpi = 0;
	private static int mOsVersion = 0;
	private static String mModel = null;
	private static String mCpuAbi = null;

	/**
	 * Reads the screen size and density, OS version, model and CPU ABI of the device
	 */
	public static void detectCapabilities(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		mDensityDpi = metrics.densityDpi;
		mOsVersion = Build.VERSION.SDK_INT;
		mModel = Build.MODEL;
		mCpuAbi = Build.CPU_ABI;

		AdUtils.log("Device capabilities: " + getDeviceCapabilitiesAsMap());
	}

	/**
	 * @return a new map of the detected capabilities as strings, which the caller may change
	 */
	public static Map<String, String> getDeviceCapabilitiesAsMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("screen_width", String.valueOf(mScreenWidth));
		map.put("screen_height", String.valueOf(mScreenHeight));
		map.put("screen_density", String.valueOf(mDensityDpi));
		map.put("os_version", String.valueOf(mOsVersion));
		map.put("model", mModel);
		map.put("cpu_abi", mCpuAbi);
		return map;
	}

	/**
	 * Unity needs an ARMv7 or newer, or an x86 CPU: false for a plain "armeabi" CPU and before
	 * detectCapabilities has run.
	 */
	public static boolean isUnitySupported() {
		return mCpuAbi != null && !mCpuAbi.equals("armeabi");
	}

	/**
	 * @return "tablet" when the smallest screen width is 600dp or more, otherwise "phone"
	 */
	public static String getDeviceType(Activity activity) {
		if (activity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
			return "tablet";
		}
		return "phone";
	}
}
