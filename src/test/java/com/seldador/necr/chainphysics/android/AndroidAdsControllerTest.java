/*
 * Checks the Android rewarded-ad controller under Robolectric against a launcher activity, using a
 * RewardedAd whose next load or show can be made to fail or give no reward. Callback events and
 * granted shots are collected in fields. settle drives both the main looper and the runnables the
 * controller posted to the game thread, and tests call it between steps. The tests expect three
 * shots per continue, two continues and one support ad per day, and a reload after each use or
 * failed load.
 */
package com.seldador.necr.chainphysics.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.seldador.necr.chainphysics.ads.RewardedContinueCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidAdsControllerTest {

    private AndroidLauncher launcher;
    private AndroidAdsController ads;
    private final List<String> events = new ArrayList<>();
    /**
     * Total of the reward amounts the controller hands to the listener set in setUp.
     */
    private int grantedShots;

    private final RewardedContinueCallback callback = new RewardedContinueCallback() {
        @Override public void onAdStarted() { events.add("started"); }
        @Override public void onAdCanceled() { events.add("canceled"); }
        @Override public void onAdFailed() { events.add("failed"); }
    };

    @Before
    public void setUp() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        ads = new AndroidAdsController(launcher);
        ads.setRewardListener(amount -> grantedShots += amount);
        // Lets the first rewarded ad load before each test starts.
        settle();
    }

    /** Runs the main looper, then what the controller posted to the game thread. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The queue is copied and then cleared, so runnables posted while these run wait for the
        // next settle.
        Array<Runnable> posted = new Array<>(launcher.getRunnables());
        launcher.getRunnables().clear();
        for (Runnable r : posted) r.run();
    }

    @Test
    public void continueEarnsThreeShotsCountsTheDayAndLoadsTheNextAd() {
        assertTrue(ads.isRewardedReady());

        ads.showRewardedContinue(callback);
        settle();

        assertEquals(List.of("started"), events);
        assertEquals(3, grantedShots);
        // One continue used out of the day's two leaves one.
        assertEquals(1, ads.getContinueDailyLeft());
        assertTrue(ads.isRewardedReady());
    }

    @Test
    public void continueReportsCancelAndFailure() {
        // This show ends without a reward, which is reported as canceled; the second show fails
        // outright. Neither uses up a continue for the day.
        RewardedAd.noRewardOnNextShow();
        ads.showRewardedContinue(callback);
        settle();
        RewardedAd.failNextShow();
        ads.showRewardedContinue(callback);
        settle();

        assertEquals(List.of("started", "canceled", "failed"), events);
        assertEquals(0, grantedShots);
        assertEquals(2, ads.getContinueDailyLeft());
    }

    @Test
    public void aFailedLoadIsTriedAgainWhenTheGameAsks() {
        RewardedAd.failNextLoad();
        AndroidAdsController failed = new AndroidAdsController(launcher);
        // The controller's first load fails, and settle delivers that failure.
        settle();

        assertFalse(failed.isRewardedReady());
        assertTrue(failed.isSupportRewardedReady());
        // Asking for a continue with no ad ready reports failure, and the ad is ready again after
        // the next settle.
        failed.showRewardedContinue(callback);
        settle();
        assertEquals(List.of("failed"), events);
        assertTrue(failed.isRewardedReady());

        RewardedAd.failNextShow();
        RewardedAd.failNextLoad();
        // The support ad's show fails and its reload fails too, so it is not ready after one
        // settle; only after a second settle is it ready again.
        failed.showSupportRewarded(null, null);
        settle();
        assertFalse(failed.isSupportRewardedReady());
        settle();
        assertTrue(failed.isSupportRewardedReady());
    }

    @Test
    public void twoRewardsUseUpTheDay() {
        ads.showRewardedContinue(callback);
        settle();
        ads.showRewardedContinue(callback);
        settle();

        // After two rewards the day's limit blocks both checks, and a third request reports
        // failure without starting an ad.
        assertFalse(ads.canShowRewardedToday());
        assertFalse(ads.isRewardedReady());
        assertEquals(0, ads.getContinueDailyLeft());
        ads.showRewardedContinue(callback);
        settle();
        assertEquals(List.of("started", "started", "failed"), events);
    }

    @Test
    public void supportAdCompletesOnceADay() {
        ads.showSupportRewarded(() -> events.add("completed"), () -> events.add("support failed"));
        settle();
        assertFalse(ads.canShowSupportToday());
        ads.showSupportRewarded(() -> events.add("completed"), () -> events.add("support failed"));
        settle();

        // The second request is refused because the day's support ad is used, and it runs its
        // failure action instead.
        assertEquals(List.of("completed", "support failed"), events);
    }

    @Test
    public void failedSupportAdRunsOnFailed() {
        RewardedAd.failNextShow();
        ads.showSupportRewarded(() -> events.add("completed"), () -> events.add("support failed"));
        settle();

        assertEquals(List.of("support failed"), events);
        // A failed show does not use up the day's support ad.
        assertTrue(ads.canShowSupportToday());
    }

    @Test
    public void limitCountResetsOnANewDay() {
        // A stored date long past with a count of 2: a new limit manager must read the count for
        // today as 0 and allow a show.
        launcher.getSharedPreferences("rewarded_prefs", Context.MODE_PRIVATE).edit()
                .putString("date", "2000-01-01").putInt("count", 2).commit();

        RewardedLimitManager limit = new RewardedLimitManager(launcher);

        assertEquals(0, limit.getRewardedCountToday());
        assertTrue(limit.canShow());
    }
}
