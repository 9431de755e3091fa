/*
 * Sets up a MobileAppTracker for an activity, passes it the device identifiers that can be read,
 * and records a session each time the activity resumes. The constructor must run before onResume,
 * which uses the tracker the constructor creates.
 */
package com.talrira.fsadsdk.advertising.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.mobileapptracker.MobileAppTracker;

public class TuneMobileAppTracker {
	private Activity mActivity;
	private MobileAppTracker mMobileAppTracker = null;

	public TuneMobileAppTracker(Activity a, String advertiserId,
			String conversionKey, int startupCount) {
		this.mActivity = a;
		mMobileAppTracker = MobileAppTracker.init(mActivity, advertiserId,
				conversionKey);
		// A start count above 1 marks the user as existing, while 0 or 1 leaves the tracker's
		// default.
		if (startupCount > 1) {
			mMobileAppTracker.setExistingUser(true);
		}

		mMobileAppTracker.setAndroidId(android.provider.Settings.Secure
				.getString(a.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID));

		String deviceId = null;
		// Reading the telephony device id can throw, for example without the needed permission,
		// and any failure leaves deviceId null so it is not passed on.
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) a
					.getSystemService(Context.TELEPHONY_SERVICE));
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
		}

		if (deviceId != null) {
			mMobileAppTracker.setDeviceId(deviceId);
		}

		// A null Wi-Fi service or connection info lands in the first catch, and the tracker is
		// still set up without a MAC address.
		try {
			WifiManager wm = (WifiManager) a
					.getSystemService(Context.WIFI_SERVICE);
			mMobileAppTracker.setMacAddress(wm.getConnectionInfo()
					.getMacAddress());
		} catch (NullPointerException e) {
			AdUtils.log("Wifi fail " + e);
		} catch (Exception e2) {
			AdUtils.log("Wifi fail 2 " + e2);
		}
	}

	public void onResume() {
		// Referral sources are set from the activity before measuring, so the recorded session
		// carries them.
		mMobileAppTracker.setReferralSources(mActivity);
		mMobileAppTracker.measureSession();
	}

}
