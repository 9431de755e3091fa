/*
 * Checks that page views and events reach the analytics SDK by reading the messages that SDK
 * writes to the Robolectric log under its tag. The first test drives AdManager against a local ad
 * server until the initialized callback fires. It then tracks page views before and after a
 * category is set, and again after a pause and resume. The second test builds AnalyticsManager
 * directly and checks events, revenue and push notifications. Every check searches the whole log
 * gathered so far in the test, so a line matched once still matches later.
 */
package com.talrira.fsadsdk.statistics;

import static org.junit.Assert.*;

import android.app.Activity;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.IFSAdSdkListener;
import com.talrira.fsadsdk.advertising.UniqueID;
import com.talrira.fsadsdk.advertising.analytics.IAnalyticsProvider;
import com.talrira.stubs.AdServerStub;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * What reaches the Omniata SDK is read from its log (tag "Omniata"), as a developer would see it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	/**
	 * Job 13: AdManager's page views go through the Omniata provider and its native strategy, also
	 * after a pause and resume.
	 */
	@Test
	public void withAnalyticsProviderSendsPageViewsThroughOmniata() throws Exception {
		// Port 0 lets the server pick a free port, and the base address handed to AdManager is
		// read back from it.
		AdServerStub server = AdServerStub.start(0);
		try {
			Activity activity = TestSupport.activity();
			final AtomicBoolean initialized = new AtomicBoolean();
			AdManager adManager = new AdManager(activity, TestSupport.layout(activity), null, new IFSAdSdkListener() {
				public void onFSAdSdkInitialized() {
					initialized.set(true);
				}
			}).withBaseServerAddress(server.getBaseAddress())
					.withAnalyticsProvider(IAnalyticsProvider.ANALYTICS_PROVIDER_OMNIATA, "api-key-1");
			adManager.manage();
			// Blocks until the listener has set the flag; the log checks below only hold once
			// initialization has reported back.
			TestSupport.waitUntil("initialized", () -> initialized.get());

			assertTrue(omniataLog().contains("initialize api key api-key-1, user " + UniqueID.id(activity)));
			assertTrue(omniataLog().contains("\"event\":\"load\""));
			// A slash in an event name shows up as "\/" in the logged text, as org.json escapes
			// forward slashes; the startup event's name carries on after that slash.
			assertTrue(omniataLog().contains("\"event\":\"appStartup\\/"));

			adManager.trackPageView("menu/open");
			// With no category set, the arguments object is empty; the same call after
			// setAnalyticsCategoryId carries a category argument.
			assertTrue(omniataLog().contains("\"event\":\"menu\\/open\",\"user\":\"" + UniqueID.id(activity) + "\",\"arguments\":{}"));
			adManager.setAnalyticsCategoryId("shop");
			adManager.trackPageView("shop/buy");
			assertTrue(omniataLog().contains("\"event\":\"shop\\/buy\",\"user\":\"" + UniqueID.id(activity) + "\",\"arguments\":{\"category\":\"shop\"}"));

			// a pause ends the session, a resume starts it again
			adManager.start();
			adManager.onPause();
			adManager.onResume(activity);
			adManager.trackPageView("menu/after_resume");
			// Only the event name is matched, so this check holds whatever arguments are sent
			// after the resume.
			assertTrue(omniataLog().contains("\"event\":\"menu\\/after_resume\""));
		} finally {
			// Runs in finally so the server's port is released even when an assertion fails.
			server.stop();
		}
	}

	/** Job 13: AnalyticsManager starts the Omniata provider with a load event and forwards its calls. */
	@Test
	public void analyticsManagerCallsReachOmniata() throws Exception {
		Activity activity = TestSupport.activity();
		AnalyticsManager analytics = new AnalyticsManager(activity, AnalyticsManager.eAnalyticsProvider.ANALYTICS_PROVIDER_OMNIATA,
				"api-key-2", "user-7", "google");
		// The constructor's API key, user and billing system all appear in the single initialize
		// line.
		assertTrue(omniataLog().contains("initialize api key api-key-2, user user-7, billing system google"));
		assertTrue(omniataLog().contains("{\"event\":\"load\",\"user\":\"user-7\""));

		// The JSONObject passed in is logged verbatim as the arguments; a null one is logged as
		// {}.
		assertTrue(analytics.trackEvent("level_done", new JSONObject().put("level", 3)));
		assertTrue(omniataLog().contains("{\"event\":\"level_done\",\"user\":\"user-7\",\"arguments\":{\"level\":3}}"));
		assertTrue(analytics.trackEvent("quit", null));
		assertTrue(omniataLog().contains("{\"event\":\"quit\",\"user\":\"user-7\",\"arguments\":{}}"));
		assertTrue(analytics.trackRevenue(0.99, "EUR", null));
		// Only the start of the arguments is matched, so anything logged after the currency does
		// not affect the check.
		assertTrue(omniataLog().contains("\"event\":\"revenue\",\"user\":\"user-7\",\"arguments\":{\"amount\":0.99,\"currency\":\"EUR\""));
		assertTrue(analytics.enablePushNotification("project-5"));
		assertTrue(omniataLog().contains("push notifications on for project project-5"));
	}

	/**
	 * Rebuilds the full log for the tag on every call, one message per line, so each contains()
	 * sees everything logged so far.
	 */
	private static String omniataLog() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Omniata")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}
}
