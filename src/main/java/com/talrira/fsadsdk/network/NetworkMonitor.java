package com.talrira.fsadsdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

/**
 * Receives the connectivity changes (registered in the manifest) and tells the listener when
 * the connection goes on or off.
 */
public class NetworkMonitor extends BroadcastReceiver {
	/**
	 * Last known state, set by AdManager when it starts
	 */
	public static boolean isConnected = true;

	public static NetworkChangeListener listener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean connected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

		if (connected != isConnected) {
			AdUtils.log("Connectivity changed, connected = " + connected);
			isConnected = connected;

			if (listener != null) {
				listener.onConnectivityChanged(connected);
			}
		}
	}
}
