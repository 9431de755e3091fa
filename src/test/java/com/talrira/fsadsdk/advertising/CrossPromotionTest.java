package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.CrossPromotionManager.CrossPromotionEvent;
import com.talrira.stubs.AdServerStub;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
	/** The HTML reward promotion of the stub's startup answer: placement 2, reshow 24 h, reward 100 */
	private static final String GUID = "com.talrira.example.racing";
	private static final long HOUR = 60 * 60 * 1000L;

	private AdServerStub mServer;
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdManager();
		TestSupport.setStatic(HtmlCrossPromotionDialog.class, "mPopupWindow", null);
		mServer = AdServerStub.start(0);
		mActivity = TestSupport.activity();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Job 8: the promotion shows on the event of its placement (after the first game), not on
	 * another; hiding the ads dismisses it; Yes opens its link, records the click, adds its reward
	 * and ignores it after.
	 */
	@Test
	public void htmlPromotionShowsAtItsPlacementAndYesRewards() throws Exception {
		AdManager adManager = started(mServer.getBaseAddress());
		WebView page = promotionPage();
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Install Example Racing"));
		CrossPromotionInterface android = (CrossPromotionInterface) shadowOf(page).getJavascriptInterface("Android");
		android.promoLoaded();
		adManager.onCrossPromotionEvent(CrossPromotionEvent.EVENT_RECORD_ACHIEVED);
		assertNull("not shown on load nor on another event", lastShown());
		assertNotNull(gameCompleted(adManager));
		assertEquals(View.VISIBLE, page.getVisibility());
		assertTrue(awaitRequest("POST /api/incr_promo_impressions").contains(GUID));
		PopupWindow popup = (PopupWindow) staticField("mPopupWindow");
		assertTrue(popup.isShowing());
		adManager.showAds();
		adManager.hideAds();
		TestSupport.waitUntil("the promotion dismissed", () -> !popup.isShowing());

		android.yesButton();
		assertTrue(awaitRequest("POST /api/incr_promo_clicks").contains(GUID));
		assertEquals("market://details?id=" + GUID, shadowOf(mActivity).getNextStartedActivity().getDataString());
		assertTrue(hasReward(adManager.getPendingInstallRewards(), GUID, 100));

		AdManager.setPrefValueString(mActivity, "PromotionLastShown_" + GUID, "1");
		adManager.onResume(mActivity);
		assertEquals("ignored after Yes", "1", gameCompleted(adManager));
	}

	/**
	 * Job 8: No keeps the promotion away for the run, Never for good; it shows again only after
	 * its reshow time (24 h).
	 */
	@Test
	public void htmlPromotionNoNeverAndReshowTime() throws Exception {
		AdManager adManager = started(mServer.getBaseAddress());
		assertNotNull(gameCompleted(adManager));
		page().noButton();
		String ago = showTimeAgo(25);
		adManager.onResume(mActivity);
		assertEquals("No holds for the run", ago, gameCompleted(adManager));

		String shown = gameCompleted(restarted());
		assertNotEquals("shown in the next run", ago, shown);
		page().noButton();
		assertEquals("not again within the reshow time", shown, gameCompleted(restarted()));

		ago = showTimeAgo(25);
		assertNotEquals(ago, gameCompleted(restarted()));
		page().neverButton();
		ago = showTimeAgo(25);
		assertEquals("never again", ago, gameCompleted(restarted()));
	}

	/** Job 8: a promotion loaded while no view has focus is not kept half built; the next load shows. */
	@Test
	public void htmlPromotionLoadedWithoutFocusIsNotKept() throws Exception {
		final AdManager adManager = new AdManager(mActivity, TestSupport.layout(mActivity), null, null)
				.withBaseServerAddress(mServer.getBaseAddress());
		View layout = mActivity.getCurrentFocus();
		shadowOf(mActivity).setCurrentFocus(null);
		adManager.manage();
		TestSupport.waitUntil("priorities", () -> adManager.mReceivedPriorities);
		assertNull(staticField("mPopupWindow"));
		shadowOf(mActivity).setCurrentFocus(layout);
		adManager.onResume(mActivity);
		assertNotNull(gameCompleted(adManager));
	}

	/**
	 * Job 9: a startup answer in the pre-HTML form (no jsonver) with a normal and a reward promotion.
	 * The native dialog shows the first; No passes it over; Yes on the reward one opens its link,
	 * reports the click and adds the reward, which then keeps the dialog away.
	 */
	@Test
	public void nativeDialogShowsAPreHtmlPromotionAndItsButtonsAct() throws Exception {
		final List<String> requests = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			byte[] body = exchange.getRequestURI().getPath().equals("/api/startup_request")
					? PRE_HTML_ANSWER.getBytes("UTF-8") : new byte[0];
			exchange.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			AdManager adManager = started("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			CrossPromotionDialog dialog = new CrossPromotionDialog(adManager, null);
			dialog.execute(0, 1);
			assertNotNull(find(ShadowDialog.getLatestDialog(), "Example Golf"));
			find(ShadowDialog.getLatestDialog(), "No").performClick();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			dialog.execute(0, 1);
			Dialog shown = ShadowDialog.getLatestDialog();
			assertNotNull(find(shown, "Example Chess"));
			find(shown, "Yes").performClick();
			assertFalse(shown.isShowing());
			assertEquals("market://details?id=com.talrira.example.chess",
					shadowOf(mActivity).getNextStartedActivity().getDataString());
			assertTrue(TestSupport.awaitRequest(() -> requests, "GET /api/promo_click").contains("guid=chess"));
			assertTrue(hasReward(adManager.getPendingInstallRewards(), "com.talrira.example.chess", 30));
			assertEquals("com.talrira.example.chess",
					mActivity.getSharedPreferences("ignored_appreleases", 0).getString("ignore", ""));

			dialog.execute(0, 1);
			assertSame(shown, ShadowDialog.getLatestDialog());
		} finally {
			server.stop(0);
		}
	}

	/** The reshow time: none before the first show, 0 h shows once, longer ones after that time. */
	@Test
	public void reshowTime() throws Exception {
		CrossPromotionManager manager = new CrossPromotionManager(new AdManager(mActivity));
		assertTrue(manager.checkIfReshowTimeHasPassed("a", 24));
		assertTrue(manager.checkIfReshowTimeHasPassed("a", 0));
		manager.savePromotionShowTime("a");
		assertFalse(manager.checkIfReshowTimeHasPassed("a", 0));
		assertFalse(manager.checkIfReshowTimeHasPassed("a", 24));
		assertTrue(manager.checkIfReshowTimeHasPassed("b", 24));
		long now = System.currentTimeMillis();
		AdManager.setPrefValueString(mActivity, "PromotionLastShown_a", String.valueOf(now - 25 * HOUR));
		assertTrue(manager.checkIfReshowTimeHasPassed("a", 24));
		assertFalse(manager.checkIfReshowTimeHasPassed("a", 26));
		assertFalse(manager.checkIfReshowTimeHasPassed("a", 0));
		AdManager.setPrefValueString(mActivity, "PromotionLastShown_a", String.valueOf(now - 599 * HOUR));
		assertFalse(manager.checkIfReshowTimeHasPassed("a", 600));
	}

	private static final String PRE_HTML_ANSWER = "{\"application\":{\"providers\":\"admob\",\"providers_int\":\"\","
			+ "\"providers_vid\":\"\",\"providers_vid_groups\":{},\"provider_settings\":{}},"
			+ "\"settings\":[{\"name\":\"eula_enabled\",\"value\":\"1\"}],\"promotions\":["
			+ promotion("golf", 1, "normal") + "," + promotion("chess", 2, "reward") + "]}";

	private static String promotion(String game, int position, String type) {
		String id = "com.talrira.example." + game;
		String title = "Example " + Character.toUpperCase(game.charAt(0)) + game.substring(1);
		return "{\"title\":\"" + title + "\",\"dialog_title\":\"New game\",\"description\":\"Play " + game
				+ "\",\"click_url\":\"market://details?id=" + id + "\",\"promotion_image\":\"\",\"guid\":\"" + game
				+ "\",\"identifier\":\"" + id + "\",\"image_data\":\"\",\"active\":true,\"position\":" + position
				+ ",\"start_count\":0,\"targetPackageName\":\"" + id + "\",\"reward\":30,\"type\":\"" + type + "\"}";
	}

	/** The view in the dialog that shows the text */
	private static TextView find(Dialog dialog, String text) {
		return find(dialog.getWindow().getDecorView(), text);
	}

	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private AdManager started(String baseAddress) {
		final AdManager adManager = new AdManager(mActivity, TestSupport.layout(mActivity), null, null)
				.withBaseServerAddress(baseAddress);
		adManager.manage();
		// the promotion is loaded before the priorities are applied
		TestSupport.waitUntil("priorities", () -> adManager.mReceivedPriorities);
		return adManager;
	}

	/** The app started anew: a new AdManager gets a new startup answer. */
	private AdManager restarted() throws Exception {
		TestSupport.resetAdManager();
		return started(mServer.getBaseAddress());
	}

	/** The WebView of the promotion that is loaded last */
	private static WebView promotionPage() throws Exception {
		return (WebView) staticField("mWebView");
	}

	private static Object staticField(String name) throws Exception {
		Field field = HtmlCrossPromotionDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** What the promotion page's JavaScript calls as Android */
	private static CrossPromotionInterface page() throws Exception {
		return (CrossPromotionInterface) shadowOf(promotionPage()).getJavascriptInterface("Android");
	}

	/** The app tells of a completed game; returns the promotion's last show time as stored. */
	private String gameCompleted(AdManager adManager) {
		adManager.onCrossPromotionEvent(CrossPromotionEvent.EVENT_GAME_COMPLETED);
		return lastShown();
	}

	/** Stores the promotion's last show time as hours ago. */
	private String showTimeAgo(int hours) {
		String time = String.valueOf(System.currentTimeMillis() - hours * HOUR);
		AdManager.setPrefValueString(mActivity, "PromotionLastShown_" + GUID, time);
		return time;
	}

	private String lastShown() {
		return AdManager.getPrefValueString(mActivity, "PromotionLastShown_" + GUID, null);
	}

	private String awaitRequest(String text) {
		return TestSupport.awaitRequest(() -> mServer.getRequests(), text);
	}

	private static boolean hasReward(List<Reward> rewards, String packageName, int amount) {
		for (Reward reward : rewards) {
			if (reward.PackageName().equals(packageName) && reward.Amount() == amount) {
				return true;
			}
		}
		return false;
	}
}
