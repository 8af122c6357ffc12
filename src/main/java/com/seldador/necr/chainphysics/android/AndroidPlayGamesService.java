/*
 * Wraps Google Play Games sign-in and a single leaderboard for the game, keeping a local signedIn
 * flag that is only updated when an isAuthenticated task completes. Silent sign-in, interactive
 * sign-in and showLeaderboard all end in such a check, whose listeners are tied to the activity.
 * pendingShowLeaderboard links showLeaderboard to interactive sign-in: when the player is not
 * signed in, it marks the request and starts sign-in, and the refresh after the sign-in window
 * opens the leaderboard if the mark is still set. submitScore does nothing unless signedIn is
 * already true.
 */
package com.seldador.necr.chainphysics.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayGames;
import com.seldador.necr.chainphysics.platform.PlayGamesService;

public class AndroidPlayGamesService implements PlayGamesService {

    private static final String TAG = "PGS";

    private final Activity activity;
    /**
     * Reflects the last completed authentication check, not the live account state; set from task
     * listeners and cleared by signOut or by signInSilently when Play Services is unavailable.
     */
    private boolean signedIn = false;

    private static final String LEADERBOARD_ID = "LEADERBOARD_ID_PLACEHOLDER";

    /**
     * Set when showLeaderboard has to start an interactive sign-in; cleared once the leaderboard
     * intent is requested, or by signOut.
     */
    private boolean pendingShowLeaderboard = false;

    public AndroidPlayGamesService(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isGooglePlayAvailable() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS counts as unavailable, including states the user could
        // resolve by updating Play Services.
        int code = api.isGooglePlayServicesAvailable(activity);
        return code == ConnectionResult.SUCCESS;
    }

    @Override
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return false;

        Network network = cm.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        if (caps == null) return false;

        // сеть даёт выход в интернет и он проверен системой (validated)
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    @Override
    public void signInSilently() {
        if (!isGooglePlayAvailable()) {
            signedIn = false;
            Log.d(TAG, "silent: Play Services unavailable");
            return;
        }

        // With the activity as the listener's scope, the listener is dropped if the activity stops
        // before the task completes, and signedIn then keeps its previous value.
        PlayGames.getGamesSignInClient(activity).isAuthenticated()
                .addOnCompleteListener(activity, task -> {
                    boolean ok = task.isSuccessful()
                            && task.getResult() != null
                            && task.getResult().isAuthenticated();

                    signedIn = ok;
                    Log.d(TAG, "silent ok=" + ok
                            + " success=" + task.isSuccessful()
                            + " ex=" + (task.getException() != null ? task.getException().toString() : "null"));
                });
    }

    /**
     * Same check as signInSilently, plus a follow-up: onAuthed runs in the listener only when the
     * player is authenticated, so a failed or unauthenticated check just leaves signedIn false.
     */
    private void refreshAuthState(Runnable onAuthed) {
        PlayGames.getGamesSignInClient(activity).isAuthenticated()
                .addOnCompleteListener(activity, t -> {
                    boolean ok = t.isSuccessful()
                            && t.getResult() != null
                            && t.getResult().isAuthenticated();

                    signedIn = ok;
                    Log.d(TAG, "refreshAuth ok=" + ok + " ex=" + (t.getException()!=null?t.getException().toString():"null"));

                    if (ok && onAuthed != null) onAuthed.run();
                });
    }


    @Override
    public void signInInteractive() {
        // signIn is started on the UI thread because it may show the sign-in window; its own
        // result is only logged, and signedIn is decided by the fresh isAuthenticated check that
        // follows.
        activity.runOnUiThread(() ->
                PlayGames.getGamesSignInClient(activity).signIn()
                        .addOnCompleteListener(activity, task -> {
                            Log.d(TAG, "interactive success=" + task.isSuccessful()
                                    + " ex=" + (task.getException() != null ? task.getException().toString() : "null"));

                            // после окна входа заново проверяем статус входа; a leaderboard
                            // asked for before the sign-in and not yet opened opens now
                            refreshAuthState(() -> {
                                if (pendingShowLeaderboard) showLeaderboard();
                            });
                        }));
    }

    @Override
    public void signOut() {
        // сбрасывается только локальное состояние
        signedIn = false;
        pendingShowLeaderboard = false;
    }

    @Override
    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public void submitScore(long score) {
        // 1) Если не зашли — ничего не делаем
        if (!signedIn) return;

        // 2) Если Google Play недоступен — ничего не делаем
        if (!isGooglePlayAvailable()) return;

        // No listener is attached to the submission, so the log line below records that the
        // request was issued, not that it succeeded.
        PlayGames.getLeaderboardsClient(activity).submitScore(LEADERBOARD_ID, score);
        Log.d(TAG, "submitScore=" + score);
    }

    @Override
    public void showLeaderboard() {
        // Если уже вошли — сразу открываем таблицу
        refreshAuthState(() -> {
            // Runs only if the refresh finds the player authenticated; clearing the mark here
            // stops the callback after a sign-in from opening the leaderboard a second time.
            pendingShowLeaderboard = false;
            PlayGames.getLeaderboardsClient(activity)
                    .getLeaderboardIntent(LEADERBOARD_ID)
                    .addOnSuccessListener(intent -> activity.startActivityForResult(intent, 9004))
                    .addOnFailureListener(e -> Log.d(TAG, "getLeaderboardIntent fail: " + e));
        });

        // Если не вошли — пытаемся войти; the table opens after the sign-in
        if (!signedIn) {
            // signedIn still holds the previous check's result here, because the refresh above
            // completes asynchronously; when it is false, the mark defers opening until
            // signInInteractive's refresh succeeds.
            pendingShowLeaderboard = true;
            signInInteractive();
        }
    }

}
