/*
 * Stand-in for the Chartboost SDK. After startWithAppId with a non-empty app id and signature,
 * caching a location reports didCache*; without them it reports didFailToLoad* with
 * INVALID_REQUEST. Showing a cached location reports display and then close (rewarded video:
 * display, complete with the reward, close), as a user watching to the end and closing it;
 * showing an uncached one reports NO_AD_FOUND. Every answer is posted on the main looper to the
 * delegate set last.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

	/**
	 * The reward a completed rewarded video reports; there is no service setting to take it from.
	 */
	private static final int REWARD = 1;

	private static String sAppId;
	private static String sAppSignature;
	private static boolean sImpressionsUseActivities;
	private static ChartboostDelegate sDelegate;
	private static final Set<String> sCachedInterstitials = new HashSet<String>();
	private static final Set<String> sCachedRewardedVideos = new HashSet<String>();

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		sAppId = appId;
		sAppSignature = appSignature;
	}

	public static void setImpressionsUseActivities(boolean useActivities) {
		sImpressionsUseActivities = useActivities;
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		sDelegate = delegate;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void cacheInterstitial(final String location) {
		final boolean started = isStarted();
		post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					sCachedInterstitials.add(location);
					sDelegate.didCacheInterstitial(location);
				} else {
					sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INVALID_REQUEST);
				}
			}
		});
	}

	public static void showInterstitial(final String location) {
		final boolean cached = sCachedInterstitials.remove(location);
		post(new Runnable() {
			@Override
			public void run() {
				if (cached) {
					sDelegate.didDisplayInterstitial(location);
					sDelegate.didCloseInterstitial(location);
				} else {
					sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				}
			}
		});
	}

	public static void cacheRewardedVideo(final String location) {
		final boolean started = isStarted();
		post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					sCachedRewardedVideos.add(location);
					sDelegate.didCacheRewardedVideo(location);
				} else {
					sDelegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.INVALID_REQUEST);
				}
			}
		});
	}

	public static boolean hasRewardedVideo(String location) {
		return sCachedRewardedVideos.contains(location);
	}

	public static void showRewardedVideo(final String location) {
		final boolean cached = sCachedRewardedVideos.remove(location);
		post(new Runnable() {
			@Override
			public void run() {
				if (cached) {
					sDelegate.didDisplayRewardedVideo(location);
					sDelegate.didCompleteRewardedVideo(location, REWARD);
					sDelegate.didCloseRewardedVideo(location);
				} else {
					sDelegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
				}
			}
		});
	}

	private static boolean isStarted() {
		return sAppId != null && sAppId.length() > 0 && sAppSignature != null && sAppSignature.length() > 0;
	}

	/**
	 * Posts an answer on the main looper; it is dropped when no delegate is set by then.
	 */
	private static void post(final Runnable answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sDelegate != null) {
					answer.run();
				}
			}
		});
	}
}
