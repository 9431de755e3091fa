package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.stubs.AdServerStub;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRatingDialogTest {
	private AdServerStub mServer;
	private Activity mActivity;
	private AdManager mAdManager;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdManager();
		mServer = AdServerStub.start(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Job 12: every 8th askRating shows the dialog until the app is rated; "Later" only closes,
	 * "No thanks" and "Rate" store APP_RATED, and Rate opens the store of the market variation.
	 */
	@Test
	public void askRatingShowsEveryEighthCallUntilRated() {
		mActivity = TestSupport.activity();
		final AtomicBoolean initialized = new AtomicBoolean();
		mAdManager = new AdManager(mActivity, TestSupport.layout(mActivity), null, new IFSAdSdkListener() {
			public void onFSAdSdkInitialized() {
				initialized.set(true);
			}
		}).withBaseServerAddress(mServer.getBaseAddress()).withMarketVariation(MarketVariation.MV_AMAZON_APPSTORE);
		mAdManager.manage();
		TestSupport.waitUntil("initialized", () -> initialized.get());

		// the streaming box variation is never asked
		mAdManager.withMarketVariation(MarketVariation.MV_AMAZON_STREAMING_BOX);
		assertNull(askEightTimes());
		mAdManager.withMarketVariation(MarketVariation.MV_AMAZON_APPSTORE);

		AlertDialog dialog = askEightTimes();
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		assertEquals(0, rated());

		click(askEightTimes(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, rated());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		assertNull("not asked after APP_RATED", askEightTimes());

		// with APP_RATED cleared: Rate stores it again and opens the Amazon store page
		AdManager.setPrefValueInt(mActivity, "APP_RATED", 0);
		click(askEightTimes(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, rated());
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("amzn://apps/android?p=" + mActivity.getPackageName(), intent.getDataString());
	}

	/** Calls askRating eight times; the dialog it showed on the eighth call, or null. */
	private AlertDialog askEightTimes() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 1; i <= 8; i++) {
			mAdManager.askRating();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (latest != before) {
				assertEquals("shown on the eighth call", 8, i);
				assertTrue(latest.isShowing());
				return latest;
			}
		}
		return null;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int rated() {
		return AdManager.getPrefValueInt(mActivity, "APP_RATED", 0);
	}
}
