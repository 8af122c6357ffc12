/*
 * Builds and runs the game-over screen as a Scene2D stage drawn over a dimmed backdrop.
 * Construction saves a new best score, submits the score to Play Games when signed in, lays out
 * the stats and buttons, and pauses the background music. A rewarded-ad Continue button appears
 * only when session progress, ad availability and the daily limit all allow it, and each step is
 * logged to analytics. Callers drive update() and render() each frame, hand input to the stage
 * with setInputActive(true), and call dispose() to restore input, resume music and free the stage
 * and texture.
 */
package com.seldador.necr.chainphysics.screen_BS;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.seldador.necr.chainphysics.AdsController;
import com.seldador.necr.chainphysics.Necr;
import com.seldador.necr.chainphysics.ads.RewardedContinueCallback;
import com.seldador.necr.chainphysics.analytics.AParams;
import com.seldador.necr.chainphysics.analytics.Analytics;
import com.seldador.necr.chainphysics.i18n.TextManager;

public class GameOverOverlay {

    /* ===================== CALLBACKS ===================== */

    public interface Listener {
        void onRetry();
        void onMenu();
    }

    /* ===================== DEPENDENCIES ===================== */

    private final SpriteBatch batch;
    private final AdsController adsController;
    private final GameStats stats;
    private final Listener listener;

    private final Stage stage;
    /**
     * A 1x1 white texture, stretched over the screen and tinted black, for the dim backdrop.
     */
    private Texture overlayPixel;

    /**
     * Backdrop opacity, raised by update() from 0 toward 0.6.
     */
    private float overlayAlpha = 0f;

    private TextureRegion rewardedIcon;

    private Preferences prefs;
    private final Necr game;
    private BitmapFont smallFont;

    /* ===================== CONSTRUCTOR ===================== */

    public GameOverOverlay(
            Necr game,
            SpriteBatch batch,
            AdsController adsController,
            GameStats stats,
            Listener listener
    ) {
        this.batch = batch;
        this.adsController = adsController;
        this.stats = stats;
        this.listener = listener;
        this.game = game;

        smallFont = game.fonts.small;

        // The stage draws with the shared batch, which render() also uses for the backdrop.
        stage = new Stage(new ScreenViewport(), batch);
        prefs = Gdx.app.getPreferences("NEC");
        createOverlayPixel();
        rewardedIcon = game.atlas.findRegion("Ads");
        // buildUI() runs after smallFont, prefs and rewardedIcon are set because it reads all
        // three.
        buildUI();
        pauseMusicForOverlay();
    }

    /**
     * The input processor that was active before setInputActive(true), which releaseInput()
     * restores.
     */
    private InputProcessor previousInput;

