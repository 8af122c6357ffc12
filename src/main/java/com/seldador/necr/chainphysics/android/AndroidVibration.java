/*
 * Makes a single vibration of a given length through the system vibrator service, looked up once
 * in the constructor, choosing the vibrate call that suits the platform level.
 */
package com.seldador.necr.chainphysics.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.seldador.necr.chainphysics.game.VibrationBridge;

/**
 * One vibration of the given length with the system vibrator.
 */
public class AndroidVibration implements VibrationBridge {

    private final Vibrator vibrator;

    public AndroidVibration(Activity activity) {
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void vibrate(int durationMs) {
        // Without a vibrator service, vibrate does nothing.
        if (vibrator == null) return;

        // From API 26 a one-shot effect at default amplitude is used; earlier levels use the
        // deprecated millisecond overload, which the suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(durationMs);
        }
    }
}
