/*
 * Static store of counters behind a support gate: session count, total play seconds, a
 * never-ask-again rating flag and a rituals count, all in the preferences store the settings
 * screen also uses. isUnlocked returns true only when internet is available and there have been at
 * least three sessions or 300 seconds of play.
 */
package com.seldador.necr.chainphysics.screen_BS;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public final class SupportGate {
    private static final String PREF = "NEC";

    private static final String K_SESSIONS = "sessions_count";
    private static final String K_SECONDS  = "total_play_seconds";
    private static final String K_RATE_NEVER = "rate_never_ask_again";
    private static Preferences prefs;

    /**
     * Preferences are fetched on first use and cached, so the first call must come after the
     * application has started.
     */
    private static Preferences p() {
        if (prefs == null) prefs = Gdx.app.getPreferences(PREF);
        return prefs;
    }

    private SupportGate() {}

    public static boolean isUnlocked(boolean internetAvailable) {
        if (!internetAvailable) return false;

        int sessions = p().getInteger(K_SESSIONS, 0);
        float sec = p().getFloat(K_SECONDS, 0f);

        boolean okSessions = sessions >= 3;
        boolean okSeconds  = sec >= 300f;

        // Example: 2 sessions and 310 seconds unlocks; 2 sessions and 299.5 seconds does not.
        return okSessions || okSeconds;
    }

    public static void onSessionStarted() {
        p().putInteger(K_SESSIONS, p().getInteger(K_SESSIONS, 0) + 1);
        p().flush();
    }

    public static void addPlaySeconds(float deltaSec) {
        // Negative or zero deltas are dropped, so the stored total only grows.
        float d = Math.max(0f, deltaSec);
        if (d <= 0f) return;

        p().putFloat(K_SECONDS, p().getFloat(K_SECONDS, 0f) + d);
        // flush здесь не вызывается; сохранение — через flush()
    }

    public static void flush() {
        p().flush();
    }

    private static final String K_RITUALS = "rituals_count";

    public static boolean isRateAllowed() {
        return !p().getBoolean(K_RATE_NEVER, false);
    }

    public static void setRateNeverAskAgain() {
        p().putBoolean(K_RATE_NEVER, true);
        p().flush();
    }

    public static int getRitualsCount() {
        return p().getInteger(K_RITUALS, 0);
    }

    public static int incrementRituals() {
        // Read, add one, write and flush; returns the new value, e.g. 4 after three earlier
        // increments from an empty store.
        int v = p().getInteger(K_RITUALS, 0) + 1;
        p().putInteger(K_RITUALS, v);
        p().flush();
        return v;
    }
}
