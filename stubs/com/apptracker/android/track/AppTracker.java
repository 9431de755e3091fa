/*
 * Stand-in for the AppTracker SDK. After startSession with a non-blank key, caching a placement
 * reports cached and showing one reports loaded and then closed, as a user closing it; without a
 * key both report failed. Every answer is posted on the main looper to the listener set last.
 */
package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apptracker.android.listener.AppModuleListener;

public class AppTracker {

	private static AppModuleListener sListener;
	private static String sAppKey;

	public static void setModuleListener(AppModuleListener listener) {
		sListener = listener;
	}

	public static void startSession(Context context, String appKey) {
		sAppKey = appKey;
	}

	public static void loadModuleToCache(Context context, final String placement) {
		final boolean started = isStarted();
		post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					sListener.onModuleCached(placement);
				} else {
					sListener.onModuleFailed(placement, "Invalid app key", true);
				}
			}
		});
	}

	public static void loadModule(Context context, final String placement) {
		final boolean started = isStarted();
		post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					sListener.onModuleLoaded(placement);
					sListener.onModuleClosed(placement);
				} else {
					sListener.onModuleFailed(placement, "Invalid app key", false);
				}
			}
		});
	}

	public static void pause(Context context) {
	}

	public static void resume(Context context) {
	}

	private static boolean isStarted() {
		return sAppKey != null && sAppKey.trim().length() > 0;
	}

	/**
	 * Posts an answer on the main looper; it is dropped when no listener is set by then.
	 */
	private static void post(final Runnable answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					answer.run();
				}
			}
		});
	}
}
