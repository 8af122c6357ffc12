// Stand-in for Play Games Services v2 (not served by the registry): a plain sign-in and leaderboard
// service kept in the device's preferences. The player is not signed in until signIn(); the
// leaderboard keeps the best submitted score per id.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class PlayGames {
    private static final String PREFS = "play_games_standin";
    private static final String KEY_SIGNED_IN = "signed_in";

    private PlayGames() {}

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(prefs(activity));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(prefs(activity));
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static boolean isSignedIn(SharedPreferences prefs) {
        return prefs.getBoolean(KEY_SIGNED_IN, false);
    }

    static void signIn(SharedPreferences prefs) {
        prefs.edit().putBoolean(KEY_SIGNED_IN, true).apply();
    }
}
