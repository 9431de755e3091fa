/*
 * Stand-in for the Vungle video SDK. Init with a non-empty app id makes an ad playable (posted on
 * the main looper); an empty one makes none. Playing runs the video through at once: start, a
 * completed view and end are posted to the listeners on the main looper.
 */
package com.vungle.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {

	private static final int VIDEO_MILLIS = 15000;
	private static final VunglePub sInstance = new VunglePub();

	private final AdConfig mGlobalAdConfig = new AdConfig();
	private EventListener[] mEventListeners = new EventListener[0];
	private boolean mAdPlayable = false;

	public static VunglePub getInstance() {
		return sInstance;
	}

	public void init(Activity activity, final String appId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mAdPlayable = appId != null && appId.trim().length() > 0;
				for (EventListener listener : mEventListeners) {
					listener.onAdPlayableChanged(mAdPlayable);
				}
			}
		});
	}

	public void setEventListeners(EventListener[] listeners) {
		mEventListeners = listeners;
	}

	public AdConfig getGlobalAdConfig() {
		return mGlobalAdConfig;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public boolean isAdPlayable() {
		return mAdPlayable;
	}

	public void playAd(AdConfig config) {
		final boolean playable = mAdPlayable;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventListener listener : mEventListeners) {
					if (playable) {
						listener.onAdStart();
						listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
						listener.onAdEnd(true);
					} else {
						listener.onAdUnavailable("No ad playable");
					}
				}
			}
		});
	}
}
