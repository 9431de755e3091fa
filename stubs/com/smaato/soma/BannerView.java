/*
 * Stand-in for the Smaato SDK: the banner view. asyncLoadNewBanner() answers on the main looper
 * to the ad listeners: a banner with status SUCCESS when the publisher and ad space ids are
 * positive, with status ERROR otherwise.
 */
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseView implements AdDownloaderInterface {

	private AdSettings mAdSettings = new AdSettings();
	private List<AdListenerInterface> mAdListeners = new ArrayList<AdListenerInterface>();
	private BannerStateListener mBannerStateListener;

	public BannerView(Context context) {
		super(context);
	}

	public AdSettings getAdSettings() {
		return mAdSettings;
	}

	public void addAdListener(AdListenerInterface listener) {
		mAdListeners.add(listener);
	}

	public void setBannerStateListener(BannerStateListener listener) {
		mBannerStateListener = listener;
	}

	public void asyncLoadNewBanner() {
		final BannerStatus status = mAdSettings.getPublisherId() > 0 && mAdSettings.getAdspaceId() > 0
				? BannerStatus.SUCCESS : BannerStatus.ERROR;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ReceivedBannerInterface receivedBanner = new ReceivedBannerInterface() {
					@Override
					public BannerStatus getStatus() {
						return status;
					}
				};
				for (AdListenerInterface listener : mAdListeners) {
					listener.onReceiveAd(BannerView.this, receivedBanner);
				}
			}
		});
	}
}
