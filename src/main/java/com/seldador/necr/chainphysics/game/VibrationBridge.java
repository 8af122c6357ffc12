/*
 * Platform hook that vibrates the device for a duration in milliseconds.
 */
package com.seldador.necr.chainphysics.game;

public interface VibrationBridge {

    void vibrate(int durationMs);
}
