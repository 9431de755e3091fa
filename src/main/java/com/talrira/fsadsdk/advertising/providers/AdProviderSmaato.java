/*
 * Shows one Smaato banner for the AdProvider base class. createInternal picks the phone or tablet
 * ad space id, parses both ids as longs, adds the view to the ad target, registers this class as
 * ad and state listener and starts an asynchronous load. onReceiveAd turns the result into
 * onAdViewSuccess or onAdViewFailed, and opening the landing page counts as a click. The lifecycle
 * methods act on mBannerView only and report onAdViewFailed while it is null.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.app.Activity;
import android.view.View;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

/**
 * Smaato banner provider. On a tablet it uses the tablet ad space id. Both ids must be decimal
 * strings that fit in a long, as for the Smaato interstitial.
 */
public class AdProviderSmaato extends AdProvider implements AdListenerInterface, BannerStateListener {

	private BannerView mBannerView = null;
	/**
	 * The view and the device type check use this activity from the constructor, not the base
	 * class's activity.
	 */
	private Activity mActivity;
	private String mPublisherId;
	private String mAdSpaceIdPhone;
	private String mAdSpaceIdTablet;
	private String mProviderName = "smaato";

	public AdProviderSmaato(Activity activity, String publisherId, String adSpaceIdPhone, String adSpaceIdTablet) {
		mActivity = activity;
		mPublisherId = publisherId;
		mAdSpaceIdPhone = adSpaceIdPhone;
		mAdSpaceIdTablet = adSpaceIdTablet;
	}

	@Override
	public String getName() {
		return mProviderName;
	}

	@Override
	public void setName(String name) {
		mProviderName = name;
	}

	@Override
	protected void createInternal(boolean testMode) {
		try {
			AdUtils.log(getName() + " - onProviderCreate");
			String adSpaceId = mAdSpaceIdPhone;
			if (DeviceCapabilities.getDeviceType(mActivity) == "tablet") {
				AdUtils.log("Tablet detected.. Setting tablet id");
				adSpaceId = mAdSpaceIdTablet;
			}
			mBannerView = new BannerView(mActivity);
			// Long.parseLong throws NumberFormatException for an id such as "12a", a null id or
			// one too large for a long. The catch below then clears mBannerView and reports
			// onAdViewFailed, so a bad publisher id or ad space id fails the provider at create
			// time.
			mBannerView.getAdSettings().setPublisherId(Long.parseLong(mPublisherId));
			mBannerView.getAdSettings().setAdspaceId(Long.parseLong(adSpaceId));
			mBannerView.setContentDescription(getName());
			getAdTarget().addView(mBannerView, adParams);

			// The listeners are set before the load so its result reaches this provider.
			mBannerView.addAdListener(this);
			// Both listeners are needed: onReceiveAd reports the load result, and
			// onWillOpenLandingPage records clicks.
			mBannerView.setBannerStateListener(this);
			mBannerView.asyncLoadNewBanner();
		} catch (Exception e) {
			// Cleared so later calls report failure instead of using a view that did not finish
			// setting up.
			mBannerView = null;
			AdUtils.log(getName() + " " + e.getMessage());
			onAdViewFailed();
		}
	}

	@Override
	public void onReceiveAd(AdDownloaderInterface sender, ReceivedBannerInterface receivedBanner) {
		// Only BannerStatus.ERROR counts as a failure; every other status is reported as a loaded
		// ad.
		if (receivedBanner.getStatus() == BannerStatus.ERROR) {
			AdUtils.log(getName() + " - Ad failed to load");
			onAdViewFailed();
		} else {
			AdUtils.log(getName() + " - Ad loaded");
			onAdViewSuccess();
		}
	}

	@Override
	public void onWillOpenLandingPage(BaseView view) {
		// Opening the landing page is the only click signal here; closing it records nothing.
		recordClick();
	}

	@Override
	public void onWillCloseLandingPage(BaseView view) {
	}

	@Override
	protected void refreshInternal() {
		if (mBannerView != null) {
			// Starts another asynchronous load into the same view; its result comes back through
			// onReceiveAd.
			mBannerView.asyncLoadNewBanner();
		} else {
			onAdViewFailed();
		}
	}

	@Override
	protected void closeInternal() {
		if (mBannerView != null) {
			mBannerView.setVisibility(View.GONE);
			getAdTarget().removeView(mBannerView);
			// After this the view is detached and the field is null, so show, hide, pause, resume
			// and refresh report onAdViewFailed.
			mBannerView = null;
		}
	}

	@Override
	protected void showInternal() {
		if (mBannerView != null) {
			mBannerView.setVisibility(View.VISIBLE);
		} else {
			onAdViewFailed();
		}
	}

	@Override
	protected void hideInternal() {
		if (mBannerView != null) {
			mBannerView.setVisibility(View.GONE);
		} else {
			onAdViewFailed();
		}
	}

	@Override
	protected void pauseInternal() {
		if (mBannerView != null) {
			// Pausing only hides the view, so resumeInternal can show it again.
			mBannerView.setVisibility(View.GONE);
		} else {
			onAdViewFailed();
		}
	}

	@Override
	protected void resumeInternal() {
		if (mBannerView != null) {
			mBannerView.setVisibility(View.VISIBLE);
		} else {
			onAdViewFailed();
		}
	}
}
