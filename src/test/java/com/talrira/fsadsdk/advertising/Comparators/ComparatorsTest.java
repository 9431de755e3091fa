/*
 * Each test builds a comparator from a priority string, sorts providers that the test makes
 * directly, and compares the names that come out. Names are read by reflection, so one helper
 * serves banner, interstitial and video providers alike. The strings mix plain names, "name=n"
 * entries and names with no matching provider, to show which of these the sort heeds.
 */
package com.talrira.fsadsdk.advertising.Comparators;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.AdProviderAdmob;
import com.talrira.fsadsdk.advertising.providers.AdProviderFacebook;
import com.talrira.fsadsdk.advertising.providers.AdProviderMoPub;
import com.talrira.fsadsdk.advertising.providers.AdProviderMillenial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderAdMobInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderFacebookInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderMoPubInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.fsadsdk.advertising.video.providers.AdColonyVideoAds;
import com.talrira.fsadsdk.advertising.video.providers.UnityVideoAds;
import com.talrira.fsadsdk.advertising.video.providers.VideoAdProvider;
import com.talrira.fsadsdk.advertising.video.providers.VungleVideoAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The priority rules of the three comparators: an earlier place in the list sorts first, "name=x"
 * counts as "name", and a provider the list doesn't name is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class ComparatorsTest {

	private static List<String> names(List<?> providers) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object provider : providers) {
			// A provider class without a public getName would throw here and fail the test.
			names.add((String) provider.getClass().getMethod("getName").invoke(provider));
		}
		return names;
	}

	@Test
	public void bannerPriorities() throws Exception {
		List<AdProvider> providers = Arrays.asList(new AdProviderAdmob("a"), new AdProviderMillenial("1"),
				new AdProviderFacebook("f"), new AdProviderMoPub("m", "t"));
		// From "mopub=2,facebook,talrira,admob=1", mopub has place 0, facebook 1 and admob 3, so
		// the =2 and =1 don't reorder them. Millenial isn't named and is dropped, and talrira,
		// with no provider, adds nothing.
		assertEquals(Arrays.asList("mopub", "facebook", "admob"),
				names(new AdProviderComparator("mopub=2,facebook,talrira,admob=1").sort(providers)));
	}

	@Test
	public void interstitialPriorities() throws Exception {
		List<InterstitialProvider> providers = Arrays.asList(new AdProviderAdMobInterstitial("a"),
				new AdProviderFacebookInterstitial("f", null), new AdProviderMoPubInterstitial("m", "t"));
		// facebookInt sorts first despite its =3, the MoPub interstitial isn't named and is left
		// out, and chartboostInt matches nothing.
		assertEquals(Arrays.asList("facebookInt", "admobInt"),
				names(new InterstitialProviderComparator("facebookInt=3,chartboostInt,admobInt").sort(providers)));
	}

	@Test
	public void videoPriorities() throws Exception {
		// The video providers are built with an Activity, so this test needs one.
		Activity activity = TestSupport.activity();
		ArrayList<VideoAdProvider> providers = new ArrayList<VideoAdProvider>(Arrays.asList(new UnityVideoAds(activity, "u"),
				new AdColonyVideoAds(activity, "o", "a", "z"), new VungleVideoAds(activity, "v")));
		// AdColony is left out because the list doesn't name it, and nativexVid's =1 neither moves
		// it nor adds a provider.
		assertEquals(Arrays.asList("vungleVid", "unityadsVid"),
				names(new VideoAdProviderComparator("vungleVid,nativexVid=1,unityadsVid=2").sort(providers)));
	}
}
