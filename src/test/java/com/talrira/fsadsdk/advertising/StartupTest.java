package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.stubs.AdServerStub;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	private AdServerStub mServer;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdManager();
		mServer = AdServerStub.start(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void manageSendsStartupAndAppliesPriorities() throws Exception {
		Activity activity = TestSupport.activity();
		final AtomicBoolean initialized = new AtomicBoolean();
		final AdManager adManager = new AdManager(activity, TestSupport.layout(activity), null, new IFSAdSdkListener() {
			public void onFSAdSdkInitialized() {
				initialized.set(true);
			}
		}).withBaseServerAddress(mServer.getBaseAddress()).withLogging();
		adManager.addAdProviderAdmob("ca-app-pub-1/2");
		adManager.manage();
		TestSupport.waitUntil("initialized", new Callable<Boolean>() {
			public Boolean call() { return initialized.get(); }
		});
		TestSupport.awaitRequest(new Callable<java.util.List<String>>() {
			public java.util.List<String> call() { return mServer.getRequests(); }
		}, "POST /api/startup_request");
		TestSupport.waitUntil("priorities", new Callable<Boolean>() {
			public Boolean call() { return adManager.mReceivedPriorities; }
		});
		assertEquals("talrira,mopub,admob,facebook,millennial,smaato,inneractive,in_mobi,amazon",
				AdManager.getPrefValueString(activity, "providerpriority", null));
		assertEquals("1", ApplicationSettings.getValueString(activity, "eula_enabled", null));
	}
}
