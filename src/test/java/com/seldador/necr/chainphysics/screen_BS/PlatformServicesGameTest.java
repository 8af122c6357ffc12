/*
 * Runs the game with hand-written doubles of the ads controller and the play games service, whose
 * answers the tests set through plain fields and whose requests Games records as strings. The
 * harness and both doubles are static and shared, so reset restores every flag and clears the
 * recorded calls before each test. The tests cover the rank row, the support ad and its daily
 * limit, the rewarded continue after game over, and the conditions under which the overlay offers
 * that continue.
 */
package com.seldador.necr.chainphysics.screen_BS;

import static com.seldador.necr.chainphysics.GameHarness.field;
import static com.seldador.necr.chainphysics.GameHarness.findButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.seldador.necr.chainphysics.AdsController;
import com.seldador.necr.chainphysics.GameHarness;
import com.seldador.necr.chainphysics.Necr;
import com.seldador.necr.chainphysics.ads.RewardedContinueCallback;
import com.seldador.necr.chainphysics.game.ScoreManager;
import com.seldador.necr.chainphysics.game.ShotManager;
import com.seldador.necr.chainphysics.i18n.TextManager;
import com.seldador.necr.chainphysics.platform.PlayGamesService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The game with test doubles of the ads controller and the play games service. */
public class PlatformServicesGameTest {

    /**
     * Answers come from three flags; only sign-in, score submission and leaderboard requests are
     * recorded, so calls keeps the order in which the game asked for them.
     */
    static final class Games implements PlayGamesService {
        boolean internet = true, play = true, signedIn;
        final List<String> calls = new ArrayList<>();
        @Override public void signInSilently() {}
        @Override public void signInInteractive() { calls.add("sign in"); }
        @Override public void signOut() {}
        @Override public boolean isSignedIn() { return signedIn; }
        @Override public void submitScore(long score) { calls.add("score " + score); }
        @Override public void showLeaderboard() { calls.add("leaderboard"); }
        @Override public boolean isInternetAvailable() { return internet; }
        @Override public boolean isGooglePlayAvailable() { return play; }
    }

    /**
     * showRewardedContinue only stores the callback, so a test decides when the reward arrives,
     * while the support ad runs onReward at once; the daily continue count is 1 or 0 following the
     * today flag.
     */
    static final class Ads implements AdsController {
        boolean ready = true, today = true, supportToday = true;
        RewardedContinueCallback continueCallback;
        @Override public void showRewardedContinue(RewardedContinueCallback callback) { continueCallback = callback; }
        @Override public boolean canShowRewardedToday() { return today; }
        @Override public boolean isRewardedReady() { return ready; }
        @Override public int getContinueDailyLeft() { return today ? 1 : 0; }
        @Override public boolean isSupportRewardedReady() { return ready; }
        @Override public void showSupportRewarded(Runnable onReward, Runnable onFailed) { onReward.run(); }
        @Override public boolean canShowSupportToday() { return supportToday; }
    }

    private static final Games games = new Games();
    private static final Ads ads = new Ads();
    private static GameHarness h;
    private static Necr game;

