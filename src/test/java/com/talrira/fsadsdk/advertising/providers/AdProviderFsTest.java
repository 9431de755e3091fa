/*
 * Drives AdProviderFs, the house banner, against an AdServerStub. It fetches campaigns, downloads
 * the current campaign's image into an ImageView in the layout, hands clicks to the app's
 * LinkListener, opens the link and reports the click. showHouseBanner stores a priority list that
 * names talrira, starts a manager and waits until the image is drawn. Show counts kept in the
 * ignored_ads preferences, together with each campaign's display time, decide which campaign's
 * image is requested next.
 */
package com.talrira.fsadsdk.advertising.providers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.LinkListener;
import com.talrira.fsadsdk.advertising.providers.Talrira.Campaign;
import com.talrira.stubs.AdServerStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the house banner's campaigns from the ad server, then the campaign rules. */
@RunWith(RobolectricTestRunner.class)
public class AdProviderFsTest {
	private static final String RACING = "market://details?id=com.talrira.example.racing";
	private AdServerStub mServer;
	private Activity mActivity;
	private AdManager mAdManager;
	private final List<String> mClicked = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdManager();
		mServer = AdServerStub.start(0);
		mActivity = TestSupport.activity();
	}

	@After
	public void tearDown() throws Exception {
		mServer.stop();
		// Quits the looper behind the manager's handler so it stops with the test; the field is
		// null when no handler was made.
		Handler handler = (Handler) TestSupport.getField(mAdManager, "mHandler");
		if (handler != null) {
			handler.getLooper().quit();
		}
	}

	/** Shows the house banner with a LinkListener that allows the links but the refused one and leaves clicks to the SDK. */
	private ImageView showHouseBanner(final String refusedLink) throws Exception {
		RelativeLayout layout = TestSupport.layout(mActivity);
		// the priorities an earlier run stored: the default ones leave the house banner out
		AdManager.setPrefValueString(mActivity, "providerpriority", "talrira,admob");
		mAdManager = new AdManager(mActivity, layout, null, null).withBaseServerAddress(mServer.getBaseAddress());
		mAdManager.addAdProviderTalriRa(new LinkListener() {
			public boolean canShowAdWithLink(String link) {
				// Every call here passes null, and equals(null) is false, so all links are
				// allowed.
				return !link.equals(refusedLink);
			}

			public boolean clickAdWithLink(String link) {
				mClicked.add(link);
				// The false return is what makes the later performClick start an ACTION_VIEW
				// activity for the link.
				return false;
			}
		}).manage();
		TestSupport.waitUntil("priorities", () -> (Boolean) TestSupport.getField(mAdManager, "mReceivedPriorities"));
		mAdManager.showAds();
		// Waits for the drawable as well as the child, since the view can be in the layout before
		// its image is set.
		TestSupport.waitUntil("house banner image", () -> layout.getChildCount() == 1
				&& ((ImageView) layout.getChildAt(0)).getDrawable() != null);
		return (ImageView) layout.getChildAt(0);
	}

	private String awaitRequest(String text) {
		return TestSupport.awaitRequest(() -> mServer.getRequests(), text);
	}

	@Test
	public void campaignShownAndClickGoesToLinkListenerOpensLinkAndIsCounted() throws Exception {
		ImageView banner = showHouseBanner(null);
		awaitRequest("GET /api/campaigns?package_name=com.talrira.fsadsdk&");
		// With no stored counts, the racing campaign's image is the one requested.
		awaitRequest("GET /api/ad_image?guid=campaign-racing-1&");

		banner.performClick();
		assertEquals(List.of(RACING), mClicked);
		Intent opened = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(RACING, opened.getDataString());
		awaitRequest("GET /api/ad_click?guid=campaign-racing-1&");
	}

	@Test
	public void campaignRules() throws Exception {
		// shown counts kept from earlier runs: racing is at its max_show_times of 5, puzzle under its 3
		mActivity.getSharedPreferences("ignored_ads", 0).edit().putString("ignore_ads", "racing_banner:5,puzzle_banner:2,").commit();
		showHouseBanner(null);
		awaitRequest("GET /api/ad_image?guid=campaign-puzzle-1&");
		// Racing is at its limit and is passed over, so its image is never requested.
		assertFalse(mServer.getRequests().toString().contains("guid=campaign-racing-1"));
		String stored = mActivity.getSharedPreferences("ignored_ads", 0).getString("ignore_ads", "");
		// Showing puzzle raised its count from 2 to 3, while racing's stays at 5.
		assertTrue(stored, stored.contains("puzzle_banner:3,") && stored.contains("racing_banner:5,"));
	}

	@Test
	public void campaignEndsAfterItsDisplayTime() throws Exception {
		showHouseBanner(null);
		awaitRequest("GET /api/ad_image?guid=campaign-racing-1&");
		// racing's display_time is 30 s
		TestSupport.advanceClock(29000);
		// Gives background work time to run; at 29 s the campaign is still within its time, so
		// puzzle's image is not asked for yet.
		TestSupport.settle(300);
		assertFalse(mServer.getRequests().toString().contains("guid=campaign-puzzle-1"));
		// 29000 + 1500 = 30500 ms, which passes the 30 s display time, so the provider moves on to
		// puzzle.
		TestSupport.advanceClock(1500);
		awaitRequest("GET /api/ad_image?guid=campaign-puzzle-1&");
	}

	/** An image that fails to download is one failure for the manager, not two. */
	@Test
	public void failedImageIsReportedOnce() throws Exception {
		final AtomicInteger failures = new AtomicInteger();
		// The subclass counts each onAdViewFailed call instead of handling it.
		mAdManager = new AdManager(mActivity, TestSupport.layout(mActivity), null, null) {
			@Override
			public void onAdViewFailed(AdProvider provider) {
				failures.incrementAndGet();
			}
		};
		AdProviderFs provider = new AdProviderFs(null);
		provider.setAdManager(mAdManager);
		provider.constructView();
		// The image URL points at gone.png on the stub, which the test expects to fail to load.
		provider.start(List.of(new Campaign(new JSONObject(("{'guid':'g1','identifier':'gone','image':'" + mServer.getBaseAddress()
				+ "gone.png','click_url':'market://gone','max_show_times':5,'start_count':0}").replace('\'', '"')))));
		awaitRequest("GET /gone.png");
		TestSupport.waitUntil("the failure", () -> failures.get() > 0);
		// A further wait lets a second, late report show up before the count is checked.
		TestSupport.settle(500);
		assertEquals(1, failures.get());
	}
}
