/*
 * Starts the launcher activity under Robolectric and checks that it hides the system bars,
 * installs the analytics service, becomes Gdx.app, and gives the game its Android ads, games
 * sign-in, vibration, link and review services. It then checks that the ads controller has loaded
 * a continue ad and reports rewards to the game itself, and that a continue uses one of the day's
 * ads once the posted runnables run.
 */
package com.seldador.necr.chainphysics.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.badlogic.gdx.Gdx;
import com.seldador.necr.chainphysics.Necr;
import com.seldador.necr.chainphysics.ads.RewardedContinueCallback;
import com.seldador.necr.chainphysics.analytics.Analytics;
import com.seldador.necr.chainphysics.android.analytics.FirebaseAnalyticsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void startHandsTheGameItsAndroidServices() throws Exception {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).create().resume().get();
        // Idling the main looper lets the ad load and other posted setup finish before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();

        WindowInsetsController bars = launcher.getWindow().getInsetsController();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
        // Zero means neither status bars nor navigation bars are requested visible.
        assertEquals(0, bars.getRequestedVisibleTypes()
                & (WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()));

        assertTrue(Analytics.get() instanceof FirebaseAnalyticsService);
        assertSame(launcher, Gdx.app);
        Necr game = (Necr) launcher.getApplicationListener();
        assertTrue(game.getAdsController() instanceof AndroidAdsController);
        assertTrue(game.playGames instanceof AndroidPlayGamesService);
        assertTrue(game.vibration instanceof AndroidVibration);
        assertTrue(game.getExternalLinks() instanceof AndroidExternalLinks);
        assertTrue(game.getReviewController() instanceof AndroidReviewController);

        // Mobile Ads is running: the continue ad has loaded, and its reward is handed to this game.
        AndroidAdsController ads = (AndroidAdsController) game.getAdsController();
        assertTrue(ads.isRewardedReady());
        // The listener field is private, so it is read by reflection to check that it is the game
        // object.
        Field listener = AndroidAdsController.class.getDeclaredField("rewardListener");
        listener.setAccessible(true);
        assertSame(game, listener.get(ads));

        ads.showRewardedContinue(new RewardedContinueCallback() {
            @Override public void onAdStarted() {}
            @Override public void onAdCanceled() {}
            @Override public void onAdFailed() {}
        });
        // Showing the ad posts two runnables for the game thread; no render loop runs here, so the
        // test runs them by hand.
        assertEquals(2, launcher.getRunnables().size);
        for (Runnable r : launcher.getRunnables()) r.run();
        assertEquals(1, ads.getContinueDailyLeft());
    }
}
