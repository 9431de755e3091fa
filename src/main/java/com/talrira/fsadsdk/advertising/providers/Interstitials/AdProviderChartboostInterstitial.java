/*
 * Runs Chartboost interstitials through the static Chartboost SDK. initialise starts the SDK with
 * the app id and signature, points its delegate at the shared CommonChartboostDelegate and runs
 * its onCreate and onStart. After that, loadInterstitial caches an ad and show displays one at the
 * same "Default" location. This class has no callbacks of its own, so load and show results reach
 * the manager and listener only through that delegate.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.talrira.fsadsdk.advertising.providers.CommonChartboostDelegate;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

/**
 * Chartboost interstitials through the "Default" location. Callbacks come through the shared
 * CommonChartboostDelegate, which is given the manager and listener in initialise.
 */
public class AdProviderChartboostInterstitial extends InterstitialProvider {

	private String mProviderName = "chartboostInt";
	private String mAppId;
	private String mAppSignature;
	/**
	 * Replaced on each onResume, so onPause uses the activity from the latest resume.
	 */
	private Activity mActivity;

	public AdProviderChartboostInterstitial(Activity activity, String appId, String appSignature, InterstitialListener listener) {
		mActivity = activity;
		mAppId = appId;
		mAppSignature = appSignature;
		this.listener = listener;
	}

	@Override
	public void initialise() {
		AdUtils.log(getName() + " - Initialising");
		Chartboost.startWithAppId(mActivity, mAppId, mAppSignature);
		// Needs mInterstitialManager already set, because the shared delegate reports to it.
		CommonChartboostDelegate.setInterstitialManager(mInterstitialManager, listener);
		Chartboost.setDelegate(CommonChartboostDelegate.getChartboostDelegate());
		Chartboost.onCreate(mActivity);
		Chartboost.onStart(mActivity);
	}

	@Override
	public void loadInterstitial() {
		AdUtils.log(getName() + " - Loading interstitial");
		Chartboost.cacheInterstitial("Default");
	}

	@Override
	public void show() {
		AdUtils.log(getName() + " - Showing interstitial");
		Chartboost.showInterstitial("Default");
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
	public void onPause() {
		Chartboost.onPause(mActivity);
	}

	@Override
	public void onResume(Activity activity) {
		// Stored before Chartboost.onResume so a later onPause reports to the same activity.
		mActivity = activity;
		Chartboost.onResume(mActivity);
	}
}
