/*
 * Stand-in for the MoPub SDK: the banner view. loadAd() answers on the main looper: a non-blank
 * ad unit id fills, any other fails with INVALID_REQUEST.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public interface BannerAdListener {

		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);
	}

	private String mAdUnitId;
	private BannerAdListener mListener;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		final boolean filled = MoPubErrorCode.fills(mAdUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (filled) {
					mListener.onBannerLoaded(MoPubView.this);
				} else {
					mListener.onBannerFailed(MoPubView.this, MoPubErrorCode.INVALID_REQUEST);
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
