package com.talrira.fsadsdk.advertising.video;

/**
 * Outcome of a video ad.
 */
public interface IVideoAdListener {
	public void onAdFailed();

	public void onAdViewed();

	public void onAdCancelled();
}
