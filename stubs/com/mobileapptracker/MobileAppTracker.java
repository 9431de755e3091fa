/*
 * Stand-in for the Tune (MobileAppTracker) attribution SDK. It keeps what it is told (ids, the
 * referral source and the number of measured sessions) in memory and logs it; nothing leaves the
 * machine.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {

	private static final String TAG = "MobileAppTracker";

	private String mAdvertiserId;
	private String mConversionKey;
	private boolean mExistingUser = false;
	private String mAndroidId;
	private String mDeviceId;
	private String mMacAddress;
	private String mReferralSource;
	private int mSessionCount = 0;

	private MobileAppTracker(String advertiserId, String conversionKey) {
		mAdvertiserId = advertiserId;
		mConversionKey = conversionKey;
	}

	public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		Log.d(TAG, "init advertiser " + advertiserId + ", conversion key " + conversionKey);
		return new MobileAppTracker(advertiserId, conversionKey);
	}

	public void setExistingUser(boolean existingUser) {
		mExistingUser = existingUser;
		Log.d(TAG, "existing user " + existingUser);
	}

	public void setAndroidId(String androidId) {
		mAndroidId = androidId;
		Log.d(TAG, "android id " + androidId);
	}

	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
		Log.d(TAG, "device id " + deviceId);
	}

	public void setMacAddress(String macAddress) {
		mMacAddress = macAddress;
		Log.d(TAG, "mac address " + macAddress);
	}

	/**
	 * The referral source is the package that started the activity, if any.
	 */
	public void setReferralSources(Activity activity) {
		mReferralSource = activity.getCallingPackage();
		Log.d(TAG, "referral source " + mReferralSource);
	}

	public void measureSession() {
		mSessionCount++;
		Log.d(TAG, "session " + mSessionCount + " for advertiser " + mAdvertiserId);
	}
}
