/*
 * Each test drives one AdManager against a stub ad server, with an AdMob banner and an AdMob
 * interstitial whose listener writes "show", "loaded", "failed" and "dismiss" into mEvents. setUp
 * leaves the banner visible with the SDK thread asleep, and each test then switches ad-free mode,
 * the lifecycle or the network. After each step it calls awaitBanner, so the next call is not sent
 * while the SDK thread may still clear its pending messages.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialListener;
import com.talrira.stubs.AdServerStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 6 (ad-free mode) and 7 (pause, resume and connectivity) with an AdMob banner. */
@RunWith(RobolectricTestRunner.class)
public class AdFreeAndLifecycleTest {
	private AdServerStub mServer;
	private Activity mActivity;
	private RelativeLayout mLayout;
	private AdManager mAdManager;
	/**
	 * The wait conditions read this list while the listener adds to it; a copy-on-write list lets
	 * them iterate it safely.
	 */
	private final List<String> mEvents = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// AdManager keeps its state in statics, so it is reset before the new manager is made;
		// otherwise it would start in the last test's state.
		TestSupport.resetAdManager();
		mServer = AdServerStub.start(0);
		mActivity = TestSupport.activity();
		mLayout = TestSupport.layout(mActivity);
		mAdManager = new AdManager(mActivity, mLayout, null, null).withBaseServerAddress(mServer.getBaseAddress());
		mAdManager.addAdProviderAdmob("ca-app-pub-1/2").addInterstitialProviderAdMob("ca-app-pub-1/3", new InterstitialListener() {
			public void onInterstitialShow() { mEvents.add("show"); }
			public void onInterstitialLoaded() { mEvents.add("loaded"); }
			public void onInterstitialFailed() { mEvents.add("failed"); }
			public void onInterstitialInteract() { }
			public void onInterstitialDismiss() { mEvents.add("dismiss"); }
		});
		mAdManager.manage();
		mAdManager.start();
		// showAds is only called once the stub's priorities are in and the manager reports ready.
		TestSupport.waitUntil("priorities", () -> mAdManager.mReceivedPriorities && mAdManager.isReady());
		mAdManager.showAds();
		// Every test therefore starts from a shown banner with the SDK thread waiting.
		awaitBanner(View.VISIBLE);
	}

	@After
	public void tearDown() throws Exception {
		// The SDK thread's looper is then quit, so this test's thread can't handle the next test's
		// messages.
		mServer.stop();
		((Handler) TestSupport.getField(mAdManager, "mHandler")).getLooper().quit();
	}

	/** The visibility of the AdMob banner in the ad target, or -1 when there is none. */
	private int banner() {
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			// Banner views are found by their content description, not by type.
			if ("admob".equals(mLayout.getChildAt(i).getContentDescription())) {
				return mLayout.getChildAt(i).getVisibility();
			}
		}
		// -1 is no View visibility (VISIBLE 0, INVISIBLE 4, GONE 8), so awaitBanner(-1) waits
		// until the banner view is taken out of the layout.
		return -1;
	}

	/**
	 * Waits until the banner has the visibility and the SDK's thread sleeps: a message sent before
	 * that may be dropped by the thread's clearing of its pending messages.
	 */
	private void awaitBanner(final int visibility) throws Exception {
		final Handler handler = (Handler) TestSupport.getField(mAdManager, "mHandler");
		TestSupport.waitUntil("banner " + visibility, () -> banner() == visibility
				&& handler.getLooper().getThread().getState() == Thread.State.WAITING);
	}

	/** Sets the active network as the system would and sends the broadcast it would send. */
	private void connectivity(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the SDK reads as offline; connected is a connected Wi-Fi
		// network.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void adFreeModeStopsBannersWhileEvenIfAdFreeCallsRun() throws Exception {
		mAdManager.enableAdFreeMode();
		awaitBanner(View.GONE);
		// Ad-free mode is kept in the preferences as 1, so it outlasts this manager.
		assertEquals(1, AdManager.getPrefValueInt(mActivity, "ADFREE_MODE", 0));

		// In ad-free mode both calls do nothing: after 500 ms the banner is still GONE and the
		// listener has had no event.
		mAdManager.showAds();
		mAdManager.loadInterstitial();
		TestSupport.settle(500);
		assertEquals(View.GONE, banner());
		assertTrue(mEvents.toString(), mEvents.isEmpty());

		// The EvenIfAdfree variants pass over the mode, yet the banner stays GONE after the
		// interstitial is dismissed.
		mAdManager.loadInterstitialEvenIfAdfree();
		TestSupport.waitUntil("interstitial loaded", () -> mEvents.contains("loaded"));
		mAdManager.showInterstitialEvenIfAdfree();
		TestSupport.waitUntil("interstitial shown and closed", () -> mEvents.contains("dismiss"));
		assertTrue(mEvents.contains("show"));
		assertEquals(View.GONE, banner());
	}

	@Test
	public void pauseResumeAndConnectivityMoveTheBanner() throws Exception {
		mAdManager.onPause();
		awaitBanner(View.GONE);
		mAdManager.onResume(mActivity);
		awaitBanner(View.VISIBLE);

		connectivity(false);
		// Going offline removes the banner view and moves the state to NETWORK_OFF_WITH_ADS.
		awaitBanner(-1);
		assertEquals(AdManager.AdManagerState.NETWORK_OFF_WITH_ADS, AdManager.getAdManagerState());
		connectivity(true);
		awaitBanner(View.VISIBLE);

		// edge: ads hidden while paused stay hidden on resume
		mAdManager.onPause();
		awaitBanner(View.GONE);
		mAdManager.hideAds();
		// Hiding while paused gives PAUSED_NO_ADS, so resume goes to NO_ADS instead of showing the
		// banner.
		TestSupport.waitUntil("hidden", () -> AdManager.getAdManagerState() == AdManager.AdManagerState.PAUSED_NO_ADS);
		mAdManager.onResume(mActivity);
		TestSupport.waitUntil("resumed", () -> AdManager.getAdManagerState() == AdManager.AdManagerState.NO_ADS);
		// Some time runs first so that a late show would have made the banner visible before the
		// check.
		TestSupport.settle(500);
		assertEquals(View.GONE, banner());
	}
}
