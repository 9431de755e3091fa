/*
 * Stand-in for the MoPub SDK: the interstitial. load() answers on the main looper like
 * MoPubView; show() of a loaded ad posts shown and then dismissed, as a user closing it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

	public interface InterstitialAdListener {

		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private String mAdUnitId;
	private InterstitialAdListener mListener;
	private boolean mLoaded = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public MoPubInterstitial(Activity activity, String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	/**
	 * This stub fills on any non-blank ad unit id and makes no network request, unlike the MoPub
	 * SDK, which fetches an ad from its servers.
	 */
	public void load() {
		final boolean filled = MoPubErrorCode.fills(mAdUnitId);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = filled;
				if (mListener == null) {
					return;
				}
				if (filled) {
					mListener.onInterstitialLoaded(MoPubInterstitial.this);
				} else {
					mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.INVALID_REQUEST);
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
				// Shown is followed at once by dismissed, and clicked is never sent; in MoPub
				// these follow what the user does.
				mListener.onInterstitialShown(MoPubInterstitial.this);
				mListener.onInterstitialDismissed(MoPubInterstitial.this);
			}
		});
	}
}
