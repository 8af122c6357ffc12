package com.seldador.necr.chainphysics.game;

/**
 * Score and combo. Each kill is worth 10 times the current combo, and the combo resets after 1.2 s
 * with no kill.
 */
public class ScoreManager {

    private static final int BASE_SCORE = 10;

    /** Сколько держим комбо после последнего килла */
    private static final float COMBO_TIMEOUT = 1.2f;

    private int score = 0;

    private int combo = 0;
    private float comboTimer = 0f;

    // ===== флаг сброса комбо (для UI) =====
    private boolean comboJustReset = false;

    /* ================= UPDATE (каждый кадр) ================= */
    public void update(float delta) {
        if (combo > 0) {
            comboTimer -= delta;
            if (comboTimer <= 0f) {
                // This timeout is the only place that sets comboJustReset. A combo that stays at 0
                // never raises it.
                combo = 0;
                comboTimer = 0f;
                comboJustReset = true; // 🔥 комбо СГОРЕЛО
            }
        }
    }

    /* ================= KILL (1 VICTIM) ================= */
    public void onKill() {
        // Each kill restarts the full 1.2 s window. Kills 1, 2 and 3 within the window add 10 + 20
        // + 30 = 60.
        combo++;
        comboTimer = COMBO_TIMEOUT;

        // ===== SCORE: линейный бонус за комбо =====
        // combo=1 → *1
        // combo=2 → *2
        // combo=3 → *3
        score += BASE_SCORE * combo;
    }

    /* ================= TOTAL ================= */

    public int getScore() {
        return score;
    }

    public int getCombo() {
        return combo;
    }

    /**
     * Adds points directly, without affecting combo.
     */
    public void addScore(int value) {
        score += value;
    }

    /**
     * Вызвать, если нужно прочитать, сгорело ли комбо
     */
    public boolean consumeComboReset() {
        if (comboJustReset) {
            comboJustReset = false; // ⚠️ читаем 1 раз
            return true;
        }
        return false;
    }
}
