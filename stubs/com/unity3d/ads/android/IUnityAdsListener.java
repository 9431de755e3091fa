/*
 * Stand-in for the Unity Ads video SDK: the events of fetching and showing a video.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {

	void onFetchCompleted();

	void onFetchFailed();

	void onHide();

	void onShow();

	void onVideoCompleted(String rewardItemKey, boolean skipped);

	void onVideoStarted();
}
