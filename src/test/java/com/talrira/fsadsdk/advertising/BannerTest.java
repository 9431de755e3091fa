package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;
import com.talrira.stubs.AdServerStub;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2 (banners by priority), then the show limits and a state machine edge they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	private AdServerStub mServer;
	private Activity mActivity;
	private RelativeLayout mLayout;
	private AdManager mAdManager;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdManager();
		mServer = AdServerStub.start(0);
		mActivity = TestSupport.activity();
		mLayout = TestSupport.layout(mActivity);
	}

	@After
	public void tearDown() throws Exception {
		mServer.stop();
		// ends this test's AdProviderThread, so that it can't answer the next test's messages
		((Handler) TestSupport.getField(mAdManager, "mHandler")).getLooper().quit();
	}

	/** manage() with the providers the test adds, until the server's priorities are in. */
	private void start(Consumer<AdManager> providers) {
		mAdManager = new AdManager(mActivity, mLayout, null, null).withBaseServerAddress(mServer.getBaseAddress());
		providers.accept(mAdManager);
		mAdManager.manage();
		TestSupport.waitUntil("priorities", () -> mAdManager.mReceivedPriorities && mAdManager.isReady());
	}

	/** The banner view of the provider in the ad target, or null. */
	private View banner(String provider) {
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			if (provider.equals(mLayout.getChildAt(i).getContentDescription())) {
				return mLayout.getChildAt(i);
			}
		}
		return null;
	}

	private boolean visible(String provider) {
		return banner(provider) != null && banner(provider).getVisibility() == View.VISIBLE;
	}

	/**
	 * Waits until the SDK's thread has handled all that is due (the load's success among them) and
	 * sleeps until its next delayed message: only then may the clock move on.
	 */
	private void awaitIdleThread() throws Exception {
		final Handler handler = (Handler) TestSupport.getField(mAdManager, "mHandler");
		TestSupport.waitUntil("the SDK thread idle", () -> !handler.hasMessages(5) // MSG_TYPE_PROVIDER_SUCCESS
				&& handler.getLooper().getThread().getState() == Thread.State.WAITING);
	}

	/** Waits, without running the main looper, until the SDK's thread has brought the condition about. */
	private static void awaitThread(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	@SuppressWarnings("unchecked")
	private static int impressions(String provider) throws Exception {
		Map<String, Integer> counts = (Map<String, Integer>) TestSupport.getField(AdStatisticRecorder.instance(), "mImpressions");
		synchronized (AdStatisticRecorder.instance()) {
			return counts.containsKey(provider) ? counts.get(provider) : 0;
		}
	}

	@Test
	public void showAdsShowsFirstByPriorityPassingOverFailingOneAndHideAdsHides() throws Exception {
		// added out of order; the server's order is mopub, admob, facebook, and mopub has no id
		start(m -> m.addAdProviderFacebook("fb-banner").addAdProviderMoPub("", "").addAdProviderAdmob("ca-app-pub-1/2"));
		mAdManager.showAds();
		TestSupport.waitUntil("admob shown", () -> visible("admob") && impressions("admob") == 1);
		// the view shows as soon as it is added: let the show's task end before the hide's begins
		TestSupport.settle(200);
		assertNull(banner("mopub"));
		assertNull(banner("facebook"));

		mAdManager.hideAds();
		TestSupport.waitUntil("admob hidden", () -> banner("admob").getVisibility() == View.GONE);
	}

	@Test
	public void providerWhoseViewIsNeverMadeFailsOnceAndNextProviderLoadsOnce() throws Exception {
		// smaato's publisher id is no number, so its banner view is never made
		AdManager.setPrefValueString(mActivity, "providerpriority", "smaato,amazon");
		start(m -> m.addAdProviderSmaato("not-a-number", "1", "1").addAdProviderAmazon("amazon-key"));
		final Handler handler = (Handler) TestSupport.getField(mAdManager, "mHandler");
		final Object thread = TestSupport.getField(mAdManager, "adProviderThread");
		mAdManager.showAds();
		// the main looper runs one task at a time until smaato's create has failed, then holds the
		// rest (a hide's task among them) until the SDK's thread has moved on to amazon
		awaitThread(() -> {
			boolean failed = handler.hasMessages(4) // MSG_TYPE_PROVIDER_FAILED
					|| ((List<?>) TestSupport.getField(thread, "mFailedProviders")).contains("smaato");
			if (!failed && !shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			return failed;
		});
		awaitThread(() -> "amazon".equals(TestSupport.getField(mAdManager, "mCurrentAdProviderName")));
		TestSupport.waitUntil("amazon shown", () -> visible("amazon"));
		TestSupport.settle(500);
		assertEquals(1, impressions("amazon"));
	}

	@Test
	public void providerShowsUntilItsShowLimitThenNextProvider() throws Exception {
		// provider_settings give admob a showLimit of 10; amazon has none and keeps the default 3.
		// Amazon is in the list that an earlier run stored, not in the default one.
		AdManager.setPrefValueString(mActivity, "providerpriority", "admob,amazon");
		start(m -> m.addAdProviderAdmob("ca-app-pub-1/2").addAdProviderAmazon("amazon-key"));
		mAdManager.showAds();
		TestSupport.waitUntil("admob shown", () -> impressions("admob") == 1);
		awaitIdleThread();
		StringBuilder shown = new StringBuilder("a");
		for (int refresh = 0; refresh < 15; refresh++) {
			final int admob = impressions("admob"), amazon = impressions("amazon");
			TestSupport.advanceClock(60000);
			TestSupport.waitUntil("the next ad", () -> impressions("admob") + impressions("amazon") > admob + amazon);
			awaitIdleThread();
			shown.append(impressions("admob") > admob ? "a" : "m");
		}
		// admob loads, then refreshes 10 times; amazon loads, then refreshes 3 times
		assertEquals("aaaaaaaaaaammmma", shown.toString());
		TestSupport.waitUntil("amazon's banner taken away", () -> banner("amazon") == null);
	}

	@Test
	public void adLoadedWhileHiddenStaysHiddenAndCountsOnlyWhenShown() throws Exception {
		start(m -> m.addAdProviderAdmob("ca-app-pub-1/2"));
		// hidden after the SDK made the provider, before its ad came (the main looper holds it)
		final Handler handler = (Handler) TestSupport.getField(mAdManager, "mHandler");
		mAdManager.showAds();
		awaitThread(() -> handler.hasMessages(3)); // the refresh planned once the provider is made
		mAdManager.hideAds();
		awaitThread(() -> AdManager.getAdManagerState() == AdManager.AdManagerState.NO_ADS);
		TestSupport.waitUntil("admob created", () -> banner("admob") != null);
		TestSupport.settle(500);
		assertEquals(View.GONE, banner("admob").getVisibility());
		assertEquals(0, impressions("admob"));

		mAdManager.showAds();
		TestSupport.waitUntil("admob shown", () -> visible("admob"));
		assertEquals(1, impressions("admob"));
	}
}
