/*
 * Shows an admob banner through a manager pointed at an AdServerStub and records one impression
 * and one tap. It then checks that onResume sends the counts to /api/ad_stats only when the server
 * answers, and sends them only once.
 */
package com.talrira.fsadsdk.statistics;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.stubs.AdServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: banner impressions and clicks counted per provider and sent to the ad server on resume. */
@RunWith(RobolectricTestRunner.class)
public class AdStatisticRecorderTest {
	private AdServerStub mServer;
	private AdManager mAdManager;

	@After
	public void tearDown() {
		mServer.stop();
	}

	private long adStatsRequests() {
		return mServer.getRequests().stream().filter(r -> r.startsWith("POST /api/ad_stats")).count();
	}

	@Test
	public void countsSentOnResumeAndKeptUntilTheServerTakesThem() throws Exception {
		mServer = AdServerStub.start(0);
		int port = mServer.getPort();
		Activity activity = TestSupport.activity();
		RelativeLayout layout = TestSupport.layout(activity);
		mAdManager = new AdManager(activity, layout, null, null).withBaseServerAddress(mServer.getBaseAddress());
		mAdManager.addAdProviderAdmob("ca-app-pub-1/2").manage();
		mAdManager.start();
		TestSupport.waitUntil("priorities", () -> (Boolean) TestSupport.getField(mAdManager, "mReceivedPriorities"));
		mAdManager.showAds();
		TestSupport.waitUntil("banner shown", () -> layout.getChildCount() == 1 && layout.getChildAt(0).getVisibility() == View.VISIBLE);
		// a tap on the banner, as the ad SDK reports it
		((AdListener) TestSupport.getField(layout.getChildAt(0), "mAdListener")).onAdOpened();

		// the server is down: nothing is taken off
		mServer.stop();
		mAdManager.onResume(activity);
		TestSupport.settle(500);

		// Started on the same port, so the next onResume reaches this stub at the base address the
		// manager already holds.
		mServer = AdServerStub.start(port);
		mAdManager.onResume(activity);
		String request = TestSupport.awaitRequest(() -> mServer.getRequests(), "POST /api/ad_stats");
		// The JSON body starts at the first '{' of the recorded request, and the counts sit under
		// data.
		JSONObject data = new JSONObject(request.substring(request.indexOf('{'))).getJSONObject("data");
		assertEquals("com.talrira.fsadsdk", data.getString("package_name"));
		JSONObject admob = data.getJSONObject("providers").getJSONObject("admob");
		// One impression comes from the banner being shown and one click from the onAdOpened call.
		assertEquals(1, admob.getInt("impressions"));
		assertEquals(1, admob.getInt("clicks"));

		// taken off after the 200: the next resume has nothing to send
		TestSupport.settle(500);
		mAdManager.onResume(activity);
		TestSupport.settle(500);
		// Only the request awaited above reached this stub; the third resume sent nothing.
		assertEquals(1, adStatsRequests());
	}
}
