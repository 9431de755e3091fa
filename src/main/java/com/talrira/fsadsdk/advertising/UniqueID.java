/*
 * Gives this installation a random UUID that persists in its own preference file and is cached for
 * the life of the process.
 */
package com.talrira.fsadsdk.advertising;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Random id of this installation, made on first use and kept in the preferences.
 */
public class UniqueID {
	private static final String PREFS_NAME = "UNIQUE_ID";
	private static final String KEY = "unique_id";

	private static String mUniqueID = null;

	/**
	 * Synchronized with the static cache, so only the first call reads or writes the preferences,
	 * and two concurrent first calls can't make two different ids.
	 */
	public synchronized static String id(Context context) {
		if (mUniqueID == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			mUniqueID = prefs.getString(KEY, null);

			if (mUniqueID == null) {
				mUniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(KEY, mUniqueID);
				editor.commit();
			}
		}
		return mUniqueID;
	}
}
