/*
 * Keeps a random camera offset for a timed shake. shake() raises strength and remaining time to
 * the larger of the old and new values and starts a 0.08 s cooldown that drops requests no
 * stronger than the current one. update() counts down both timers, picks a fresh offset in
 * [-strength, strength] on each axis every frame, and zeroes the offset and strength when time
 * runs out.
 */
package com.seldador.necr.chainphysics.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class CameraShake {

    private float timeLeft = 0f;
    private float strength = 0f;

    private final Vector2 offset = new Vector2();

    // 🔹 cooldown
    private float cooldown = 0f;

    public void shake(float strength, float duration) {
        if (duration <= 0f || strength <= 0f) return;

        // пока идёт cooldown — шейки не сильнее текущего игнорируем
        if (cooldown > 0f && strength <= this.strength) {
            return;
        }

        // Example: shake(5, 0.3), then shake(3, 0.5) after the cooldown, leaves strength 5 and
        // time 0.5.
        this.strength = Math.max(this.strength, strength);
        this.timeLeft = Math.max(this.timeLeft, duration);

        // ⏱ минимальный интервал между шейками (80 мс)
        this.cooldown = 0.08f;
    }

    public void update(float delta) {

        if (cooldown > 0f) {
            cooldown -= delta;
        }

        if (timeLeft > 0f) {
            timeLeft -= delta;

            offset.set(
                    MathUtils.random(-1f, 1f) * strength,
                    MathUtils.random(-1f, 1f) * strength
            );

            if (timeLeft <= 0f) {
                offset.setZero();
                strength = 0f;
            }
        } else {
            offset.setZero();
        }
    }

    public Vector2 getOffset() {
        // Returns the internal vector, which every update() rewrites.
        return offset;
    }

    public boolean isActive() {
        return timeLeft > 0f;
    }
}
