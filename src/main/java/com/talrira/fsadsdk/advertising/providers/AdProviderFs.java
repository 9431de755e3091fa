/*
 * Shows rotating house banner ads from a campaign list in one ImageView, with click and serve
 * reporting. createInternal sizes and places the view, starts a TalriraAdLoader and reloads
 * per-campaign show counts from SharedPreferences; start then receives campaigns and calls showAd.
 * showAd walks the list from campaignIndex to the first campaign that passes the show-count,
 * startup-count and LinkListener checks, downloads its image in the background, wires a click
 * listener, records and saves the show, and starts a countdown whose finish advances campaignIndex
 * and calls showAd again. campaignIndex, ctimer, timeLeft and shownCampaigns are shared by the
 * display path, the timer, the click listener and the lifecycle overrides. When no campaign
 * qualifies or a step throws, the timer is stopped and onAdViewFailed is reported.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.LinkListener;
import com.talrira.fsadsdk.advertising.providers.Talrira.Campaign;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.advertising.utils.HttpUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An implementation of AdProvider. creates and open/close an banner ad and handles click and
 * impression tracking.
 */
public class AdProviderFs extends AdProvider {

	private String mProviderName = "talrira";

	public AdProviderFs(LinkListener linkListener) {
		mLinkListener = linkListener;
	}

	@Override
	public String getName() {
		return mProviderName;
	}

	@Override
	public void setName(String providerName) {
		mProviderName = providerName;
	}


	/**
	 * Replaces the list but leaves campaignIndex as it is, so showing continues from the current
	 * position in the new list.
	 */
	public void start(List<Campaign> campaigns) {

		AdUtils.log("Campaigns retrieved; Showing Ads");

		this.campaigns = campaigns;

		showAd();

	}

	public void showAd() {

		if (campaigns != null && campaigns.size() > 0
				&& campaignIndex < campaigns.size()) {
			try {

				// One task per call is enough, because the loop starts at most one campaign before
				// startedCampaign ends it.
				DownloadImageTask task = new DownloadImageTask(mImageView);
				boolean startedCampaign = false;

				while (!startedCampaign && campaignIndex < campaigns.size()) {

					String clickUrl = campaigns.get(campaignIndex)
							.getClickLink();

					// Campaigns already shown their maximum number of times, or needing more app
					// startups, are skipped.
					if (!canShowCampaign(campaigns.get(campaignIndex))) {
						campaignIndex++;
						continue;
					}

					// The LinkListener can veto a campaign by its click link; without a listener
					// every link is accepted.
					if (mLinkListener != null
							&& !mLinkListener.canShowAdWithLink(clickUrl)) {
						campaignIndex++;
						continue;
					} else {

						// The image loads asynchronously; if it fails, onPostExecute stops the
						// countdown started below and reports the failure.
						task.execute(campaigns.get(campaignIndex));

						trackPageView("adreceived/talrira");

						mImageView
								.setOnClickListener(new TalriraAdClickListener(
										getAdManager(),
										campaigns.get(campaignIndex)));

						startedCampaign = true;

						// Integer.MIN_VALUE means the campaign sets no display time. Otherwise
						// seconds become milliseconds, e.g. 30 gives 30000. The value stays for
						// later campaigns that set none.
						if (campaigns.get(campaignIndex).getDislayTime() != Integer.MIN_VALUE) {
							refreshTimeInMs = campaigns.get(campaignIndex)
									.getDislayTime() * 1000;
						}

						// When the countdown finishes it advances campaignIndex and calls showAd,
						// which rotates to the next campaign.
						startCountdown(refreshTimeInMs);
						
						String identifier = campaigns.get(campaignIndex).getIdentifier();
						Integer timesShown = shownCampaigns.get(identifier);
						// An unseen id starts at 1; a count of 2 becomes 3.
						shownCampaigns.put(identifier, timesShown == null ? 1 : timesShown + 1);
						// Counts are saved after every show, so the limits in canShowCampaign hold
						// across app restarts.
						writeIgnoredAds();
					}
				}

				// The loop ran past the end of the list without a campaign that qualifies.
				if (!startedCampaign) {
					AdUtils.log(getClass().getName() + " - "
							+ "no more valid campaigns available");
					stopTimer();
					onAdViewFailed();
				}
			} catch (Exception e) {
				AdUtils.log(getClass().getName() + " - " + e.getMessage());
				stopTimer();
				onAdViewFailed();
			}
		} else {

			AdUtils.log(getClass().getName() + " - " + "Calling ad failed");
			stopTimer();
			onAdViewFailed();
		}

	}

