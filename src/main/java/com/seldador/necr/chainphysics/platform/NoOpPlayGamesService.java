/*
 * Implements PlayGamesService with no effects: it never signs in, ignores scores and leaderboard
 * requests, and reports the internet as available but Google Play as not.
 */
package com.seldador.necr.chainphysics.platform;

public class NoOpPlayGamesService implements PlayGamesService {

    @Override public void signInSilently() {}
    @Override public void signInInteractive() {}
    @Override public void signOut() {}

    @Override public boolean isSignedIn() { return false; }

    @Override public void submitScore(long score) {}
    @Override public void showLeaderboard() {}

    @Override public boolean isInternetAvailable() { return true; }

    @Override
    public boolean isGooglePlayAvailable() {
        return false;
    }
}
