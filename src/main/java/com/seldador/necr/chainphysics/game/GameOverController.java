/*
 * Adds up time while no shots are left. After 0.6 s it sets triggered and calls showGameOver()
 * once, and later updates return early.
 */
package com.seldador.necr.chainphysics.game;

public class GameOverController {

    private float timer = 0f;
    private boolean triggered = false;

    public void update(float delta, int shotsLeft) {
        if (shotsLeft > 0 || triggered) return;

        timer += delta;

        if (timer >= 0.6f) {
            triggered = true;
            showGameOver();
        }
    }

    private void showGameOver() {
    }
}