	/**
	 * Writes the ads which registered views to the storage so they don't show
	 * up next time the app calls these ads.
	 */
	private void writeIgnoredAds() {

		// Builds "id:count," entries with a trailing comma, e.g. {a=2, b=1} gives "a:2,b:1,".
		// Entry order follows the HashMap. buildIgnoreList parses this format.
		String idsToIgnore = "";

		for (String key : shownCampaigns.keySet()) {
			idsToIgnore += key + ":" + shownCampaigns.get(key) + ",";
		}

		SharedPreferences adPrefs = getActivity().getSharedPreferences(
				APPRELEASE_DATAFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = adPrefs.edit();
		// buildIgnoreList reads the same key.
		editor.putString("ignore_ads", idsToIgnore);
		// commit writes synchronously, so the counts are stored before showAd continues.
		editor.commit();

	}

	/**
	 * Holds the campaign that was current when it was attached, so a click reports that campaign
	 * even after campaignIndex moves on.
	 */
	private class TalriraAdClickListener implements View.OnClickListener {

		private AdManager adManager;
		private Campaign campaign; 

		public TalriraAdClickListener(AdManager adManager, Campaign campaign) {
			this.adManager = adManager;
			this.campaign = campaign;
		}

		@Override
		public void onClick(View arg0) {

			try {

				this.adManager.trackPageView("adclicked/talrira");

				// The LinkListener gets the link first. The system ACTION_VIEW handler opens it
				// only when there is no listener or clickAdWithLink returns false.
				if (mLinkListener == null
						|| !mLinkListener.clickAdWithLink(campaign
								.getClickLink())) {

					Intent myIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(campaign.getClickLink()));
					getActivity().startActivity(myIntent);
				}

				// The device locale's country and the platform name are sent along with the click
				// increment.
				String countryCode = getActivity().getResources().getConfiguration().locale
						.getCountry();
				String platform = this.adManager.getPlatformName();
				HttpUtils.callUrl(ApiHelper.getAdIncrementUrl(this.adManager.getBaseAddress(), campaign.getGuid(),
						countryCode, platform, this.adManager.getAdditionalParameters()));
			} catch (Exception e) {
				// A failure in tracking or opening the link is only printed; the rotation below
				// still runs.
				e.printStackTrace();
			}

			stopTimer();

			// A 500 ms countdown replaces the current one, so the next campaign appears shortly
			// after a click.
			startCountdown(500);

		}
	}

	/**
	 * Any exception here allows the campaign. A campaign id that has no count in shownCampaigns
	 * has not been shown yet.
	 */
	private boolean canShowCampaign(Campaign campaign) {

		// Stays true unless a limit below rejects the campaign.
		boolean canShow = true;
		try {

			if (shownCampaigns.size() > 0) {
				Integer showTimes = shownCampaigns.get(campaign.getIdentifier());

				// A campaign whose count has reached getMaxShowTimes() is not shown again.
				if (showTimes != null && showTimes >= campaign.getMaxShowTimes()) {
					return false;
				}
			}

			// Requires enough app startups, e.g. startCount 3 with a startup count of 2 gives
			// false.
			canShow = getAdManager().getStartUpCount() >= campaign.getStartCount();
		} catch (Exception e) {
			AdUtils.log("Exception in canShowCampaign: "
					+ e.getClass() + " " + e.getMessage() + " " + e.getCause());
			canShow = true;
		}
		return canShow;
	}

