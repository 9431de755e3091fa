/*
 * Stand-in for the NativeX monetization SDK. A session created with a non-empty app key succeeds;
 * with a session, a fetch readies an ad for its placement, without one it answers NO_AD. Showing
 * a ready ad plays it through at once: VIDEO_COMPLETED, the reward and DISMISSED are posted on
 * the main looper to the listener the ad was fetched with and to the reward listener.
 */
package com.nativex.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.util.HashMap;
import java.util.UUID;

public class MonetizationManager {

	private static final String TAG = "MonetizationManager";
	private static boolean sLogging = false;
	private static String sSessionId = null;
	private static RewardListener sRewardListener;
	/** The ready ads: each placement with the listener it was fetched with. */
	private static final HashMap<NativeXAdPlacement, OnAdEventV2> sReadyAds = new HashMap<NativeXAdPlacement, OnAdEventV2>();

	public static void enableLogging(boolean enable) {
		sLogging = enable;
	}

	public static void setRewardListener(RewardListener listener) {
		sRewardListener = listener;
	}

	public static void createSession(Activity activity, final String appKey, final SessionListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean success = appKey != null && appKey.trim().length() > 0;
				sSessionId = success ? UUID.randomUUID().toString() : null;
				log("session " + sSessionId);
				listener.createSessionCompleted(success, false, sSessionId);
			}
		});
	}

	public static void fetchAd(Activity activity, final NativeXAdPlacement placement, final OnAdEventV2 listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sSessionId != null) {
					log("ad ready for " + placement);
					sReadyAds.put(placement, listener);
				} else {
					listener.onEvent(AdEvent.NO_AD, new AdInfo(), "No session");
				}
			}
		});
	}

	public static boolean isAdReady(NativeXAdPlacement placement) {
		return sReadyAds.containsKey(placement);
	}

	/**
	 * listener: the project passes null; the events go to the listener the ad was fetched with.
	 */
	public static void showReadyAd(Activity activity, final NativeXAdPlacement placement, OnAdEventV2 listener) {
		final OnAdEventV2 adListener = sReadyAds.remove(placement);
		if (adListener == null) {
			return;
		}
		log("showing ad for " + placement);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				adListener.onEvent(AdEvent.VIDEO_COMPLETED, new AdInfo(), null);
				if (sRewardListener != null) {
					sRewardListener.onRedeem(new RedeemRewardData());
				}
				adListener.onEvent(AdEvent.DISMISSED, new AdInfo(), null);
			}
		});
	}

	private static void log(String message) {
		if (sLogging) {
			Log.d(TAG, message);
		}
	}
}
