/*
 * Stand-in for the Smaato SDK: the interstitial. asyncLoadNewBanner() answers on the main looper:
 * ready to show when the publisher and ad space ids are positive, failed to load otherwise.
 * show() of a loaded ad posts will-show and then will-close, as a user closing it.
 */
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

public class Interstitial {

	private AdSettings mAdSettings = new AdSettings();
	private InterstitialAdListener mListener;
	private boolean mLoaded = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Interstitial(Context context) {
	}

	public AdSettings getAdSettings() {
		return mAdSettings;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void asyncLoadNewBanner() {
		final boolean filled = mAdSettings.getPublisherId() > 0 && mAdSettings.getAdspaceId() > 0;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = filled;
				if (mListener == null) {
					return;
				}
				if (filled) {
					mListener.onReadyToShow();
				} else {
					mListener.onFailedToLoadAd();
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
				if (mListener == null) {
					return;
				}
				mListener.onWillShow();
				mListener.onWillClose();
			}
		});
	}
}