    @BeforeClass
    public static void start() throws Exception {
        h = GameHarness.start(ads, games);
        game = h.game;
        h.showAndWait(MenuScreen.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        h.stop();
    }

    @Before
    public void reset() {
        // Signed out with internet and play available, the default the rank test builds on.
        games.internet = games.play = true;
        games.signedIn = false;
        games.calls.clear();
        ads.ready = ads.today = ads.supportToday = true;
        ads.continueCallback = null;
    }

    @Test
    public void rankFollowsThePlayGamesService() throws Exception {
        MenuScreen menu = (MenuScreen) h.show(ScreenId.MENU);
        InfoToast toast = field(menu, "infoToast");

        // Without internet the rank row shows the no-connection text and records no call.
        games.internet = false;
        h.tap(field(menu, "rankBounds"));
        assertEquals(TextManager.get("info.no_connection"), field(toast, "text"));

        games.internet = true;
        // Signed out, the first tap asks for an interactive sign-in; once signedIn is set the
        // second opens the leaderboard, so the list holds exactly those two calls in that order.
        h.tap(field(menu, "rankBounds"));
        games.signedIn = true;
        h.tap(field(menu, "rankBounds"));
        assertEquals(List.of("sign in", "leaderboard"), games.calls);
    }

    @Test
    public void supportAdThanksAndCountsARitualUntilTheDayIsUsed() throws Exception {
        h.run(() -> {
            // Three sessions unlock the support rows before the menu is built.
            for (int i = 0; i < 3; i++) SupportGate.onSessionStarted();
        });
        MenuScreen menu = (MenuScreen) h.show(ScreenId.MENU);
        InfoToast toast = field(menu, "infoToast");
        int rituals = h.call(SupportGate::getRitualsCount);

        h.tap(field(menu, "supportAdBounds"));
        assertEquals(rituals + 1, (int) h.call(SupportGate::getRitualsCount));
        assertEquals(TextManager.get("support.thanks"), field(toast, "text"));

        // With the day's support ad used, the tap shows the cooldown text and the ritual count
        // stays one above its start.
        ads.supportToday = false;
        h.tap(field(menu, "supportAdBounds"));
        assertEquals(rituals + 1, (int) h.call(SupportGate::getRitualsCount));
        assertEquals(TextManager.get("support.cooldown"), field(toast, "text"));
    }

    @Test
    public void rewardedContinueResumesWithThreeShotsKeepingWaveAndScore() throws Exception {
        GameScreen screen = (GameScreen) h.show(ScreenId.GAME);
        ScoreManager score = field(screen, "scoreManager");
        ShotManager shots = field(screen, "shotManager");
        h.run(() -> GameHarness.kill(screen, 1));
        h.waitFor("the kill to count", () -> score.getScore() > 0);
        int scoreBefore = score.getScore();
        // A run long enough to earn the offer.
        h.run(() -> {
            // Play time is set directly rather than waited for.
            GameHarness.setField(screen, "sessionTime", 60f);
            while (shots.hasShots()) shots.consumeShot();
        });
        h.waitFor("the game over overlay", () -> field(screen, "gameOverOverlay") != null);
        GameOverOverlay overlay = field(screen, "gameOverOverlay");

        h.tapButton(field(overlay, "stage"), TextManager.get("gameover.reward"));
        // Tapping the reward button only hands over the callback; nothing is granted yet.
        assertNotNull(ads.continueCallback);
        // The grant is delivered the way the ads layer would report a finished ad.
        h.run(() -> game.onRewardedShotsGranted(3));

        // The grant closes the overlay, unpauses the game and sets shots to exactly three, while
        // the wave, the score and the screen object stay as before.
        assertNull(field(screen, "gameOverOverlay"));
        assertFalse(field(screen, "paused"));
        assertEquals(3, shots.getShots());
        assertEquals(1, (int) field(screen, "waveActive"));
        assertEquals(scoreBefore, score.getScore());
        assertTrue(game.getScreen() == screen);
    }

    /**
     * Builds a throwaway overlay with the given stats and controller, looks for the reward button,
     * then disposes the overlay so no stage is left behind.
     */
    private boolean continueOffered(GameStats stats, AdsController controller) throws Exception {
        return h.call(() -> {
            GameOverOverlay overlay = new GameOverOverlay(game, game.getBatch(), controller, stats,
                    new GameOverOverlay.Listener() {
                        @Override public void onRetry() {}
                        @Override public void onMenu() {}
                    });
            Stage stage = field(overlay, "stage");
            boolean offered = findButton(stage.getRoot(), TextManager.get("gameover.reward")) != null;
            overlay.dispose();
            return offered;
        });
    }

    @Test
    public void continueIsOfferedForProgressWithAReadyAdLeftToday() throws Exception {
        // The offer needs the second argument at 5 or more or the last at 50 or more: 4 with 49
        // gets none, while 5 with 10 and 1 with 50 each get one.
        assertFalse(continueOffered(new GameStats(0, 4, 1, 3, 49f), ads));
        assertTrue(continueOffered(new GameStats(0, 5, 1, 3, 10f), ads));
        assertTrue(continueOffered(new GameStats(0, 1, 1, 3, 50f), ads));
        // Even with enough progress, a null controller, an ad that is not ready or no continue
        // left today each keep the button away.
        assertFalse(continueOffered(new GameStats(0, 5, 1, 3, 50f), null));
        ads.ready = false;
        assertFalse(continueOffered(new GameStats(0, 5, 1, 3, 50f), ads));
        ads.ready = true;
        ads.today = false;
        assertFalse(continueOffered(new GameStats(0, 5, 1, 3, 50f), ads));
    }
}
