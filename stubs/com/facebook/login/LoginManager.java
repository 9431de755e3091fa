/*
 * Stand-in for the Facebook sign-in SDK: logs the stand-in user in. A login succeeds at once with
 * a new access token, which becomes the current one; onSuccess is posted to the registered
 * callback on the main looper.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

	private static final String TAG = "LoginManager";
	private static final LoginManager sInstance = new LoginManager();

	private FacebookCallback<LoginResult> mCallback;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return sInstance;
	}

	/**
	 * The stand-in answers without an activity result, so it keeps the callback itself.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Log.d(TAG, "log in with " + permissions);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken accessToken = new AccessToken(UUID.randomUUID().toString().replace("-", ""));
				AccessToken.setCurrentAccessToken(accessToken);
				if (mCallback != null) {
					mCallback.onSuccess(new LoginResult(accessToken));
				}
			}
		});
	}
}
