/*
 * Stand-in for the Amazon mobile ads SDK: the banner view. A load fills when the app key set on
 * AdRegistration is not blank and fails with a request error otherwise; the answer is posted to
 * the listener on the main looper.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {

	private AdListener mListener;

	public AdLayout(Context context) {
		super(context);
	}

	public void setListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdTargetingOptions options) {
		final boolean filled = AdRegistration.sAppKey != null && AdRegistration.sAppKey.trim().length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (filled) {
					mListener.onAdLoaded(AdLayout.this, new AdProperties());
				} else {
					mListener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.REQUEST_ERROR, "Invalid app key"));
				}
			}
		});
	}

	/**
	 * Drops the listener; answers still pending are not delivered.
	 */
	public void destroy() {
		mListener = null;
	}
}
