/*
 * Tracks the player's shots: a starting 5, shots earned from score, one per wave started, and
 * rewarded extras. updateFromScore() turns score into an earned total that only grows and adds the
 * difference to shots; consumeShot() spends one. Gains and spends set flags that
 * consumeGainPulse() and consumeSpendPulse() each return once and then clear.
 */
package com.seldador.necr.chainphysics.game;

public class ShotManager {

    /* ================= CONFIG ================= */

    // Старт игры
    private static final int START_SHOTS = 5;

    // До 600 очков — очень щедро
    private static final int ONBOARDING_STEP = 40;     // +1 ход каждые 40 pts
    private static final int ONBOARDING_LIMIT = 600;

    // После 600 — "холодное ядро"
    private static final int CORE_STEP = 500;          // +1 ход каждые 500 pts
    private static final int MAX_CORE_EARNED = 10;     // потолок

    /* ================= STATE ================= */

    private int shots = START_SHOTS;

    /**
     * earnedShots — сколько ходов ты ЗАРАБОТАЛ,
     * не зависит от траты
     */
    private int earnedShots = 0;

    /* ================= FEEDBACK FLAGS ================= */

    private boolean gainedThisFrame = false;
    private boolean spentThisFrame = false;
    private boolean lastShotWarningThisFrame = false;

    /* ================= API ================= */

    public int updateFromScore(int score) {
        int targetEarned;

        // Below 600 the total is score / 40, e.g. 250 gives 6. From 600 it is 15 plus one per 500
        // above 600, up to 10 more, e.g. 1700 gives 15 + 2 = 17, so the total tops out at 25.
        if (score < ONBOARDING_LIMIT) {
            // 🎁 Быстрый прогресс
            targetEarned = score / ONBOARDING_STEP;
        } else {
            // ❄️ Холодное ядро
            targetEarned =
                    ONBOARDING_LIMIT / ONBOARDING_STEP +   // всё, что дал онбординг
                            Math.min(
                                    (score - ONBOARDING_LIMIT) / CORE_STEP,
                                    MAX_CORE_EARNED
                            );
        }

        // earnedShots never drops, so a lower score adds nothing and each threshold pays out once.
        if (targetEarned > earnedShots) {
            int diff = targetEarned - earnedShots;
            earnedShots += diff;
            shots += diff;

            // 🔔 сигнал UI: выдали новый ход
            gainedThisFrame = true;

            return diff;
        }

        return 0;
    }

    public boolean hasShots() {
        return shots > 0;
    }

    public void consumeShot() {
        // At zero this does nothing and sets no flag.
        if (shots <= 0) return;

        shots--;
        spentThisFrame = true;

        // ⚠️ остался 1 ход — сигналим
        if (shots == 1) {
            lastShotWarningThisFrame = true;
        }
    }

    public int getShots() {
        return shots;
    }

    /* ================= FEEDBACK READERS ================= */

    public boolean consumeGainPulse() {
        if (gainedThisFrame) {
            gainedThisFrame = false;
            return true;
        }
        return false;
    }

    public boolean consumeSpendPulse() {
        if (spentThisFrame) {
            spentThisFrame = false;
            return true;
        }
        return false;
    }

    public void onWaveStarted() {
        // Wave shots and rewarded shots go straight into shots and not into earnedShots, so score
        // thresholds are unaffected.
        shots++;
        gainedThisFrame = true;
    }

    public void addRewardedShots(int amount) {
        if (amount <= 0) return;

        shots += amount;
        gainedThisFrame = true;
        lastShotWarningThisFrame = false;
    }
}
