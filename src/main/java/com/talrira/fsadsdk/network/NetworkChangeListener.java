package com.talrira.fsadsdk.network;

/**
 * Told by NetworkMonitor when the connectivity changes.
 */
public interface NetworkChangeListener {
	public void onConnectivityChanged(boolean connected);
}