	private class DownloadImageTask extends
			AsyncTask<Campaign, Void, Bitmap> {
		ImageView bmImage;
		/**
		 * Kept from doInBackground so onPostExecute can report the serve for the campaign it
		 * loaded.
		 */
		Campaign campaign = null;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(Campaign... ads) {
			Bitmap bitmap = null;

			try {
				campaign = ads[0];
				String urldisplay = ads[0].getAdImage();
				
				AdUtils.log("Calling ad image: " + urldisplay);
				
				URL url = new URL(urldisplay);
				URLConnection connection = url.openConnection();
				InputStream input = connection.getInputStream();
				// decodeStream returns null for data it cannot decode, which takes the same
				// failure path as a network error.
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			} catch (Exception e) {

				// onPostExecute reports the failure, as the bitmap stays null
				AdUtils.log("Error getting ad image: " + e.getMessage());
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// A serve is reported only after a bitmap was actually set on the view.
			if (result != null) {
				bmImage.setImageBitmap(result);

				String countryCode = getActivity().getResources().getConfiguration().locale
						.getCountry();

				AdManager adManager = getAdManager();
				String platform = adManager.getPlatformName();

				try {
					// Reports the image serve; a failed report is only logged and the ad stays
					// shown.
					HttpUtils.callUrl(ApiHelper.getAdvertImageUrl(adManager.getBaseAddress(),
							campaign.getGuid(), campaign.getAdImage(),
							countryCode, platform, adManager.getAdditionalParameters()));
				} catch (Exception e) {
					AdUtils.log("Could not increment advert serve count");
				}

			} else {
				// Stops the countdown started in showAd, so a missing image does not rotate on to
				// the next campaign.
				stopTimer();
				onAdViewFailed();
			}
		}
	}

	/**
	 * SharedPreferences file that holds the "ignore_ads" show counts.
	 */
	static final String APPRELEASE_DATAFILE = "ignored_ads";

	TalriraAdLoader mLoader = null;
	String mIgnoreList = "";

	/**
	 * Replaced on each startCountdown; pause, close and stopTimer cancel it.
	 */
	CountDownTimer ctimer = null;
	ImageView mImageView = null;
	String clickLink = "";
	Drawable mRetrievedImage = null;
	LinkListener mLinkListener = null;

	/**
	 * Campaign identifier to times shown. buildIgnoreList loads it, and showAd updates and saves
	 * it.
	 */
	HashMap<String, Integer> shownCampaigns = new HashMap<String, Integer>();
	List<Campaign> campaigns = new ArrayList<Campaign>();
	/**
	 * Advanced by skipped campaigns, by each countdown finish and by closeInternal.
	 */
	int campaignIndex = 0;
	int showCount = 0;
	/**
	 * Display time in ms used until a campaign sets its own.
	 */
	long refreshTimeInMs = 60000;
	/**
	 * Remaining ms from the last tick; resumeInternal restarts the countdown with it.
	 */
	long timeLeft = 0;


	@Override
	protected void refreshInternal() {
	}

	@Override
	protected void closeInternal() {

		try {

			// Moves past the current campaign, so a later showAd starts at the next one.
			campaignIndex++;

			if (ctimer != null) {

				ctimer.cancel();
			}
			// constructView put the image into the ad target
			getAdTarget().removeView(mImageView);
		} catch (Exception e) {

		}
	}


	@Override
	protected void resumeInternal() {
		AdUtils.log(getClass().getName() + ": Resuming ad");
		// Continues the interrupted display for the time left. A value of 0 ends the countdown at
		// once and advances to the next campaign.
		startCountdown(timeLeft);
	}
	
	@Override
	public void pauseInternal() {
		AdUtils.log(getClass().getName() + ": Pausing ad");
		try {
			// Cancels without clearing timeLeft, which keeps the remaining time for
			// resumeInternal.
			if (ctimer != null) {
				ctimer.cancel();
			}
		} catch (Exception e) {

		}
	}
	
	void startCountdown(long time) {
		// Ticks every second to record the time left. On finish it clears timeLeft, advances the
		// index and shows the next campaign.
		ctimer = new CountDownTimer(time, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				timeLeft = millisUntilFinished;
			}

			@Override
			public void onFinish() {
				timeLeft = 0;
				campaignIndex++;
				
				showAd();
			}
		}.start();
	}
	
