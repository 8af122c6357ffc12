/*
 * Starts the Android build: it routes analytics to Firebase, makes the window fullscreen and keeps
 * it clear of the display cutout, and initialises Play Games and Mobile Ads. It then creates the
 * platform bridges and hands them all to the Necr game before starting libGDX. The game is
 * registered as the ads controller's reward listener before initialize, so shots granted by a
 * continue ad reach it.
 */
package com.seldador.necr.chainphysics.android;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.games.PlayGamesSdk;
import com.seldador.necr.chainphysics.ExternalLinks;
import com.seldador.necr.chainphysics.Necr;
import com.seldador.necr.chainphysics.analytics.Analytics;
import com.seldador.necr.chainphysics.analytics.AnalyticsService;
import com.seldador.necr.chainphysics.android.analytics.FirebaseAnalyticsService;
import com.seldador.necr.chainphysics.game.VibrationBridge;
import com.seldador.necr.chainphysics.platform.PlayGamesService;

public class AndroidLauncher extends AndroidApplication {

    private AndroidAdsController adsController;
    private VibrationBridge vibration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics is set up first, so the static facade stops discarding events before the game
        // is created.
        AnalyticsService analytics = new FirebaseAnalyticsService(this);
        Analytics.init(analytics);

        // From Android 9 on, content is kept out of the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }

        // On Android 11 and later the content also draws behind the system bars before they are
        // hidden; older versions only hide them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            hideSystemBars();
        } else {
            hideSystemBars();
        }

        PlayGamesSdk.initialize(this);
        MobileAds.initialize(this);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        adsController = new AndroidAdsController(this);
        vibration = new AndroidVibration(this);
        ExternalLinks links = new AndroidExternalLinks(this);
        AndroidReviewController review = new AndroidReviewController(this);
        PlayGamesService gamesService = new AndroidPlayGamesService(this);

        // Every platform service reaches the game through this constructor.
        Necr game = new Necr(adsController, vibration, links, review, gamesService, analytics);
        adsController.setRewardListener(game);
        initialize(game, config);
    }

    @SuppressWarnings("deprecation")
    private void hideSystemBars() {
        // On Android 11 and later, a swipe from an edge shows the bars for a moment; without an
        // insets controller nothing is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat c =
                ViewCompat.getWindowInsetsController(getWindow().getDecorView());
            if (c == null) return;
            c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            c.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            // Older versions use the immersive sticky flags, with layout flags that keep the
            // layout stable as the bars come and go.
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }
}
