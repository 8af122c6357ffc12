/*
 * Counts rewarded views per local calendar day in private SharedPreferences, with at most two
 * allowed. Every read and write first runs resetIfNewDay, which zeroes the count when the saved
 * date differs from today, so the count rolls over at the first call after midnight without any
 * scheduled job.
 */
package com.seldador.necr.chainphysics.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.LocalDate;

public class RewardedLimitManager {
    private static final String PREFS = "rewarded_prefs";
    private static final String KEY_DATE = "date";
    private static final String KEY_COUNT = "count";

    private static final int LIMIT_PER_DAY = 2;

    private final SharedPreferences prefs;

    public RewardedLimitManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        resetIfNewDay();
    }

    public int getLimitPerDay() {
        return LIMIT_PER_DAY;
    }

    public int getRewardedCountToday() {
        resetIfNewDay();
        return prefs.getInt(KEY_COUNT, 0);
    }

    public int getDailyLeft() {
        // With one view recorded today, 2 - 1 = 1 is left; max(0, …) keeps a stored count above
        // the limit from giving a negative number.
        int left = LIMIT_PER_DAY - getRewardedCountToday();
        return Math.max(0, left);
    }

    public boolean canShow() {
        return getDailyLeft() > 0;
    }

    public void increment() {
        resetIfNewDay();
        int c = prefs.getInt(KEY_COUNT, 0);
        prefs.edit()
                .putInt(KEY_COUNT, Math.min(LIMIT_PER_DAY, c + 1))
                .apply();
    }

    private void resetIfNewDay() {
        // LocalDate.now uses the device's default time zone and clock, so changing either moves
        // the day boundary; a missing saved date also counts as a new day.
        String today = LocalDate.now().toString();
        String saved = prefs.getString(KEY_DATE, "");
        if (!today.equals(saved)) {
            // apply updates the in-memory values at once, so the getInt that follows in the caller
            // already sees zero.
            prefs.edit()
                    .putString(KEY_DATE, today)
                    .putInt(KEY_COUNT, 0)
                    .apply();
        }
    }
}
