/*
 * Drives a full ad manager against a local stub server under Robolectric, then presses the debug
 * popup's buttons and checks their effect for banners, interstitials and videos in turn. Progress
 * is read from three places: the label texts in the popup, the impression counts held by the
 * statistics recorder, and the callback names added to mEvents. The three sections run in order on
 * one manager, so each starts from the provider state the section before it left.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialListener;
import com.talrira.fsadsdk.advertising.video.IVideoAdListener;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;
import com.talrira.stubs.AdServerStub;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the debug window's buttons act on the ad type chosen in it. */
@RunWith(RobolectricTestRunner.class)
public class DebugWindowTest {
	private AdServerStub mServer;
	private AdManager mAdManager;
	/**
	 * Callbacks may add to this while waitUntil polls it, hence a copy-on-write list. The list is
	 * never cleared, so every count below is cumulative over the whole test.
	 */
	private final List<String> mEvents = new CopyOnWriteArrayList<String>();

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The label or button of the debug window with the text, or null. */
	private static TextView find(ViewGroup group, String text) {
		// Only direct children are searched, not nested groups, and the first exact text match
		// wins, so a label such as "admob 1 / 2" must sit at the top level of the popup's content.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return (TextView) child;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static int impressions(String provider) throws Exception {
		// The map is read by reflection while holding the recorder's monitor. A provider that has
		// never been shown has no entry and counts as 0.
		Object recorder = AdStatisticRecorder.instance();
		synchronized (recorder) {
			Integer count = ((Map<String, Integer>) TestSupport.getField(recorder, "mImpressions")).get(provider);
			return count == null ? 0 : count;
		}
	}

	@Test
	public void buttonsChangeProviderRequestAndLoadAdsOfTheChosenType() throws Exception {
		mServer = AdServerStub.start(0);
		Activity activity = TestSupport.activity();
		RelativeLayout layout = TestSupport.layout(activity);
		mAdManager = new AdManager(activity, layout, null, null).withBaseServerAddress(mServer.getBaseAddress());
		// One listener is shared by both interstitial providers, so events are told apart only by
		// how many of each name have arrived.
		InterstitialListener interstitials = new InterstitialListener() {
			public void onInterstitialShow() { mEvents.add("show"); }
			public void onInterstitialLoaded() { mEvents.add("loaded"); }
			public void onInterstitialFailed() { mEvents.add("failed"); }
			public void onInterstitialInteract() { }
			public void onInterstitialDismiss() { mEvents.add("dismiss"); }
		};
		// Two providers of each type give every type a second provider to move to. The video
		// listener is a proxy that records each callback by its method name, for example
		// onAdViewed.
		mAdManager.addAdProviderAdmob("ca-app-pub-1/2").addAdProviderFacebook("fb-banner")
				.addInterstitialProviderAdMob("ca-app-pub-1/3", interstitials)
				.addInterstitialProviderFacebook("fb-interstitial", interstitials)
				.enableVideoAds((IVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { IVideoAdListener.class }, (proxy, method, args) -> mEvents.add(method.getName())))
				.addVideoAdProviderVungle("vungle-app", 1).addVideoAdProviderUnity("unity-game", 1).manage();
		// The priorities from the stub server must be applied before ads are shown, so the test
		// waits for this flag.
		TestSupport.waitUntil("priorities", () -> mAdManager.mReceivedPriorities);
		mAdManager.showAds();
		TestSupport.waitUntil("admob shown", () -> impressions("admob") == 1);

		mAdManager.showDebugWindow(layout);
		PopupWindow popup = (PopupWindow) TestSupport.getField(TestSupport.getField(mAdManager, "mDebugWindow"), "mPopupWindow");
		assertTrue(popup.isShowing());
		ViewGroup window = (ViewGroup) popup.getContentView();
		// The label pairs the provider's name with its place and the total. After Next provider it
		// reads "facebook 2 / 2".
		assertNotNull(find(window, "admob 1 / 2"));

		// banner type: the next provider in place of the current one, then a new ad from it
		find(window, "Next provider").performClick();
		assertNotNull(find(window, "facebook 2 / 2"));
		TestSupport.waitUntil("facebook shown", () -> impressions("facebook") == 1);
		// Waiting for a single child in the layout makes sure the earlier admob banner view has
		// been removed, not just hidden behind the new one.
		TestSupport.waitUntil("admob's banner closed", () -> layout.getChildCount() == 1);
		find(window, "Request ad").performClick();
		TestSupport.waitUntil("facebook refreshed", () -> impressions("facebook") == 2);

		// interstitial type: load, then show; forced, facebookInt shows past its limit of 3
		((RadioButton) window.findViewById(DebugWindow.AD_TYPE_INTERSTITIAL)).setChecked(true);
		TextView load = find(window, "Load ad");
		assertEquals(View.VISIBLE, load.getVisibility());
		TextView force = find(window, "Force provider");
		force.performClick();
		// Each round waits for the running totals to reach the round number. After the third round
		// "loaded", "show" and "dismiss" each appear 3 times, so the fourth show is the one past
		// the limit.
		for (int shown = 1; shown <= 4; shown++) {
			// The lambda needs an effectively final copy of the loop counter.
			final int count = shown;
			load.performClick();
			TestSupport.waitUntil("interstitial loaded", () -> Collections.frequency(mEvents, "loaded") == count);
			find(window, "Request ad").performClick();
			TestSupport.waitUntil("interstitial shown",
					() -> Collections.frequency(mEvents, "show") == count && Collections.frequency(mEvents, "dismiss") == count);
			assertNotNull(find(window, "facebookInt 1 / 2"));
		}
		// A second press of Force provider comes before Next provider. The admobInt load is then
		// the fifth "loaded" overall, because the list keeps the four loads from before.
		force.performClick();
		find(window, "Next provider").performClick();
		assertNotNull(find(window, "admobInt 2 / 2"));
		load.performClick();
		TestSupport.waitUntil("admobInt loaded", () -> Collections.frequency(mEvents, "loaded") == 5);

		// video type: forced, unityadsVid (first in group 1) plays past its limit of 3; then the next
		((RadioButton) window.findViewById(DebugWindow.AD_TYPE_VIDEO)).setChecked(true);
		force.performClick();
		for (int viewed = 1; viewed <= 4; viewed++) {
			final int count = viewed;
			find(window, "Request ad").performClick();
			TestSupport.waitUntil("a video viewed", () -> Collections.frequency(mEvents, "onAdViewed") == count);
			// The name is taken from the manager, not from the popup label, so it is checked after
			// every view.
			assertEquals("unityadsVid 1 / 2", mAdManager.getCurrentAdProviderName(DebugWindow.AD_TYPE_VIDEO));
		}
		find(window, "Next provider").performClick();
		assertNotNull(find(window, "vungleVid 2 / 2"));
	}
}
