package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.stubs.AdServerStub;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {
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

	/**
	 * Job 10: the startup settings' install reward (50 for com.talrira.example.puzzle) is listed as
	 * pending; when the app has given it for the installed package and marked it done, it is no
	 * longer pending, in this run nor the next.
	 */
	@Test
	public void pendingInstallRewardsListedAndUpdated() throws Exception {
		AdManager adManager = started();
		List<Reward> pending = adManager.getPendingInstallRewards();
		assertEquals(1, pending.size());
		assertEquals("com.talrira.example.puzzle", pending.get(0).PackageName());
		assertEquals(50, pending.get(0).Amount());

		PackageInfo puzzle = new PackageInfo();
		puzzle.packageName = "com.talrira.example.puzzle";
		shadowOf(mActivity.getPackageManager()).installPackage(puzzle);
		pending.get(0).markAsDone();
		adManager.updateRewardsStatus(pending);
		assertTrue(adManager.getPendingInstallRewards().isEmpty());
		adManager.onResume(mActivity);
		assertTrue(adManager.getPendingInstallRewards().isEmpty());
		TestSupport.resetAdManager();
		assertTrue(started().getPendingInstallRewards().isEmpty());
		// the next start's settings replace the server's settings only, not the stored rewards
		assertEquals(Reward.DONE, Reward.getPendingInstallReward(mActivity, "com.talrira.example.puzzle").getStatus());
	}

	/**
	 * Reward storage: one reward per package (the first amount stays), a status update reaches only
	 * saved rewards, done ones are no longer pending but still block a new reward for the package.
	 */
	@Test
	public void rewardsAreStoredOncePerPackageAndUpdatedByPackage() throws Exception {
		Reward.addPendingReward("a", 10, mActivity);
		Reward.addPendingReward("b", 20, mActivity);
		Reward.addPendingReward("a", 30, mActivity);
		List<Reward> pending = Reward.getPendingInstallRewards(mActivity);
		assertEquals(2, pending.size());
		assertEquals(10, Reward.getPendingInstallReward(mActivity, "a").Amount());

		Reward doneA = new Reward("a", 10, Reward.DONE);
		Reward.updateRewardsStatus(Arrays.asList(doneA, new Reward("c", 5, Reward.DONE)), mActivity);
		pending = Reward.getPendingInstallRewards(mActivity);
		assertEquals(1, pending.size());
		assertEquals("b", pending.get(0).PackageName());
		assertEquals(20, pending.get(0).Amount());
		assertEquals(Reward.DONE, Reward.getPendingInstallReward(mActivity, "a").getStatus());
		assertNull(Reward.getPendingInstallReward(mActivity, "c"));
		Reward.addPendingReward("a", 10, mActivity);
		assertEquals(1, Reward.getPendingInstallRewards(mActivity).size());
	}

	private AdManager started() {
		final AdManager adManager = new AdManager(mActivity, TestSupport.layout(mActivity), null, null)
				.withBaseServerAddress(mServer.getBaseAddress());
		adManager.manage();
		// the pending rewards are updated before the priorities are applied
		TestSupport.waitUntil("priorities", () -> adManager.mReceivedPriorities);
		return adManager;
	}
}
