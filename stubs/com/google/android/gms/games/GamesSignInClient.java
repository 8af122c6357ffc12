// Stand-in for Play Games Services v2 (not served by the registry): the sign-in client.
package com.google.android.gms.games;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final SharedPreferences prefs;

    GamesSignInClient(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.isSignedIn(prefs)));
    }

    /** The player always accepts the sign-in. */
    public Task<AuthenticationResult> signIn() {
        PlayGames.signIn(prefs);
        return isAuthenticated();
    }
}
