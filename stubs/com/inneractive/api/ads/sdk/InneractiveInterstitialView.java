/*
 * Stand-in for the Inneractive SDK: the interstitial. loadAd() answers on the main looper like
 * InneractiveAdView; showAd() of a loaded ad posts shown and then dismissed, as a user closing it.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveInterstitialView {

	public interface InneractiveInterstitialAdListener {

		void inneractiveInterstitialLoaded(InneractiveInterstitialView interstitial);

		void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView interstitial);

		void inneractiveInterstitialFailed(InneractiveInterstitialView interstitial, InneractiveErrorCode errorCode);

		void inneractiveInterstitialShown(InneractiveInterstitialView interstitial);

		void inneractiveInterstitialClicked(InneractiveInterstitialView interstitial);

		void inneractiveInterstitialDismissed(InneractiveInterstitialView interstitial);

		void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView interstitial);

		void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);

		void inneractiveInternalBrowserDismissed(InneractiveAdView adView);
	}

	private String mAppId;
	private InneractiveInterstitialAdListener mListener;
	private boolean mLoaded = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public InneractiveInterstitialView(Context context, String appId) {
		mAppId = appId;
	}

	public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		// The fill is decided from the app id alone, with no network request. The Inneractive SDK
		// instead asks its ad server for an ad, and the load can fail when no ad fills.
		final boolean filled = mAppId != null && mAppId.trim().length() > 0;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = filled;
				if (mListener == null) {
					return;
				}
				if (filled) {
					mListener.inneractiveInterstitialLoaded(InneractiveInterstitialView.this);
				} else {
					mListener.inneractiveInterstitialFailed(InneractiveInterstitialView.this, InneractiveErrorCode.INVALID_REQUEST);
				}
			}
		});
	}

	public void showAd() {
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
				mListener.inneractiveInterstitialShown(InneractiveInterstitialView.this);
				mListener.inneractiveInterstitialDismissed(InneractiveInterstitialView.this);
			}
		});
	}
}
