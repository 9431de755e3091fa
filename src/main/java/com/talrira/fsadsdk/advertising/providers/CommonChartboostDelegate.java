/*
 * Supplies one Chartboost SDK delegate shared by the app and routes its callbacks to whichever
 * interstitial manager, interstitial listener and video listener were last stored in static
 * fields. Callers store the manager through setInterstitialManager and the video listener through
 * setVideoAdListener, then hand the result of getChartboostDelegate to the SDK. The handlers read
 * the static fields each time a callback fires, so setters called after the delegate exists still
 * take effect.
 */
package com.talrira.fsadsdk.advertising.providers;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.talrira.fsadsdk.advertising.InterstitialManager;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialListener;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.video.IVideoAdListener;

public class CommonChartboostDelegate {

	private static ChartboostDelegate mCommonChartboostDelegate;
	private static InterstitialListener	   mInterstitialListener;

	private static InterstitialManager     mInterstitialManager;
	private static IVideoAdListener 	   mVideoAdListener;

	/**
	 * Replaces the manager and the listener together. The manager must be non-null before any
	 * interstitial callback arrives, because the display, cache and load-failure handlers call it
	 * without a check. A null listener is allowed.
	 */
	public static void setInterstitialManager(InterstitialManager aInterstitialManager, InterstitialListener aInterstitialListener){
		AdUtils.log("Manager is set to " + aInterstitialManager);
		mInterstitialManager = aInterstitialManager;
		mInterstitialListener = aInterstitialListener;
	}

	public static void setVideoAdListener(IVideoAdListener aVideoAdListener){
		mVideoAdListener = aVideoAdListener;
	}

	/**
	 * Builds the delegate on the first call and returns that same instance on every later call.
	 */
	public static ChartboostDelegate getChartboostDelegate() {
		if(mCommonChartboostDelegate == null){
			mCommonChartboostDelegate = new ChartboostDelegate() {

				@Override
				public void didDisplayInterstitial(String location) {
					// A displayed interstitial counts as a successful view for the manager, which
					// is told before the app listener hears about the show.
					mInterstitialManager.onInterstitialViewSuccess();
					if(mInterstitialListener != null){
						mInterstitialListener.onInterstitialShow();
					}
				}

				@Override
				public void didCacheInterstitial(String location) {
					mInterstitialManager.onInterstitialLoaded();
					AdUtils.log("chartboost cached");
					if(mInterstitialListener != null){
						mInterstitialListener.onInterstitialLoaded();
					}
				}

				@Override
				public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
					mInterstitialManager.onInterstitialViewFailed();
					AdUtils.log("chartboost failed");
					if(mInterstitialListener != null){
						mInterstitialListener.onInterstitialFailed();
					}
				}

				@Override
				public void didClickInterstitial(String location) {
					if(mInterstitialListener != null){
						mInterstitialListener.onInterstitialInteract();
					}
				}

				@Override
				public void didCloseInterstitial(String location) {
				    if(mInterstitialListener != null){
				        mInterstitialListener.onInterstitialDismiss();
				    }
				}

				// Closing a rewarded video and failing to load one produce no callbacks here. Only
				// completion and dismissal of a video are forwarded.
				@Override
				public void didCloseRewardedVideo(String location) {

				}

				@Override
				public void didCompleteRewardedVideo(String location, int reward) {
				    AdUtils.log("video viewed");
				    // The video listener is called without a null check, so setVideoAdListener
				    // must run before a rewarded video can complete or be dismissed.
				    mVideoAdListener.onAdViewed();
				}

				@Override
				public void didDismissRewardedVideo(String location) {
				    AdUtils.log("video CANCELLED");
				    mVideoAdListener.onAdCancelled();
				}

				@Override
				public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {

				}

			};
		}
		return mCommonChartboostDelegate;
	}
}
