/*
 * Platform contract for Play Games sign-in and sign-out, submitting and showing leaderboard
 * scores, and checking internet and Google Play availability.
 */
package com.seldador.necr.chainphysics.platform;

public interface PlayGamesService {

    // ===== AUTH =====
    void signInSilently();
    void signInInteractive();
    void signOut();

    boolean isSignedIn();

    // ===== LEADERBOARD =====
    void submitScore(long score);
    void showLeaderboard();

    // ===== RUNTIME INFO =====
    boolean isInternetAvailable();
    boolean isGooglePlayAvailable();
}
