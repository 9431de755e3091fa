/*
 * Stand-in for the InMobi SDK: the interstitial. load() answers on the main looper like
 * InMobiBanner; show() of a loaded ad posts displayed and then dismissed, as a user closing it.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial {

	public interface InterstitialAdListener {

		void onAdLoadSucceeded(InMobiInterstitial ad);

		void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus requestStatus);

		void onAdDisplayed(InMobiInterstitial ad);

		void onAdDismissed(InMobiInterstitial ad);

		void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

		void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

		void onUserLeftApplication(InMobiInterstitial ad);
	}

	private long mPlacementId;
	private InterstitialAdListener mListener;
	private boolean mReady = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
		mPlacementId = placementId;
		mListener = listener;
	}

	public void load() {
		// The fill is decided from the placement id alone, with no network request. The InMobi SDK
		// instead asks its ad server for an ad, and the load can fail when no ad fills.
		final boolean filled = mPlacementId > 0;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mReady = filled;
				if (filled) {
					mListener.onAdLoadSucceeded(InMobiInterstitial.this);
				} else {
					mListener.onAdLoadFailed(InMobiInterstitial.this,
							new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
				}
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public void show() {
		if (!mReady) {
			return;
		}
		mReady = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onAdDisplayed(InMobiInterstitial.this);
				mListener.onAdDismissed(InMobiInterstitial.this);
			}
		});
	}
}
