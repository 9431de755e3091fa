/*
 * Stand-in for the Google Mobile Ads SDK: the interstitial. loadAd answers on the main looper
 * like AdView; show() of a loaded ad posts opened and then closed, as a user closing it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean filled = AdRequest.fills(mAdUnitId);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = filled;
				if (mAdListener == null) {
					return;
				}
				if (filled) {
					mAdListener.onAdLoaded();
				} else {
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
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
				mAdListener.onAdOpened();
				mAdListener.onAdClosed();
			}
		});
	}
}
