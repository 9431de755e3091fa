package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;

import android.app.Activity;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the jobs above rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	/** Stored settings are strings (e.g. LimitedTracking "1"/"0"); getValueInt parses or gives the default. */
	@Test
	public void getValueIntParsesOrGivesTheDefault() {
		Activity activity = TestSupport.activity();
		assertEquals(Integer.MIN_VALUE, ApplicationSettings.getValueInt(activity, "LimitedTracking", Integer.MIN_VALUE));
		ApplicationSettings.setValue(activity, "LimitedTracking", "1");
		assertEquals(1, ApplicationSettings.getValueInt(activity, "LimitedTracking", Integer.MIN_VALUE));
		ApplicationSettings.setValue(activity, "eula_showafter", " 12 ");
		assertEquals(12, ApplicationSettings.getValueInt(activity, "eula_showafter", 0));
		ApplicationSettings.setValue(activity, "eula_showafter", "soon");
		assertEquals(-1, ApplicationSettings.getValueInt(activity, "eula_showafter", -1));
	}

	/** The install's id survives a new process (the in-memory copy dropped); a new install gets another. */
	@Test
	public void uniqueIdIsKept() throws Exception {
		Activity activity = TestSupport.activity();
		String id = UniqueID.id(activity);
		TestSupport.setStatic(UniqueID.class, "mUniqueID", null);
		assertEquals(id, UniqueID.id(activity));

		activity.getSharedPreferences("UNIQUE_ID", 0).edit().clear().commit();
		TestSupport.setStatic(UniqueID.class, "mUniqueID", null);
		assertNotEquals(id, UniqueID.id(activity));
	}

	/** Callers compare the type with ==, so it must be the very literal "tablet". */
	@Test
	public void deviceTypeIsTabletFrom600dp() {
		assertEquals("phone", DeviceCapabilities.getDeviceType(TestSupport.activity()));
		RuntimeEnvironment.setQualifiers("sw600dp");
		assertSame("tablet", DeviceCapabilities.getDeviceType(TestSupport.activity()));
	}

	/** The banner is the largest one whose minimum screen width the screen meets: 480x60 from 680 px */
	@Test
	public void bannerSizeIsTheLargestThatFits() {
		RuntimeEnvironment.setQualifiers("w720dp-mdpi");
		assertEquals("480x60 (index 1)", AdUtils.getBannerSize(TestSupport.activity(), 0).toString());
	}

	/** Samsung's own network goes first by default; the platform name goes to the server. */
	@Test
	public void marketVariationPrioritiesAndPlatforms() {
		assertEquals("samsung,admob,mopub", MarketVariation.getDefaultAdPriority("admob,mopub", "FI", MarketVariation.MV_SAMSUNG_APPSTORE));
		assertEquals("admob,mopub", MarketVariation.getDefaultAdPriority("admob,mopub", "FI", MarketVariation.MV_AMAZON_APPSTORE));
		assertEquals("admob,mopub", MarketVariation.getDefaultAdPriority("admob,mopub", "FI", MarketVariation.MV_GOOGLE_PLAY));
		assertEquals("amazon", MarketVariation.derivePlatformName(MarketVariation.MV_AMAZON_APPSTORE));
		assertEquals("amazonsb", MarketVariation.derivePlatformName(MarketVariation.MV_AMAZON_STREAMING_BOX));
		assertEquals("samsung", MarketVariation.derivePlatformName(MarketVariation.MV_SAMSUNG_APPSTORE));
		assertEquals("android", MarketVariation.derivePlatformName(3));
	}

	/** Values are URL-encoded; the additional parameters go on as given. */
	@Test
	public void apiHelperEncodesValues() {
		assertEquals("http://127.0.0.1:1/api/startup_request?package_name=com.a&locale=pt+BR&version=3%2F1.0&platform=android"
				+ "&startCount=4&currentversionstartcount=2&segment=a b",
				ApiHelper.getStartUpRequestUrl("http://127.0.0.1:1/", "com.a", "pt BR", "3/1.0", "android", 4, 2, "&segment=a b"));
		assertEquals("http://127.0.0.1:1/api/promo_click?guid=com.b%26c&locale=FI&platform=amazon",
				ApiHelper.getPromoIncrementUrl("http://127.0.0.1:1/", "com.b&c", "FI", "amazon", ""));
	}
}
