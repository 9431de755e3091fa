/*
 * Stand-in for the Facebook Audience Network SDK: the interstitial. loadAd() answers on the main
 * looper like AdView; show() of a loaded ad posts displayed and then dismissed, as a user closing
 * it.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private String mPlacementId;
	private InterstitialAdListener mAdListener;
	private boolean mLoaded = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public InterstitialAd(Context context, String placementId) {
		mPlacementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		mAdListener = listener;
	}

	public void loadAd() {
		final boolean filled = AdError.fills(mPlacementId);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = filled;
				if (mAdListener == null) {
					return;
				}
				if (filled) {
					mAdListener.onAdLoaded(InterstitialAd.this);
				} else {
					mAdListener.onError(InterstitialAd.this, AdError.INVALID_REQUEST);
				}
			}
		});
	}

	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener == null) {
					return;
				}
				mAdListener.onInterstitialDisplayed(InterstitialAd.this);
				mAdListener.onInterstitialDismissed(InterstitialAd.this);
			}
		});
	}
}
