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
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;
import com.talrira.stubs.AdServerStub;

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
	private final List<String> mEvents = new CopyOnWriteArrayList<String>();

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The label or button of the debug window with the text, or null. */
	private static TextView find(ViewGroup group, String text) {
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
		mAdManager.addAdProviderAdmob("ca-app-pub-1/2").addAdProviderFacebook("fb-banner")
				.addInterstitialProviderAdMob("ca-app-pub-1/3", new InterstitialListener() {
					public void onInterstitialShow() { mEvents.add("show"); }
					public void onInterstitialLoaded() { mEvents.add("loaded"); }
					public void onInterstitialFailed() { mEvents.add("failed"); }
					public void onInterstitialInteract() { }
					public void onInterstitialDismiss() { mEvents.add("dismiss"); }
				}).manage();
		TestSupport.waitUntil("priorities", () -> mAdManager.mReceivedPriorities);
		mAdManager.showAds();
		TestSupport.waitUntil("admob shown", () -> impressions("admob") == 1);

		mAdManager.showDebugWindow(layout);
		PopupWindow popup = (PopupWindow) TestSupport.getField(TestSupport.getField(mAdManager, "mDebugWindow"), "mPopupWindow");
		assertTrue(popup.isShowing());
		ViewGroup window = (ViewGroup) popup.getContentView();
		assertNotNull(find(window, "admob 1 / 2"));

		// banner type: the next provider, then a new ad from it
		find(window, "Next provider").performClick();
		assertNotNull(find(window, "facebook 2 / 2"));
		TestSupport.waitUntil("facebook shown", () -> impressions("facebook") == 1);
		find(window, "Request ad").performClick();
		TestSupport.waitUntil("facebook refreshed", () -> impressions("facebook") == 2);

		// interstitial type: load, then show
		((RadioButton) window.findViewById(DebugWindow.AD_TYPE_INTERSTITIAL)).setChecked(true);
		TextView load = find(window, "Load ad");
		assertEquals(View.VISIBLE, load.getVisibility());
		load.performClick();
		TestSupport.waitUntil("interstitial loaded", () -> mEvents.contains("loaded"));
		find(window, "Request ad").performClick();
		TestSupport.waitUntil("interstitial shown", () -> mEvents.contains("show") && mEvents.contains("dismiss"));
		assertNotNull(find(window, "admobInt 1 / 1"));
	}
}
