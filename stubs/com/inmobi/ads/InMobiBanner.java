/*
 * Stand-in for the InMobi SDK: the banner view. load() answers on the main looper: a positive
 * placement id fills, any other fails with REQUEST_INVALID.
 * The stand-in loads only when asked; refresh settings are kept but not acted on.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

public class InMobiBanner extends FrameLayout {

	public interface BannerAdListener {

		void onAdLoadSucceeded(InMobiBanner ad);

		void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus requestStatus);

		void onAdDisplayed(InMobiBanner ad);

		void onAdDismissed(InMobiBanner ad);

		void onAdInteraction(InMobiBanner ad, Map<Object, Object> click);

		void onAdRewardActionCompleted(InMobiBanner ad, Map<Object, Object> reward);

		void onUserLeftApplication(InMobiBanner ad);
	}

	private long mPlacementId;
	private BannerAdListener mListener;
	private int mRefreshInterval;
	private boolean mAutoRefresh;

	public InMobiBanner(Context context, long placementId) {
		super(context);
		mPlacementId = placementId;
	}

	public void setListener(BannerAdListener listener) {
		mListener = listener;
	}

	public void setRefreshInterval(int seconds) {
		mRefreshInterval = seconds;
	}

	public void setEnableAutoRefresh(boolean enable) {
		mAutoRefresh = enable;
	}

	public void load() {
		final boolean filled = mPlacementId > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (filled) {
					mListener.onAdLoadSucceeded(InMobiBanner.this);
				} else {
					mListener.onAdLoadFailed(InMobiBanner.this,
							new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
				}
			}
		});
	}
}
