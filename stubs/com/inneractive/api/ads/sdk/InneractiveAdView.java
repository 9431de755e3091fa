/*
 * Stand-in for the Inneractive SDK: the banner view. loadAd() answers on the main looper: a
 * non-blank app id fills, a blank one fails with INVALID_REQUEST. The stand-in loads only when
 * asked; the refresh interval is kept but not acted on.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class InneractiveAdView extends FrameLayout {

	public enum AdType {
		Banner
	}

	public interface InneractiveBannerAdListener {

		void inneractiveBannerLoaded(InneractiveAdView adView);

		void inneractiveDefaultBannerLoaded(InneractiveAdView adView);

		void inneractiveBannerFailed(InneractiveAdView adView, InneractiveErrorCode errorCode);

		void inneractiveBannerClicked(InneractiveAdView adView);

		void inneractiveBannerExpanded(InneractiveAdView adView);

		void inneractiveBannerCollapsed(InneractiveAdView adView);

		void inneractiveBannerResized(InneractiveAdView adView);

		void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);

		void inneractiveInternalBrowserDismissed(InneractiveAdView adView);
	}

	private String mAppId;
	private AdType mAdType;
	private InneractiveMediationName mMediationName;
	private int mRefreshInterval;
	private InneractiveBannerAdListener mListener;

	public InneractiveAdView(Context context, String appId, AdType adType) {
		super(context);
		mAppId = appId;
		mAdType = adType;
	}

	public void setMediationName(InneractiveMediationName mediationName) {
		mMediationName = mediationName;
	}

	public void setRefreshInterval(int seconds) {
		mRefreshInterval = seconds;
	}

	public void setBannerAdListener(InneractiveBannerAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		final boolean filled = mAppId != null && mAppId.trim().length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (filled) {
					mListener.inneractiveBannerLoaded(InneractiveAdView.this);
				} else {
					mListener.inneractiveBannerFailed(InneractiveAdView.this, InneractiveErrorCode.INVALID_REQUEST);
				}
			}
		});
	}
}
