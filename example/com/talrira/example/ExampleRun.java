package com.talrira.example;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrira.stubs.AccountServerStub;
import com.talrira.stubs.AdServerStub;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs ExampleActivity under Robolectric against both stub servers and prints what the SDK's
 * listeners heard and what each server received. A run, not a test: it fails only if nothing
 * reached the servers.
 *   mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		AdServerStub adServer = AdServerStub.start(0);
		AccountServerStub accountServer = AccountServerStub.start(0);
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
				.putExtra(ExampleActivity.EXTRA_AD_SERVER, adServer.getBaseAddress())
				.putExtra(ExampleActivity.EXTRA_ACCOUNT_SERVER, accountServer.getBaseAddress());
			// setup() step by step: Robolectric's getCurrentFocus answers only what it is told, and the
			// SDK places its popups over the focused view
			ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).create();
			shadowOf(controller.get()).setCurrentFocus(controller.get().getWindow().getDecorView().findFocus());
			controller.start().postCreate(null).resume().visible();
			runFor(5000);

			// the user asks for a video
			controller.get().mVideoButton.performClick();
			runFor(1000);

			// the user leaves the app and comes back
			controller.pause();
			runFor(500);
			controller.resume();
			runFor(2000);

			print("Listener calls", controller.get().mHeard);
			print("Ad server requests", adServer.getRequests());
			print("Account server requests", accountServer.getRequests());
			assertFalse("nothing reached the ad server", adServer.getRequests().isEmpty());
			assertFalse("nothing reached the account server", accountServer.getRequests().isEmpty());
		} finally {
			adServer.stop();
			accountServer.stop();
		}
	}

	/**
	 * Runs the main looper while the SDK's threads work, moving the clock on for its delayed messages.
	 */
	private static void runFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void print(String title, List<String> lines) {
		System.out.println("==== " + title + " (" + lines.size() + ")");
		for (String line : lines) {
			System.out.println("  " + line);
		}
	}
}