	@Override
	public void hideInternal() {
		
		if (mImageView != null) {
			mImageView.setVisibility(View.GONE);
		} else {
			AdUtils.log("Cannot hide FS provider, view null");
		}
	}

	@Override
	public void showInternal() {
		if (mImageView != null) {
			mImageView.setVisibility(View.VISIBLE);
		} else {
			AdUtils.log("Cannot show FS provider, view null");
		}
	}
	
	@Override
	public void createInternal(boolean testMode) {
		try {

			// Built first because showAd attaches its click listener and image to mImageView.
			constructView();

			mLoader = new TalriraAdLoader(this);
			mLoader.execute(getAdManager());

			buildIgnoreList();
		} catch (Exception e) {

			AdUtils.log(getName() + " - failed onProviderCreate");
			stopTimer();
			onAdViewFailed();
		}

	}

	void buildIgnoreList() {

		try {

			SharedPreferences adPrefs = getActivity().getSharedPreferences(
					APPRELEASE_DATAFILE, Context.MODE_PRIVATE);
			// With nothing stored, "" splits to [""], and adData[1] throws; the catch resets the
			// map to empty. "a:2,b:1," splits to two entries because split drops the trailing
			// empty one.
			mIgnoreList = adPrefs.getString("ignore_ads", "");

			String[] idsToIgnore = mIgnoreList.split(",");

			for (String ad : idsToIgnore) {
				String[] adData = ad.split(":");

				shownCampaigns.put(adData[0], Integer.parseInt(adData[1]));
			}

		} catch (Exception e) {

			// Any malformed entry discards the whole map, including entries parsed before it.
			shownCampaigns = new HashMap<String, Integer>();
		}
	}

	void constructView() {

		mImageView = new ImageView(getActivity());
		
		Resources r = getActivity().getResources();
		
		float scale = r.getDisplayMetrics().density;

		int width = 0;
		int height = 0;

		float[] sizes = getOptimalSlotSize();
		// Converts dp to pixels with rounding, e.g. 320 dp at density 2.0 gives 640 px.
		width = (int) (sizes[0] * scale + 0.5f);
		height = (int) (sizes[1] * scale + 0.5f);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The slot is anchored at the bottom centre of the ad target.
		getAdTarget().addView(mImageView, params);

		AdUtils.log(getClass().getName() + " - onProviderCreate");
	}

	private float[] getOptimalSlotSize() {

		float[] size = new float[2];
		size[0] = 320f;
		// Fallback of 320x50 dp when no table row fits or reading the metrics throws.
		size[1] = 50f;

		try {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

			float density = dm.density;

			float[] maparray = new float[3 * 3];

			maparray[0] = 0.0f;
			maparray[1] = 728.0f;
			maparray[2] = 90.0f;
			maparray[3] = 1.0f;
			maparray[4] = 468.0f;
			maparray[5] = 60.0f;		
			maparray[6] = 2.0f;
			maparray[7] = 320.0f;
			maparray[8] = 50.0f;


			// The table runs from the largest size down, so the first entry that fits is taken.
			for (int i = 0; i < maparray.length / 3; i++) {

				// Each row is index, width and height in dp; only the last two are read. E.g. 720
				// px wide at density 2: 728 gives 1456 and 468 gives 936, both too wide, and 320
				// gives 640, which fits, so 320x50 is chosen.
				if (maparray[(3 * i) + 1] * density <= dm.widthPixels
						&& maparray[(3 * i) + 2] * density <= dm.heightPixels) {

					AdUtils.log("Size = " + maparray[(3 * i) + 1]);

					size[0] = maparray[(3 * i) + 1];
					size[1] = maparray[(3 * i) + 2];
					break;
				}

			}

		} catch (Exception e) {
		}

		return size;
	}

	private void stopTimer() {

		// Used on every failure path so a running countdown cannot call showAd after the ad
		// failed.
		try {

			if (ctimer != null) {
				ctimer.cancel();
			}

		} catch (Exception e) {
			AdUtils.log("Error stopping timer: " + e.getMessage());
		}
	}


}
