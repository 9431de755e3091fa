package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

/**
 * Asks the user to rate the application in the store of its market variation. "Rate" and
 * "No thanks" store APP_RATED=1 so that AdManager.askRating doesn't ask again; "Later" only
 * closes the dialog.
 */
public class AppRatingDialog {
	private AdManager mAdManager;
	private int mMarketVariation;

	public AppRatingDialog(AdManager adManager, int marketVariation) {
		mAdManager = adManager;
		mMarketVariation = marketVariation;
	}

	public void showDialog() {
		final Activity activity = mAdManager.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Rate this app");
				builder.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!");
				builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setRated();
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreLink(activity.getPackageName())));
							activity.startActivity(intent);
						} catch (Exception e) {
							AdUtils.log("Could not open the store: " + e.getMessage());
						}
					}
				});
				builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setRated();
					}
				});
				builder.show();
			}
		});
	}

	private void setRated() {
		AdManager.setPrefValueInt(mAdManager.getActivity().getApplicationContext(), "APP_RATED", 1);
	}

	/**
	 * Store page of the package for the market variation; Google Play for the variations without
	 * a store of their own.
	 */
	private String getStoreLink(String packageName) {
		switch (mMarketVariation) {
		case MarketVariation.MV_AMAZON_APPSTORE:
			return "amzn://apps/android?p=" + packageName;
		case MarketVariation.MV_SAMSUNG_APPSTORE:
			return "samsungapps://ProductDetail/" + packageName;
		default:
			return "market://details?id=" + packageName;
		}
	}
}
