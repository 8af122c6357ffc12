// Stand-in for Play Games Services v2 (not served by the registry): the leaderboard client.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    private final SharedPreferences prefs;

    LeaderboardsClient(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Keeps the score when it beats the best one kept for this leaderboard. */
    public void submitScore(String leaderboardId, long score) {
        String key = "best_" + leaderboardId;
        if (score > prefs.getLong(key, Long.MIN_VALUE)) {
            prefs.edit().putLong(key, score).apply();
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD)
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }
}