    /* ===================== UI BUILD ===================== */
    private boolean musicWasPlayingBeforeOverlay = false;
    /**
     * Called once from the constructor, so the best-score save and the score submission run once
     * per overlay.
     */
    private void buildUI() {

        // === SAVE BEST SCORE ===
        if (stats.score > game.bestScore) {
            // The new best goes to the shared game field and to preferences under best_score;
            // flush() writes it to storage at once.
            game.bestScore = stats.score;
            prefs.putInteger("best_score", game.bestScore).flush();
        }

        // === PLAY GAMES ===
        if (stats.score > 0 && game.playGames.isSignedIn()) {
            // A score of 0 is never submitted.
            game.playGames.submitScore(stats.score);
        }

        // All labels and buttons share the small font and differ only in color and font scale.
        Label.LabelStyle titleStyle =
                new Label.LabelStyle(smallFont, new Color(0.85f, 0.85f, 0.85f, 1f));

        Label.LabelStyle statStyle =
                new Label.LabelStyle(smallFont, new Color(0.65f, 0.65f, 0.65f, 1f));

        TextButton.TextButtonStyle mainButtonStyle =
                new TextButton.TextButtonStyle();
        mainButtonStyle.font = smallFont;
        mainButtonStyle.fontColor = Color.WHITE;
        mainButtonStyle.overFontColor = new Color(1f, 0.9f, 0.7f, 1f);

        TextButton.TextButtonStyle secondaryButtonStyle =
                new TextButton.TextButtonStyle();
        secondaryButtonStyle.font = smallFont;
        secondaryButtonStyle.fontColor = new Color(0.8f, 0.8f, 0.8f, 1f);
        secondaryButtonStyle.overFontColor = Color.WHITE;

        TextButton.TextButtonStyle neutralButtonStyle =
                new TextButton.TextButtonStyle();
        neutralButtonStyle.font = smallFont;
        neutralButtonStyle.fontColor = new Color(0.6f, 0.6f, 0.6f, 1f);

        /* ===================== LAYOUT ===================== */

        Table root = new Table();
        root.setFillParent(true);
        // Centered with 48 px padding; rows are added top to bottom with row().
        root.center().pad(48);
        stage.addActor(root);

        Label title = new Label(TextManager.get("gameover.title"), titleStyle);
        title.setAlignment(Align.center);
        // Alpha starts at 0 and fadeIn raises it over 0.6 s, driven by stage.act() in update().
        title.getColor().a = 0f;
        title.addAction(Actions.fadeIn(0.6f));

        root.add(title).padBottom(40).row();

        // Each stat is a localized prefix joined with the number.
        root.add(new Label(TextManager.get("gameover.score") + stats.score, statStyle))
                .padBottom(10).row();
        root.add(new Label(TextManager.get("gameover.waves") + stats.waves, statStyle))
                .padBottom(10).row();
        root.add(new Label(TextManager.get("gameover.combo") + stats.bestCombo, statStyle))
                .padBottom(10).row();
        root.add(new Label(TextManager.get("gameover.defeated") + stats.kills, statStyle))
                .padBottom(50).row();

        /* ===================== MAIN BUTTON ===================== */

        TextButton retry = new TextButton(TextManager.get("gameover.tryagain"), mainButtonStyle);
        retry.getLabel().setFontScale(1.1f);

        root.add(retry).padBottom(20).row();
        // Retry only forwards to the listener; no state here changes.
        retry.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                listener.onRetry();
            }
        });

        /* ===================== CONTINUE (REWARDED) ===================== */

        boolean offerByProgress =
                stats.sessionTime >= 50f || stats.waves >= 5;

        // The offer needs 50 s of play or 5 waves, e.g. 40 s and 3 waves gives no offer. Without
        // an ads controller nothing is offered and dailyLeft reports 0.
        boolean hasAds = adsController != null;

        int dailyLeft = hasAds ? adsController.getContinueDailyLeft() : 0;

        boolean ready = hasAds && adsController.isRewardedReady();
        boolean canToday = hasAds && adsController.canShowRewardedToday();

        // All four must hold: enough progress, an ads controller, a daily limit that still allows
        // a show, and a loaded ad.
        boolean canContinue =
                offerByProgress && hasAds && canToday && ready;

        // The offer is logged whenever progress and ads allow it, even when canContinue is false,
        // so the ready and can_today values show why.
        if (offerByProgress && hasAds) {
            Analytics.log("continue_offer",
                    AParams.create()
                            .put("daily_left", dailyLeft)
                            .put01("available", canContinue)
                            .put01("ready", ready)
                            .put01("can_today", canToday)
                            .put("waves", stats.waves)
                            .put("score", stats.score)
                            .build()
            );
        }

        if (canContinue) {

            Image icon = new Image(rewardedIcon);
            float textHeight = smallFont.getLineHeight();
            // The icon is 65% of the font's line height, e.g. a line height of 40 gives 26.
            float iconSize = textHeight * 0.65f;

            icon.setSize(iconSize, iconSize);
            // The icon at half opacity and the button at 0.9 make Continue read dimmer than Retry.
            icon.setColor(1f, 1f, 1f, 0.5f);

            TextButton cont =
                    new TextButton(
                            TextManager.get("gameover.reward"),
                            secondaryButtonStyle
                    );
            cont.getLabel().setAlignment(Align.center);
            cont.getLabel().setFontScale(0.95f);
            cont.getColor().a = 0.9f;

            cont.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {

                    // The button is disabled first so repeated clicks during the checks or the ad
                    // don't start a second show; each exit that ends without an ad re-enables it.
                    cont.setDisabled(true); // защита от дубль-клика

                    // The click is logged before the checks, so every click is counted even if it
                    // is blocked.
                    Analytics.log("continue_result",
                            AParams.create()
                                    .put("action", "clicked")
                                    .put("daily_left", adsController.getContinueDailyLeft())
                                    .put("waves", stats.waves)
                                    .put("score", stats.score)
                                    .build()
                    );

                    // дневной лимит исчерпан
                    if (!adsController.canShowRewardedToday()) {

                        // Limits and readiness are read again at click time because they may have
                        // changed since the overlay was built.
                        Analytics.log("continue_result",
                                AParams.create()
                                        .put("action", "blocked_daily_limit")
                                        .put("daily_left", adsController.getContinueDailyLeft())
                                        .build()
                        );

                        cont.setDisabled(false);
                        return;
                    }

                    // реклама ещё не загружена
                    if (!adsController.isRewardedReady()) {

                        Analytics.log("continue_result",
                                AParams.create()
                                        .put("action", "not_ready")
                                        .put("daily_left", adsController.getContinueDailyLeft())
                                        .build()
                        );

                        cont.setDisabled(false);
                        return;
                    }

                    // Of the callbacks shown, only failure and cancel re-enable the button; after
                    // onAdStarted it stays disabled.
                    adsController.showRewardedContinue(new RewardedContinueCallback() {

                        @Override
                        public void onAdStarted() {

                            Analytics.log("continue_result",
                                    AParams.create()
                                            .put("action", "ad_started")
                                            .put("daily_left", adsController.getContinueDailyLeft())
                                            .build()
                            );
                        }

                        @Override
                        public void onAdFailed() {

                            Analytics.log("continue_result",
                                    AParams.create()
                                            .put("action", "ad_failed")
                                            .put("daily_left", adsController.getContinueDailyLeft())
                                            .build()
                            );

                            cont.setDisabled(false);
                        }

                        @Override
                        public void onAdCanceled() {

                            Analytics.log("continue_result",
                                    AParams.create()
                                            .put("action", "ad_canceled")
                                            .put("daily_left", adsController.getContinueDailyLeft())
                                            .build()
                            );

                            cont.setDisabled(false);
                        }
                    });
                }

            });

            // Icon and button share one centered row with 8 px between them.
            Table continueBlock = new Table();
            continueBlock.center();

            continueBlock.add(icon).size(iconSize)
                    .padRight(8)
                    .align(Align.center);

            continueBlock.add(cont)
                    .align(Align.center);

            root.add(continueBlock)
                    .padBottom(20)
                    .row();
        }

        // Menu is always shown, last, in the dimmest style.
        TextButton menu = new TextButton(TextManager.get("gameover.menu"), neutralButtonStyle);

        root.add(menu).row();
        menu.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                listener.onMenu();
            }
        });
    }

    /* ===================== UPDATE / RENDER ===================== */

    public void update(float delta) {
        // Rises 0.8 per second and stops at 0.6, so the dim is complete after 0.75 s.
        overlayAlpha = Math.min(0.6f, overlayAlpha + delta * 0.8f);
        stage.act(delta);
    }

    public void render() {
        // The backdrop uses its own begin/end pair because stage.draw() begins and ends the same
        // batch itself.
        batch.begin();
        // Tinting the white pixel black at overlayAlpha gives a see-through black quad over the
        // whole viewport.
        batch.setColor(0f, 0f, 0f, overlayAlpha);
        batch.draw(
                overlayPixel,
                0,
                0,
                stage.getViewport().getWorldWidth(),
                stage.getViewport().getWorldHeight()
        );
        // The color is reset so later draws through the shared batch are not tinted black.
        batch.setColor(Color.WHITE);
        batch.end();

        stage.draw();
    }

    public void resize(int width, int height) {
        // Passing true centers the camera, so world coordinates start at the bottom-left corner.
        stage.getViewport().update(width, height, true);
    }

    public void setInputActive(boolean active) {
        if (active) {
            // Only true does anything; the processor in place is stored so releaseInput() can put
            // it back.
            previousInput = Gdx.input.getInputProcessor(); // 🔥 сохраняем
            Gdx.input.setInputProcessor(stage);
        }
    }

    public void releaseInput() {
        // Restores the processor once and clears the reference, so a second call does nothing.
        if (previousInput != null) {
            Gdx.input.setInputProcessor(previousInput);
            previousInput = null;
        }
    }

    public void dispose() {
        // Music and input are restored before the stage and texture are freed.
        resumeMusicAfterOverlay();
        releaseInput();
        overlayAlpha = 0f;
        stage.dispose();
        overlayPixel.dispose();
    }

    /* ===================== HELPERS ===================== */

    private void createOverlayPixel() {
        // A single white pixel lets the batch color decide the backdrop color.
        Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pm.setColor(Color.WHITE);
        pm.fill();
        overlayPixel = new Texture(pm);
        // The pixels are uploaded into the texture, so the Pixmap is no longer needed.
        pm.dispose();
    }

    private void pauseMusicForOverlay() {

        if (!game.musicOn) return;
        if (game.musicBackground == null) return;

        if (game.musicBackground.isPlaying()) {
            // The flag records whether this overlay paused the music, so resume plays only what it
            // paused; with music off or missing, the flag stays false.
            musicWasPlayingBeforeOverlay = true;
            game.musicBackground.pause();
        } else {
            musicWasPlayingBeforeOverlay = false;
        }
    }

    private void resumeMusicAfterOverlay() {

        if (!game.musicOn) return;
        if (game.musicBackground == null) return;

        // Skips play() when the music is already playing again.
        if (musicWasPlayingBeforeOverlay && !game.musicBackground.isPlaying()) {
            game.musicBackground.play();
        }
    }
}
