package com.talrira.fssdk.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

/**
 * Account settings, kept in a preference file of their own (AdManager clears ApplicationSettings
 * on each startup), and the hash used for the account server's keyhash and hmac.
 */
public class Utils
{
	private static final String PREFS_NAME = "ACCOUNT_SETTINGS";

	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @param defaultValue Value returned if none is stored
	 */
	public static String getValueString(Context context, String key, String defaultValue)
	{
		return getPreferences(context).getString(key, defaultValue);
	}

	/**
	 * Parses the stored string, e.g. "1" gives 1.
	 * @param defaultValue Value returned if none is stored
	 */
	public static int getValueInt(Context context, String key, int defaultValue)
	{
		String value = getValueString(context, key, null);
		if (value == null)
		{
			return defaultValue;
		}
		return Integer.parseInt(value);
	}

	public static void setValue(Context context, String key, String value)
	{
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * @return Lowercase hex SHA-256 of the UTF-8 bytes of text, or null if it can't be computed
	 */
	public static String sha256Hash(String text)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < hash.length; i++)
			{
				hex.append(String.format("%02x", hash[i] & 0xff));
			}
			return hex.toString();
		}
		catch (Exception e)
		{
			AccountManager.log("sha256Hash failed " + e);
			return null;
		}
	}
}
