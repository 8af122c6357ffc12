/*
 * Drives the whole game through one GameHarness started with no ads controller and no play games
 * service, stepping from the intro through the menu, settings, a game run, game over and screen
 * transitions. The harness and its Necr instance are static and shared by every test in the class,
 * so screens, preferences and support gate counters carry over from one test to the next; each
 * test therefore opens the screen it needs with show and reads private state through field. State
 * changes are wrapped in h.run or h.call, input goes through tap or tapButton, and anything that
 * needs later frames is awaited with waitFor or showAndWait.
 */
package com.seldador.necr.chainphysics.screen_BS;

import static com.seldador.necr.chainphysics.GameHarness.field;
import static com.seldador.necr.chainphysics.GameHarness.kill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.seldador.necr.chainphysics.GameHarness;
import com.seldador.necr.chainphysics.Necr;
import com.seldador.necr.chainphysics.OBJ.GameObject;
import com.seldador.necr.chainphysics.OBJ.Yadro;
import com.seldador.necr.chainphysics.game.ScoreManager;
import com.seldador.necr.chainphysics.game.ShotManager;
import com.seldador.necr.chainphysics.i18n.TextManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

/** The game as the desktop start runs it: no ads, review, links or play games service. */
public class GameFlowTest {

    /**
     * Shared by all tests; created once in start and stopped in stop.
     */
    private static GameHarness h;
    private static Necr game;

