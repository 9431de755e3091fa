/*
 * Runs AdManager's Tune tracking and advertising-id options against an AdServerStub. The Tune test
 * reads the session lines the Tune SDK logs under the tag MobileAppTracker, which Robolectric's
 * ShadowLog keeps. The advertising-id test stores the id through one manager and reads it back
 * from a second one built by manage(), whose listener flips an AtomicBoolean that the tests poll.
 */
package com.talrira.fsadsdk.advertising.analytics;

import static org.junit.Assert.*;

import android.app.Activity;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.talrira.fsadsdk.advertising.IFSAdSdkListener;
import com.talrira.stubs.AdServerStub;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TuneAndAdvertisingIdTest {
	private AdServerStub mServer;
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdManager();
		mServer = AdServerStub.start(0);
		mActivity = TestSupport.activity();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Job 14: with Tune tracking, each onResume measures a session (read from the Tune SDK's log). */
	@Test
	public void onResumeMeasuresATuneSession() {
		// An AtomicBoolean, because the listener sets it while the waitUntil lambda reads it, and
		// a lambda can only capture an effectively final local.
		AtomicBoolean initialized = new AtomicBoolean();
		// Tune tracking is switched on after manage() has already run.
		AdManager adManager = manage(initialized).withTuneTracking("adv-1", "conversion-key");
		TestSupport.waitUntil("initialized", () -> initialized.get());
		adManager.onResume(mActivity);
		// Two resumes, so the log must hold both session 1 and session 2.
		adManager.onResume(mActivity);
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileAppTracker")) {
			log.append(item.msg).append('\n');
		}
		assertTrue(log.toString(), log.indexOf("init advertiser adv-1, conversion key conversion-key") >= 0);
		// The trailing newline ties the match to the end of a log line, so a line that only begins
		// with this text does not pass.
		assertTrue(log.toString(), log.indexOf("session 1 for advertiser adv-1\n") >= 0);
		assertTrue(log.toString(), log.indexOf("session 2 for advertiser adv-1\n") >= 0);
	}

	/** Job 15: withAdvertisingId stores the id and limit-tracking flag; the next start returns them. */
	@Test
	public void withAdvertisingIdStoresAndReturnsTheId() {
		new AdManager(mActivity, TestSupport.layout(mActivity), null, null).withAdvertisingId();
		// The id arrives later, so the test polls for the stored key instead of reading it at
		// once.
		TestSupport.waitUntil("the id stored", () -> ApplicationSettings.hasValue(mActivity, "AdvertisingId"));
		String id = ApplicationSettings.getValueString(mActivity, "AdvertisingId", null);
		assertFalse(id.isEmpty());
		// LimitedTracking is stored as the string "0", which isLimitAdTrackingEnabled later reads
		// as false.
		assertEquals("0", ApplicationSettings.getValueString(mActivity, "LimitedTracking", null));

		// manage() reads the stored values at once, before the SDK's thread asks the id anew
		AtomicBoolean initialized = new AtomicBoolean();
		AdManager adManager = manage(initialized);
		assertEquals(id, adManager.getAdvertisingId());
		assertFalse(adManager.isLimitAdTrackingEnabled());
		TestSupport.waitUntil("initialized", () -> initialized.get());
		// kept when the startup answer's settings are saved
		TestSupport.waitUntil("the settings saved", () -> ApplicationSettings.hasValue(mActivity, "eula_enabled"));
		assertEquals(id, ApplicationSettings.getValueString(mActivity, "AdvertisingId", null));
	}

	private AdManager manage(final AtomicBoolean initialized) {
		AdManager adManager = new AdManager(mActivity, TestSupport.layout(mActivity), null, new IFSAdSdkListener() {
			public void onFSAdSdkInitialized() {
				initialized.set(true);
			}
		}).withBaseServerAddress(mServer.getBaseAddress());
		adManager.manage();
		return adManager;
	}
}
