/*
 * Stand-in for the Supersonic mediation SDK: the rewarded video agent. Init with a non-empty app
 * key succeeds and reports a video available; an empty one fails. Showing plays the video through
 * at once: opened, start, end, rewarded and closed are posted to the listener on the main looper.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {

	private RewardedVideoListener mListener;
	private boolean mAvailable = false;

	Supersonic() {
	}

	public void setRewardedVideoListener(RewardedVideoListener listener) {
		mListener = listener;
	}

	public void initRewardedVideo(Activity activity, final String appKey, String userId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mAvailable = appKey != null && appKey.trim().length() > 0;
				if (mAvailable) {
					mListener.onRewardedVideoInitSuccess();
				} else {
					mListener.onRewardedVideoInitFail(new SupersonicError("Invalid app key"));
				}
				mListener.onVideoAvailabilityChanged(mAvailable);
			}
		});
	}

	public void showRewardedVideo() {
		if (!mAvailable) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onRewardedVideoAdOpened();
				mListener.onVideoStart();
				mListener.onVideoEnd();
				mListener.onRewardedVideoAdRewarded(new Placement());
				mListener.onRewardedVideoAdClosed();
			}
		});
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}
}
