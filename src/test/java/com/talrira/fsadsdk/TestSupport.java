package com.talrira.fsadsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * What the tests share: an app Activity with a banner layout, waiting on the SDK's threads while
 * the main looper runs, and putting AdManager's process-wide state back to a fresh start.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** An Activity as an app has it, with the RelativeLayout the banners go into. */
	public static Activity activity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout layout = new RelativeLayout(activity);
		activity.setContentView(layout);
		// the SDK sizes its popups after the focused view
		shadowOf(activity).setCurrentFocus(layout);
		return activity;
	}

	/** The activity's banner layout, made by activity(). */
	public static RelativeLayout layout(Activity activity) {
		return (RelativeLayout) activity.getCurrentFocus();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("Timed out waiting until " + what);
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the SDK's threads and the main looper run for a while with nothing to wait for. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Moves the clock that the SDK's delayed messages run on. */
	public static void advanceClock(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Waits until a stub server has received a request that contains the text. */
	public static String awaitRequest(final Callable<List<String>> requests, final String text) {
		final String[] found = new String[1];
		waitUntil("a request with " + text, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (String request : requests.call()) {
					if (request.contains(text)) {
						found[0] = request;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** AdManager keeps its state machine in statics, as one per app process: a test starts it anew. */
	public static void resetAdManager() throws Exception {
		setStatic(AdManager.class, "mAdManagerState", AdManager.AdManagerState.NOT_INITIALIZED);
		setStatic(AdManager.class, "mHandler", null);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static Object getField(Object target, String name) throws Exception {
		Class<?> type = target.getClass();
		while (type != null) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
		throw new NoSuchFieldException(name);
	}
}
