package com.talrira.fsadsdk.advertising;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * String settings of the application, kept in a preference file of their own. AdManager fills it
 * with the settings of the startup response.
 */
public class ApplicationSettings {
	private static final String PREFS_NAME = "APPLICATION_SETTINGS";
	/**
	 * Values the SDK stores here itself: Reward's install rewards, AdvertisingIdTask's id and flag
	 */
	private static final List<String> SDK_KEYS = Arrays.asList("hcrRewards", "AdvertisingId", "LimitedTracking");

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @param defaultValue Value returned if none is stored
	 */
	public static String getValueString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	/**
	 * Parses the stored string, e.g. "1" gives 1.
	 * @param defaultValue Value returned if none is stored or it is not a number
	 */
	public static int getValueInt(Context context, String key, int defaultValue) {
		String value = getValueString(context, key, null);
		if (value == null) {
			return defaultValue;
		}

		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static void setValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static boolean hasValue(Context context, String key) {
		return getPreferences(context).contains(key);
	}

	/**
	 * Removes the stored settings of the server and keeps the SDK's own values
	 */
	public static void clearSettings(Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		for (String key : getPreferences(context).getAll().keySet()) {
			if (!SDK_KEYS.contains(key)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
