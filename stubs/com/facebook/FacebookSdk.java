/*
 * Stand-in for the Facebook sign-in SDK: setup and the app's signature.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

public class FacebookSdk {

	private static final String TAG = "FacebookSdk";

	public static void sdkInitialize(Context context) {
		Log.d(TAG, "initialized for " + context.getPackageName());
	}

	/**
	 * The Base64 SHA-1 hash of the app's first signing certificate, or null when it can't be read.
	 */
	public static String getApplicationSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(info.signatures[0].toByteArray());
			return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
