/*
 * Stand-in for the Facebook Audience Network SDK: the banner view. loadAd() answers on the main
 * looper: a non-blank placement id fills, any other fails with the invalid-request error.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

	private String mPlacementId;
	private AdSize mAdSize;
	private AdListener mAdListener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		mPlacementId = placementId;
		mAdSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd() {
		final boolean filled = AdError.fills(mPlacementId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener == null) {
					return;
				}
				if (filled) {
					mAdListener.onAdLoaded(AdView.this);
				} else {
					mAdListener.onError(AdView.this, AdError.INVALID_REQUEST);
				}
			}
		});
	}

	/**
	 * Drops the listener; answers still pending are not delivered.
	 */
	public void destroy() {
		mAdListener = null;
	}
}
