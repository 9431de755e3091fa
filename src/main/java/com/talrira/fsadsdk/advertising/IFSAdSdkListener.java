package com.talrira.fsadsdk.advertising;

/**
 * Told when the ad SDK has been initialised on its thread.
 */
public interface IFSAdSdkListener {
	public void onFSAdSdkInitialized();
}