    @BeforeClass
    public static void start() throws Exception {
        // Null for both arguments builds the game without ads or play games, which the support,
        // rate and game-over tests below depend on; waiting for the menu means the intro has
        // finished loading before any test runs.
        h = GameHarness.start(null, null);
        game = h.game;
        h.showAndWait(MenuScreen.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        h.stop();
    }

    private static Preferences prefs() {
        // The same preferences file the game writes, so the asserts compare against what was
        // actually saved.
        return Gdx.app.getPreferences("NEC");
    }

    @Test
    public void introLoadsEverythingFillsTheBarAndFadesToTheMenu() throws Exception {
        assertNotNull(game.atlas.findRegion("Win"));
        assertNotNull(game.fonts.big);
        assertNotNull(game.soundShot);
        assertNotNull(game.musicBackground);
        // sound_on falls back to true when unset, so the flag must equal whatever is saved or that
        // default.
        assertEquals(prefs().getBoolean("sound_on", true), game.soundOn);
        assertEquals("START", TextManager.get("menu.start"));

        // Showing the intro again restarts its loading, so the bar is seen part-filled (above 0.25
        // but below 1) and is exactly 1 once the menu has replaced it.
        IntroScreen intro = (IntroScreen) h.show(ScreenId.INTRO);
        h.waitFor("the bar to fill", () -> (float) field(intro, "loadProgress") > 0.25f);
        assertTrue((float) field(intro, "loadProgress") < 1f);
        h.showAndWait(MenuScreen.class);
        assertEquals(1f, (float) field(intro, "loadProgress"), 0f);
    }

    @Test
    public void menuStartOpensTheGameAndSettingsTheSettings() throws Exception {
        MenuScreen menu = (MenuScreen) h.show(ScreenId.MENU);
        // Taps land inside the screen's own hit rectangles, read from its private fields.
        h.tap(field(menu, "startBounds"));
        h.showAndWait(GameScreen.class);

        menu = (MenuScreen) h.show(ScreenId.MENU);
        h.tap(field(menu, "settingsBounds"));
        h.showAndWait(SettingsScreen.class);
    }

    @Test
    public void supportRowsWithoutServicesSayWhatIsMissing() throws Exception {
        h.run(() -> {
            // Three session starts meet the gate's session count, so the menu built next has its
            // support rows unlocked.
            for (int i = 0; i < 3; i++) SupportGate.onSessionStarted();
        });
        MenuScreen menu = (MenuScreen) h.show(ScreenId.MENU);
        assertTrue(field(menu, "supportUnlocked"));
        InfoToast toast = field(menu, "infoToast");

        // With no services wired in, the support ad row shows the not-available text and the rate
        // row the failed text in the same toast.
        h.tap(field(menu, "supportAdBounds"));
        assertEquals(TextManager.get("support.notavailable"), field(toast, "text"));
        h.tap(field(menu, "rateBounds"));
        assertEquals(TextManager.get("rate.failed"), field(toast, "text"));
    }

    @Test
    public void settingsTogglesAreSavedAndMirroredThenBackReturns() throws Exception {
        SettingsScreen settings = (SettingsScreen) h.show(ScreenId.SETTINGS);
        // The starting flags are captured first, so the test holds whatever earlier tests or saved
        // preferences left.
        boolean sound = game.soundOn, music = game.musicOn, vibration = game.vibrationOn;

        h.tap(field(settings, "soundBounds"));
        h.tap(field(settings, "musicBounds"));
        h.tap(field(settings, "vibrationBounds"));

        // Each tap flips its flag on the game and writes the new value to preferences at once.
        assertEquals(!sound, game.soundOn);
        assertEquals(!music, game.musicOn);
        assertEquals(!vibration, game.vibrationOn);
        assertEquals(!sound, prefs().getBoolean("sound_on"));
        assertEquals(!music, prefs().getBoolean("music_on"));
        assertEquals(!vibration, prefs().getBoolean("vibration_on"));

        h.tap(field(settings, "backBounds"));
        h.showAndWait(MenuScreen.class);
    }

    private static List<GameObject> objects(GameScreen screen) {
        return field(screen, "objects");
    }

    @Test
    public void tapFiresOneCoreKillsScoreAndWavesAddShots() throws Exception {
        GameScreen screen = (GameScreen) h.show(ScreenId.GAME);
        ShotManager shots = field(screen, "shotManager");
        ScoreManager score = field(screen, "scoreManager");
        // A fresh run starts with five shots; a tap at (900, 360) fires one, leaving four and
        // exactly one Yadro among the objects.
        assertEquals(5, shots.getShots());

        h.tap(900, 360);
        assertEquals(4, shots.getShots());
        assertEquals(1, objects(screen).stream().filter(o -> o instanceof Yadro).count());

        // A kill of 100 makes a combo of at least 2 and reaches milestones that add shots, so the
        // count ends above the four left after the tap.
        h.run(() -> kill(screen, 100));
        h.waitFor("the kills to count", () -> score.getScore() > 0);
        assertTrue((int) field(screen, "bestComboEver") >= 2);
        int afterMilestones = shots.getShots();
        assertTrue(afterMilestones > 4);

        // Reaching wave 2 adds one more shot on top of the milestone total.
        h.waitFor("the next wave", () -> (int) field(screen, "waveActive") == 2);
        assertEquals(afterMilestones + 1, shots.getShots());
    }

    /** Spends every shot without firing; the fair ending then opens the overlay. */
    private GameOverOverlay runOutOfShots(GameScreen screen) throws Exception {
        ShotManager shots = field(screen, "shotManager");
        // Shots are used up directly instead of fired, so no new kills add score and the run ends
        // by running out.
        h.run(() -> {
            while (shots.hasShots()) shots.consumeShot();
        });
        // The overlay is built on a later frame, not by the consume call, so the test polls until
        // the field is set.
        h.waitFor("the game over overlay", () -> field(screen, "gameOverOverlay") != null);
        return field(screen, "gameOverOverlay");
    }

    @Test
    public void gameOverShowsTheRunSavesTheBestAndOffersTryAgainAndMenu() throws Exception {
        GameScreen screen = (GameScreen) h.show(ScreenId.GAME);
        h.run(() -> kill(screen, 1));
        ScoreManager score = field(screen, "scoreManager");
        h.waitFor("the kill to count", () -> score.getScore() > 0);
        // The saved best after this run must be the larger of the old best and this run's score.
        int best = Math.max(game.bestScore, score.getScore());

        GameOverOverlay overlay = runOutOfShots(screen);
        GameStats stats = field(overlay, "stats");
        assertEquals(score.getScore(), stats.score);
        assertEquals(1, stats.waves);
        assertEquals(1, stats.kills);
        assertEquals(best, game.bestScore);
        assertEquals(best, prefs().getInteger("best_score"));

        Stage stage = field(overlay, "stage");
        assertNotNull(GameHarness.findButton(stage.getRoot(), TextManager.get("gameover.tryagain")));
        // Without an ads controller the overlay builds no reward button, only try again and menu.
        assertEquals(null, GameHarness.findButton(stage.getRoot(), TextManager.get("gameover.reward")));
        h.tapButton(stage, TextManager.get("gameover.tryagain"));
        GameScreen again = h.showAndWait(GameScreen.class);
        // Try again builds a new GameScreen instead of reusing the finished one.
        assertNotSame(screen, again);

        overlay = runOutOfShots(again);
        h.tapButton(field(overlay, "stage"), TextManager.get("gameover.menu"));
        MenuScreen menu = h.showAndWait(MenuScreen.class);
        // The menu reads the best score saved by the earlier run.
        assertEquals(best, (int) field(menu, "bestScore"));
    }

    @Test
    public void supportGateUnlocksAfterThreeSessionsOrFiveMinutesOnline() throws Exception {
        h.run(() -> {
            // Clearing the preferences resets the gate: two sessions stay locked, the third
            // unlocks, yet a false argument keeps it locked.
            prefs().clear();
            SupportGate.onSessionStarted();
            SupportGate.onSessionStarted();
            assertFalse(SupportGate.isUnlocked(true));
            SupportGate.onSessionStarted();
            assertTrue(SupportGate.isUnlocked(true));
            assertFalse(SupportGate.isUnlocked(false));

            prefs().clear();
            // If the -50 were counted, the total after the final second would be 250 and stay
            // locked; unlocking at 299 + 1 = 300 shows the negative amount is ignored.
            SupportGate.addPlaySeconds(299f);
            SupportGate.addPlaySeconds(-50f);
            assertFalse(SupportGate.isUnlocked(true));
            SupportGate.addPlaySeconds(1f);
            assertTrue(SupportGate.isUnlocked(true));

            assertTrue(SupportGate.isRateAllowed());
            SupportGate.setRateNeverAskAgain();
            assertFalse(SupportGate.isRateAllowed());
            // The rituals count was cleared above, so the first increment returns 1.
            assertEquals(1, SupportGate.incrementRituals());
            // Cleared again so later tests start from empty preferences.
            prefs().clear();
        });
    }

    @Test
    public void transitionFadesOutSwitchesOnceThenFadesIn() throws Exception {
        h.show(ScreenId.MENU);
        // Built on the game thread because it takes the game's batch.
        TransitionManager tm = h.call(() -> new TransitionManager(game.getBatch(), game));
        h.run(() -> {
            // The second request comes while the first is still active and is not taken: after 0.3
            // seconds the menu still shows, and after 0.61 the screen is Settings, not Game.
            tm.transitionTo(ScreenId.SETTINGS, TransitionManager.Effect.FADE);
            tm.transitionTo(ScreenId.GAME);
            tm.update(0.3f);
            assertTrue(game.getScreen() instanceof MenuScreen);
            tm.update(0.3f);
            tm.update(0.01f);
            assertTrue(game.getScreen() instanceof SettingsScreen);
            // Still active during the fade-in; a further 0.6 seconds completes it.
            assertTrue(tm.isActive());
            tm.update(0.6f);
            assertFalse(tm.isActive());

            // A flash also switches after 0.31 seconds.
            tm.transitionTo(ScreenId.MENU, TransitionManager.Effect.FLASH);
            assertTrue(tm.isActive());
            tm.update(0.3f);
            tm.update(0.01f);
            assertTrue(game.getScreen() instanceof MenuScreen);
        });
    }
}
