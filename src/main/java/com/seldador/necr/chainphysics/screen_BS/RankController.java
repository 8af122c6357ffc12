/*
 * Sorts leaderboard access into one of four states by querying the Play Games service and maps
 * each state to an action on a caller-supplied callback. The checks run in a fixed priority, so a
 * missing connection hides every other condition.
 */
package com.seldador.necr.chainphysics.screen_BS;

import com.seldador.necr.chainphysics.i18n.TextManager;
import com.seldador.necr.chainphysics.platform.PlayGamesService;

public class RankController {
    private final PlayGamesService pgs;

    public RankController(PlayGamesService pgs) {
        this.pgs = pgs;
    }

    public enum RankState {
        LOGGED_IN,
        NOT_LOGGED_IN,
        NO_INTERNET,
        SERVICE_UNAVAILABLE
    }

    // Определяем текущее состояние
    public RankState getState() {
        // Internet is checked before service availability and sign-in, so an offline signed-out
        // user gets NO_INTERNET.
        if (!pgs.isInternetAvailable()) return RankState.NO_INTERNET;
        if (!pgs.isGooglePlayAvailable()) return RankState.SERVICE_UNAVAILABLE;
        if (!pgs.isSignedIn()) return RankState.NOT_LOGGED_IN;
        return RankState.LOGGED_IN;
    }

    // Обрабатываем нажатие на кнопку RANK
    public void onRankPressed(Callback callback) {
        // The state is read fresh on each press.
        RankState state = getState();
        switch (state) {
            case NO_INTERNET:
                callback.showInfo(TextManager.get("info.no_connection"));
                break;
            case SERVICE_UNAVAILABLE:
                callback.showInfo(TextManager.get("info.leaderboard_unavailable"));
                break;
            case NOT_LOGGED_IN:
                callback.startSignIn();
                break;
            case LOGGED_IN:
                callback.openLeaderboard();
                break;
        }
    }

    /**
     * Implemented by the caller; exactly one method is called per press.
     */
    public interface Callback {
        void openLeaderboard();
        void startSignIn();
        void showInfo(String msg);
    }
}
