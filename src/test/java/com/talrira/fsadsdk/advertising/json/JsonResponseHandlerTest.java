/*
 * Feeds JsonResponseHandler startup answers written with single quotes, which parse() turns into
 * JSON, and checks the IResultContainer it returns. The jsonver field selects the form. Version 3
 * reads each key of a settings object as a setting and reads promotions as HTML. Version 2, or a
 * missing version, reads name/value settings and title/image promotions. APPLICATION is the shared
 * application block, and htmlPromotion builds one version-3 promotion whose guid and position the
 * tests vary.
 */
package com.talrira.fsadsdk.advertising.json;

import static org.junit.Assert.*;

import com.talrira.fsadsdk.advertising.json.CrossPromotionCollection.CrossPromotion;
import com.talrira.fsadsdk.advertising.json.CrossPromotionCollection.PromotionType;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The startup answer in its jsonver forms, as AdManager hands it to JsonResponseHandler. */
@RunWith(RobolectricTestRunner.class)
public class JsonResponseHandlerTest {
	/**
	 * Shared by every case. The video groups skip group_3, so reading stops after group_2. admob
	 * sets showLimit 5, mopub has an empty object and smaato is absent, which gives the limits
	 * checked in the application test.
	 */
	private static final String APPLICATION = "'application':{'providers':'mopub,admob','providers_int':'admobInt',"
			+ "'providers_vid':'vungleVid','providers_vid_groups':{'group_1':'a','group_2':'b','group_4':'d'},"
			+ "'provider_settings':{'admob':{'showLimit':5},'mopub':{}}}";

	/** jsonver 3: each key of a settings object is a setting; promotions are HTML, sorted by position */
	@Test
	public void jsonver3ReadsKeyedSettingsAndHtmlPromotions() {
		// Two settings objects holding the keys a, b and c give three settings in all.
		IResultContainer result = parse("{'jsonver':3," + APPLICATION + ",'settings':[{'a':'1','b':'2'},{'c':'3'}],"
				+ "'promotions':[" + htmlPromotion("late", 2) + "," + htmlPromotion("early", 1) + "]}");
		assertEquals(3, result.getSettings().getSettings().size());
		// The key was written 'b' and is found as 'B', so the lookup does not depend on case.
		assertEquals("2", result.getSettings().getSettingByName("B").getValue());
		List<CrossPromotion> promotions = result.getPromotions().getCrossPromotions();
		// 'late' is listed first with position 2 and 'early' second with position 1; sorting by
		// position puts early first.
		assertEquals(Arrays.asList("early", "late"), Arrays.asList(promotions.get(0).getGuid(), promotions.get(1).getGuid()));
		CrossPromotion promotion = promotions.get(0);
		assertEquals("<p>early</p>", promotion.getHtmlString());
		assertEquals("market://details?id=early", promotion.getClickUrl());
		assertEquals("pkg.early", promotion.getTargetPackageName());
		// These four values follow from htmlPromotion's promo_placement 2, reshow 24, reward 100
		// and type 'reward'.
		assertEquals(2, promotion.getPromotionPlacement());
		assertEquals(24, promotion.getReshowTime());
		assertEquals(100, promotion.getRewardAmount());
		assertEquals(PromotionType.REWARD, promotion.getPromotionType());
	}

	/** jsonver 2, and none (1): settings are name/value pairs; promotions have the title/image form */
	@Test
	public void olderVersionsReadNamedSettingsAndTitledPromotions() {
		// The empty string leaves the jsonver key out altogether.
		for (String version : new String[] { "'jsonver':2,", "" }) {
			IResultContainer result = parse("{" + version + APPLICATION + ",'settings':[{'name':'eula_enabled','value':'1'},"
					+ "{'name':'b','value':'2'}],'promotions':[{'title':'Golf','dialog_title':'New','description':'Play',"
					+ "'click_url':'market://golf','promotion_image':'http://i/golf.png','guid':'g1','identifier':'pkg.golf',"
					+ "'image_data':'','active':true,'position':1,'start_count':2,'targetPackageName':'pkg.golf','type':'normal'}]}");
			assertEquals(2, result.getSettings().getSettings().size());
			assertEquals("1", result.getSettings().getSettingByName("eula_enabled").getValue());
			CrossPromotion promotion = result.getPromotions().getCrossPromotions().get(0);
			assertEquals("Golf", promotion.getTitle());
			assertEquals("New", promotion.getDialogTitle());
			assertEquals("http://i/golf.png", promotion.getImage());
			assertEquals("pkg.golf", promotion.getIdentifier());
			assertTrue(promotion.isActive());
			assertEquals(2, promotion.getStartCount());
			// This promotion has no reward key, so the amount is 0, and no html key, so the HTML
			// string is null.
			assertEquals(0, promotion.getRewardAmount());
			assertNull(promotion.getHtmlString());
			assertEquals(PromotionType.NORMAL, promotion.getPromotionType());
		}
	}

	/** A setting without a name (no jsonver) and a promotion of an unknown type are passed over */
	@Test
	public void namelessSettingAndUnknownPromotionTypeAreSkipped() {
		IResultContainer result = parse("{" + APPLICATION + ",'settings':[{'value':'1'},{'name':'b','value':'2'}],'promotions':[]}");
		assertEquals("2", result.getSettings().getSettingByName("b").getValue());
		// A name that is not present gives an empty value, not null.
		assertEquals("", result.getSettings().getSettingByName("c").getValue());
		// The first promotion's type becomes 'video', which the checks below show is not a known
		// type, so only early is kept.
		result = parse("{'jsonver':3," + APPLICATION + ",'settings':[],'promotions':["
				+ htmlPromotion("new", 1).replace("'reward'}", "'video'}") + "," + htmlPromotion("early", 2) + "]}");
		List<CrossPromotion> promotions = result.getPromotions().getCrossPromotions();
		assertEquals(1, promotions.size());
		assertEquals("early", promotions.get(0).getGuid());
	}

	/** The application part: priorities, video groups up to the first gap, show limits or -1 */
	@Test
	public void applicationInfoReadsPrioritiesGroupsAndShowLimits() {
		ApplicationInfo info = parse("{'jsonver':3," + APPLICATION + ",'settings':[],'promotions':[]}").getApplicationInfo();
		assertEquals("mopub,admob", info.getBannerPriorityList());
		assertEquals("admobInt", info.getInterstitialPriorityList());
		assertEquals("vungleVid", info.getVideoPriorityList());
		assertEquals(Arrays.asList("a", "b"), info.getVideoGroupPriorities());
		assertEquals(5, info.getProviderShowLimit("admob"));
		assertEquals(-1, info.getProviderShowLimit("mopub"));
		assertEquals(-1, info.getProviderShowLimit("smaato"));
	}

	private static IResultContainer parse(String json) {
		// Every single quote becomes a double quote, so the test JSON cannot contain a literal
		// apostrophe.
		return new JsonResponseHandler(json.replace('\'', '"')).getResultContainer();
	}

	private static String htmlPromotion(String guid, int position) {
		return "{'guid':'" + guid + "','position':" + position + ",'start_count':0,'targetPackageName':'pkg." + guid
				+ "','html':'<p>" + guid + "</p>','click_url':'market://details?id=" + guid
				+ "','promo_placement':2,'reshow':24,'reward':100,'type':'reward'}";
	}
}
