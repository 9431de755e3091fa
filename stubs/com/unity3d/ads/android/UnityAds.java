/*
 * Stand-in for the Unity Ads video SDK. Init with a non-empty game id fetches an ad (posted on
 * the main looper); an empty one has none. Showing plays the video through at once: shown,
 * started, completed (not skipped) and hidden are posted to the listener on the main looper.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

	private static IUnityAdsListener sListener;
	private static boolean sHasAd = false;

	public static void init(Activity activity, final String gameId, IUnityAdsListener listener) {
		sListener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sHasAd = gameId != null && gameId.trim().length() > 0;
				if (sHasAd) {
					sListener.onFetchCompleted();
				}
			}
		});
	}

	public static void changeActivity(Activity activity) {
	}

	public static boolean canShow() {
		return sHasAd;
	}

	public static boolean canShowAds() {
		return sHasAd;
	}

	public static void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sListener.onShow();
				sListener.onVideoStarted();
				sListener.onVideoCompleted("", false);
				sListener.onHide();
			}
		});
	}
}
