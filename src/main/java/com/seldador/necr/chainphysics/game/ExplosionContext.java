/*
 * Collects what happens during one explosion and hands it on as one-shot requests. begin() opens
 * the window and resets the kill count, and registerKill() counts kills only while the window is
 * open. tryEnd() closes the window and returns the count, but skips the first call after begin().
 * Wall-hit power, flash and shockwave positions and the explosion flag are each read and cleared
 * by their consume methods.
 */
package com.seldador.necr.chainphysics.game;

import com.badlogic.gdx.math.Vector2;

public class ExplosionContext {

    private boolean active = false;
    private boolean justStarted = false;

    private float wallHitPower = 0f;
    private boolean comboShake = false;
    private float flashX, flashY;
    private float shockX, shockY;
    private boolean flashRequested = false;
    private boolean shockwaveRequested = false;
    private boolean explosionHappened = false;

    public void begin() {
        explosionHappened = true;
        active = true;
        justStarted = true;
        kills = 0;
        comboShake = false;
    }

    public boolean isExplosionInProgress() {
        return active;
    }

    private int kills = 0;

    public int tryEnd() {
        if (!active) return 0;

        // Example: begin(), then three kills, then tryEnd() returns 0 and the window stays open;
        // after one more kill, tryEnd() returns 4.
        if (justStarted) {
            // 🔥 первый вызов после begin() пропускаем
            justStarted = false;
            return 0;
        }

        active = false;

        int result = kills;
        kills = 0;
        return result;
    }

    public void requestWallHit(float power) {
        // Keeps the strongest hit until it is consumed; 0 means no hit.
        wallHitPower = Math.max(wallHitPower, power);
    }

    public float consumeWallHitPower() {
        float p = wallHitPower;
        wallHitPower = 0f;
        return p;
    }

    public void registerKill() {
        if (!active) return;
        kills++;
    }

    public void requestFlash(float x, float y) {
        flashRequested = true;
        // A later request made before consumption overwrites the position.
        flashX = x;
        flashY = y;
    }

    public boolean consumeFlash(Vector2 out) {
        if (!flashRequested) return false;
        flashRequested = false;
        out.set(flashX, flashY);
        return true;
    }

    public void requestShockwave(float x, float y) {
        shockwaveRequested = true;
        shockX = x;
        shockY = y;
    }

    public boolean consumeShockwave(Vector2 out) {
        if (!shockwaveRequested) return false;
        shockwaveRequested = false;
        out.set(shockX, shockY);
        return true;
    }

    public boolean consumeExplosion() {
        if (!explosionHappened) return false;
        explosionHappened = false;
        return true;
    }
}
