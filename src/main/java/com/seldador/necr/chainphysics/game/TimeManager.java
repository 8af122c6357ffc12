/*
 * Scales frame time for slow motion. slowDown() sets the scale at once and holds it for a
 * duration, then update() raises it back to 1 at 2.5 per second.
 */
package com.seldador.necr.chainphysics.game;

public class TimeManager {

    private float timeScale = 1f;

    // cinematic state
    private float targetScale = 1f;
    private float recoverSpeed = 2.5f; // ⚡ скорость возврата
    private float slowTimer = 0f;

    public void update(float delta) {

        if (slowTimer > 0f) {
            slowTimer -= delta;
            if (slowTimer <= 0f) {
                targetScale = 1f;
            }
            // The frame in which the hold ends also returns here, so a scale of 0.2, for example,
            // starts climbing on the next frame and reaches 1 after 0.32 s.
            return; // пока timer > 0 — ничего не плавим
        }

        // плавный возврат к 1.0
        if (timeScale < targetScale) {
            timeScale += recoverSpeed * delta;
            if (timeScale > targetScale) timeScale = targetScale;
        }
    }

    public void slowDown(float scale, float duration) {
        // если уже медленнее — не перебиваем
        if (timeScale < scale) return;

        timeScale = scale;
        targetScale = 1f;
        slowTimer = duration;
    }

    public float getScaledDelta(float delta) {
        return delta * timeScale;
    }

    public float getTimeScale() {
        return timeScale;
    }
}
