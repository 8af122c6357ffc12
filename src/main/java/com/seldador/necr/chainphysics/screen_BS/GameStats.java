package com.seldador.necr.chainphysics.screen_BS;

/**
 * Снимок статистики сессии.
 * Передаётся в GameOverOverlay для отображения
 * результатов и решения — предлагать ли Continue.
 */
public class GameStats {

    /**
     * Immutable snapshot. sessionTime and waves decide whether the overlay offers continue, and
     * score may become the stored best.
     */
    public final int score;
    public final int waves;
    public final int bestCombo;
    public final int kills;

    /** Сколько времени прожил игрок (секунды) */
    public final float sessionTime;

    public GameStats(
            int score,
            int waves,
            int bestCombo,
            int kills,
            float sessionTime
    ) {
        this.score = score;
        this.waves = waves;
        this.bestCombo = bestCombo;
        this.kills = kills;
        this.sessionTime = sessionTime;
    }
}
