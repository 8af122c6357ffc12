/*
 * Turns combo increases into a sound and a vibration that grow with the combo, starting at combo
 * 2. onComboIncreased() computes step = combo - 2. Each step raises volume and vibration and
 * lowers pitch, within fixed limits. On the sound path a 100 ms gap drops calls that come too
 * fast, and reset() clears that gap.
 */
package com.seldador.necr.chainphysics.game;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.TimeUtils;
import com.seldador.necr.chainphysics.Necr;

public class ComboSoundFeedback {

    /* ================= SOUND ================= */

    // 🔊 базовые параметры
    private static final float BASE_VOLUME = 0.65f;     // базовая громкость
    private static final float VOLUME_STEP = 0.08f;     // насколько растёт громкость
    private static final float MAX_VOLUME  = 1.00f;     // потолок громкости

    private static final float BASE_PITCH  = 1.00f;     // базовый тон
    private static final float PITCH_STEP  = 0.04f;     // тон падает
    private static final float MIN_PITCH   = 0.75f;     // нижний предел тона

    // с какого комбо начинаем реагировать
    private static final int   MIN_COMBO_FOR_AUDIO = 2;

    // анти-спам
    private static final long  MIN_SOUND_INTERVAL_MS = 100;
    private long lastSoundTimeMs = 0;

    /* ================= VIBRATION ================= */

    private static final int   BASE_VIBRATION = 28;     // базовая вибра
    private static final int   VIBRATION_STEP = 8;      // растёт с комбо
    private static final int   MAX_VIBRATION  = 70;     // потолок

    /* ================= DEPS ================= */

    private final Sound sound;
    private final VibrationBridge vibration;
    private final Necr game;

    public ComboSoundFeedback(Sound sound, VibrationBridge vibration, Necr game) {
        this.sound = sound;
        this.vibration = vibration;
        this.game = game;
    }

    public void onComboIncreased(int combo) {
        if (combo < MIN_COMBO_FOR_AUDIO) return;

        /* ================= SOUND ================= */
        if (sound != null && game.soundOn) {
            long now = TimeUtils.millis();
            // слишком частый вызов — пропускаем и звук, и вибрацию
            if (now - lastSoundTimeMs < MIN_SOUND_INTERVAL_MS) return;
            lastSoundTimeMs = now;

            int step = combo - MIN_COMBO_FOR_AUDIO;

            // Example: combo 6 gives step 4, volume 0.65 + 0.32 = 0.97 and pitch 1.0 - 0.16 =
            // 0.84; combo 7 would reach volume 1.05, which is capped to 1.0.
            float volume = BASE_VOLUME + step * VOLUME_STEP;
            volume = Math.min(volume, MAX_VOLUME);

            float pitch = BASE_PITCH - step * PITCH_STEP;
            pitch = Math.max(pitch, MIN_PITCH);

            long id = sound.play(volume);
            sound.setPitch(id, pitch);
        }

        /* ================= VIBRATION ================= */
        if (vibration != null && game.vibrationOn) {
            int step = combo - MIN_COMBO_FOR_AUDIO;
            // Example: combo 6 gives 28 + 32 = 60; combo 8 gives 76, which is capped to 70.
            int power = BASE_VIBRATION + step * VIBRATION_STEP;
            power = Math.min(power, MAX_VIBRATION);

            vibration.vibrate(power);
        }
    }

    public void reset() {
        // Zero lets the next call pass the interval check at once.
        lastSoundTimeMs = 0;
    }
}
