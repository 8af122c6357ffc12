/*
 * Plain unit tests of the game's rule classes, run without graphics: shot milestones and spending,
 * combo scoring, and the explosion window with its one-shot flash and wall-hit requests. Each test
 * traces a fixed sequence of calls and checks the counters after each one.
 */
package com.seldador.necr.chainphysics.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

public class GameRulesTest {

    @Test
    public void shotsComeFromMilestonesOnceEachUpToTheCap() {
        ShotManager shots = new ShotManager();
        // Each milestone pays only once: reaching 40 gives one shot, and reporting 40 again gives
        // none.
        assertEquals(0, shots.updateFromScore(39));
        assertEquals(1, shots.updateFromScore(40));
        assertEquals(0, shots.updateFromScore(40));
        // Thirteen more milestones lie between 40 and 599, and 600 and 1100 give one each; 100000
        // gives 9 more and reaches the cap, so one million gives none. That is 1 + 13 + 1 + 1 + 9
        // = 25 earned on top of the 5 the manager starts with.
        assertEquals(13, shots.updateFromScore(599));
        assertEquals(1, shots.updateFromScore(600));
        assertEquals(1, shots.updateFromScore(1100));
        assertEquals(9, shots.updateFromScore(100_000));
        assertEquals(0, shots.updateFromScore(1_000_000));
        assertEquals(5 + 25, shots.getShots());
        // A lower score reported later earns nothing.
        assertEquals(0, shots.updateFromScore(10));
    }

    @Test
    public void spendingStopsAtZeroAndWavesAndRewardsAddShots() {
        ShotManager shots = new ShotManager();
        // Starting from 5, seven spends leave 0; the count never goes below zero.
        for (int i = 0; i < 7; i++) shots.consumeShot();
        assertFalse(shots.hasShots());
        assertEquals(0, shots.getShots());
        // After spending, consumeSpendPulse reports true.
        assertTrue(shots.consumeSpendPulse());

        shots.addRewardedShots(0);
        assertFalse(shots.consumeGainPulse());
        // Adding 0 raises no gain pulse; 3 reward shots plus one from the wave start make 4, and
        // the gain pulse is reported once.
        shots.addRewardedShots(3);
        shots.onWaveStarted();
        assertEquals(4, shots.getShots());
        assertTrue(shots.consumeGainPulse());
        assertFalse(shots.consumeGainPulse());
        // Wave and reward shots do not move the score milestones.
        assertEquals(1, shots.updateFromScore(40));
    }

    @Test
    public void comboMultipliesKillsAndBurnsOutAfterItsTimeout() {
        ScoreManager score = new ScoreManager();
        score.onKill();
        score.onKill();
        score.update(1.1f);
        score.onKill();
        // Each kill scores 10 times the combo, so three kills in a row give 10, 20 and 30; a 1.1 s
        // gap keeps the combo going.
        assertEquals(10 + 20 + 30, score.getScore());
        assertEquals(3, score.getCombo());

        score.update(1.1f);
        assertFalse(score.consumeComboReset());
        // 1.1 plus 0.2 seconds since the last kill, 1.3 in all, passes the timeout: the combo
        // drops to 0 and a single reset is flagged.
        score.update(0.2f);
        assertEquals(0, score.getCombo());
        assertTrue(score.consumeComboReset());
        assertFalse(score.consumeComboReset());

        score.addScore(5);
        // A plain score addition leaves the combo at 0, and the next kill scores 10 at combo 1: 60
        // + 5 + 10 = 75.
        assertEquals(0, score.getCombo());
        score.onKill();
        assertEquals(75, score.getScore());
    }

    @Test
    public void explosionWindowCountsKillsUntilItsSecondTryEnd() {
        ExplosionContext ctx = new ExplosionContext();
        ctx.registerKill();
        // A kill outside an explosion is not counted.
        assertEquals(0, ctx.tryEnd());

        ctx.begin();
        ctx.registerKill();
        // The first tryEnd after begin keeps the window open; the second closes it and returns the
        // two kills counted meanwhile.
        assertEquals(0, ctx.tryEnd());
        assertTrue(ctx.isExplosionInProgress());
        ctx.registerKill();
        assertEquals(2, ctx.tryEnd());
        assertFalse(ctx.isExplosionInProgress());
        ctx.registerKill();
        assertEquals(0, ctx.tryEnd());

        // consumeExplosion reports true once, then false until the next explosion.
        assertTrue(ctx.consumeExplosion());
        assertFalse(ctx.consumeExplosion());

        Vector2 at = new Vector2();
        ctx.requestFlash(1, 2);
        ctx.requestFlash(3, 4);
        assertTrue(ctx.consumeFlash(at));
        // Only the latest flash position is kept.
        assertEquals(new Vector2(3, 4), at);
        assertFalse(ctx.consumeFlash(at));

        ctx.requestWallHit(2f);
        ctx.requestWallHit(1f);
        // The stronger wall hit, 2, is kept over the weaker one that came later, and consuming it
        // resets the value to 0.
        assertEquals(2f, ctx.consumeWallHitPower(), 0f);
        assertEquals(0f, ctx.consumeWallHitPower(), 0f);
    }
}
