/*
 * Root libGDX Game that builds shared resources once in create() and hands them to screens and
 * game objects through public fields and getters. create() runs in a fixed order: analytics first,
 * then the batch, the scale factor the fonts need, the screen manager, assets, saved settings,
 * locale text and analytics user properties, and only then the intro screen. Game objects call
 * back into it for sounds and for the shockwave region. A rewarded grant is forwarded to the
 * active GameScreen. dispose() frees every loaded asset once.
 */
package com.seldador.necr.chainphysics;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.seldador.necr.chainphysics.analytics.Analytics;
import com.seldador.necr.chainphysics.analytics.AnalyticsService;
import com.seldador.necr.chainphysics.analytics.NoOpAnalyticsService;
import com.seldador.necr.chainphysics.font.FontManager;
import com.seldador.necr.chainphysics.game.CameraShake;
import com.seldador.necr.chainphysics.game.VibrationBridge;
import com.seldador.necr.chainphysics.i18n.TextManager;
import com.seldador.necr.chainphysics.platform.NoOpPlayGamesService;
import com.seldador.necr.chainphysics.platform.PlayGamesService;
import com.seldador.necr.chainphysics.screen_BS.GameScreen;
import com.seldador.necr.chainphysics.screen_BS.ScreenId;
import com.seldador.necr.chainphysics.screen_BS.ScreenManager;

import java.util.Locale;

public class Necr extends Game implements RewardListener {
    private final AdsController adsController;

    public final VibrationBridge vibration;

    public final PlayGamesService playGames;

    /**
     * Camera shake that playCoreExplosion applies together with the explosion sound.
     */
    public static final float EXPLOSION_SHAKE_POWER = 0.30f;
    public static final float EXPLOSION_SHAKE_DURATION = 0.13f;

    /**
     * Volume and pitch pairs for monster death sounds; Boss and Bomb both pass the BOSS pair to
     * playMonsterDeathSound, where the lower pitch gives a deeper pop.
     */
    public static final float BASE_VOLUME = 0.65f;
    public static final float BOSS_VOLUME = 0.95f;
    public static final float JELLY_VOLUME = 0.60f;
    public static final float DOCTOR_VOLUME= 0.70f;
    public static final float EXPLOSION_VOLUME = 1.00f;

    public static final float BASE_PITCH = 1.00f;
    public static final float BOSS_PITCH = 0.72f;
    public static final float JELLY_PITCH= 1.22f;
    public static final float DOCTOR_PITCH= 0.90f;
    public static final float EXPLOSION_PITCH = 0.60f;

    private final ReviewController reviewController;
    /**
     * Set on the first dispose so a second call returns without freeing assets twice.
     */
    private boolean disposed = false;
    private final ExternalLinks externalLinks;
    private final AnalyticsService analyticsService;

    private SpriteBatch batch;


    public FontManager fonts;
    /**
     * Uniform scale factor against a 1920x1080 reference, filled by calculateScale before the
     * fonts are initialised.
     */
    public float mashtab;


    public TextureAtlas atlas;

    public Texture background;

    public Sound soundPop;
    public Sound soundShot;
    public Sound soundLost;
    public Sound soundNewBest;
    public Music musicBackground;

    /**
     * Loaded from preferences in loadPreferences; the sound methods check soundOn before playing.
     */
    public boolean soundOn;
    public boolean musicOn;

    public boolean vibrationOn;

    public int bestScore = 0;

    public TextureRegion shockwave_soft;
    public TextureRegion pixel;

    public Necr(AdsController adsController, VibrationBridge vibration, ExternalLinks externalLinks, ReviewController reviewController, PlayGamesService playGames, AnalyticsService analyticsService) {
        this.adsController = adsController;
        this.vibration = vibration;
        this.externalLinks = externalLinks;
        this.reviewController = reviewController;
        // Missing services are replaced with no-op versions so callers need no null check; the
        // ads, links and review controllers are stored as given.
        this.playGames = (playGames != null) ? playGames : new NoOpPlayGamesService();
        this.analyticsService = (analyticsService != null) ? analyticsService : new NoOpAnalyticsService();
    }

    @Override
    public void create() {
        Analytics.init(analyticsService);

        batch = new SpriteBatch();
        fonts= new FontManager();
        // Must come before fonts.init, because it is what fills mashtab.
        calculateScale();

        fonts.init(mashtab);

        // The manager receives this instance before any screen is shown at the end of create.
        ScreenManager.getInstance().init(this);

        loadAssets();
        // Runs before applyAnalyticsUserProperties, which reports the flags loaded here.
        loadPreferences();

        Locale locale = Locale.getDefault();

        TextManager.load(locale);

        applyAnalyticsUserProperties(locale);

        // Shown last, once assets, settings and text are all in place.
        ScreenManager.getInstance().forceShow(ScreenId.INTRO);

    }

    @Override
    public void dispose() {
        if (disposed) return;
        disposed = true;

        // The null checks let dispose run even if create stopped before loading every resource.
        if (batch != null) batch.dispose();
        if (fonts != null) fonts.dispose();
        if (atlas != null) atlas.dispose();
        if (background != null) background.dispose();
        if (soundPop != null) soundPop.dispose();
        if (soundShot != null) soundShot.dispose();
        if (soundNewBest != null) soundNewBest.dispose();
        if (soundLost != null) soundLost.dispose();
        if (musicBackground != null) musicBackground.dispose();

        super.dispose();
    }


    /**
     * Takes the smaller of the width and height ratios to 1920x1080 so scaled content fits both
     * axes. A 2400x1080 screen gives 1.25 and 1.0, so mashtab is 1.0; a 1280x720 screen gives
     * 0.667 on both.
     */
    private void calculateScale() {
        float baseWidth = 1920f;
        float baseHeight = 1080f;
        float scaleX = Gdx.graphics.getWidth() / baseWidth;
        float scaleY =  Gdx.graphics.getHeight() / baseHeight;

        mashtab = Math.min(scaleX, scaleY);

    }

    private void loadAssets() {
        // The atlas is loaded first because the regions at the end of this method come from it;
        // findRegion yields null for a name the atlas lacks.
        atlas = new TextureAtlas("GameTexture.atlas");

        background = new Texture(Gdx.files.internal("fon.jpg"));

        soundPop = Gdx.audio.newSound(Gdx.files.internal("sound/monsterBoom.ogg"));
        soundShot = Gdx.audio.newSound(Gdx.files.internal("sound/shot.ogg"));
        soundNewBest = Gdx.audio.newSound(Gdx.files.internal("sound/new_best.ogg"));
        soundLost= Gdx.audio.newSound(Gdx.files.internal("sound/lost.ogg"));

        musicBackground = Gdx.audio.newMusic(Gdx.files.internal("sound/background.ogg"));

        shockwave_soft = atlas.findRegion("shockwave_soft");
        pixel = atlas.findRegion("pixel");


    }

    private void loadPreferences() {
        // Each setting falls back to its default when the key has never been saved: sound, music
        // and vibration on, and a best score of 0.
        Preferences prefs = Gdx.app.getPreferences("NEC");

        soundOn = prefs.getBoolean("sound_on", true);
        musicOn = prefs.getBoolean("music_on", true);
        vibrationOn = prefs.getBoolean("vibration_on", true);
        bestScore = prefs.getInteger("best_score", 0);

        prefs.flush();
    }

    /**
     * Reuses the shot sound at 55% volume and raises the pitch of only that playing instance,
     * through the id returned by play.
     */
    public void playTeleportSound() {
        if (!soundOn || soundShot == null) return;
        long id = soundShot.play(0.55f);
        soundShot.setPitch(id, 1.18f);
    }

    public void playMonsterDeathSound(float volume, float pitch) {
        if (!soundOn || soundPop == null) return;
        long id = soundPop.play(volume);
        soundPop.setPitch(id, pitch);
    }

    /**
     * The shake is applied even with sound off, so the screen feedback does not depend on the
     * sound setting.
     */
    public void playCoreExplosion(CameraShake shake) {
        if (soundOn && soundPop != null) {
            long id = soundPop.play(EXPLOSION_VOLUME);
            soundPop.setPitch(id, EXPLOSION_PITCH);
        }
        if (shake != null) shake.shake(EXPLOSION_SHAKE_POWER, EXPLOSION_SHAKE_DURATION);
    }


    public SpriteBatch getBatch() {
        return batch;
    }

    public float getMashtab() {
        return mashtab;
    }

    public AdsController getAdsController() {
        return adsController;
    }

    @Override
    public void onRewardedShotsGranted(int amount) {
        // Shots are added only while a GameScreen is current; a grant that arrives on any other
        // screen is dropped.
        if (getScreen() instanceof GameScreen gs) {
            gs.addShots(amount);
        }
    }

    public ExternalLinks getExternalLinks() {
        return externalLinks;
    }



    public ReviewController getReviewController() {
        return reviewController;
    }

    private void applyAnalyticsUserProperties(Locale locale) {
        // A null locale is reported as "unknown", and each flag as "1" or "0".
        Analytics.userProp("lang", (locale != null) ? locale.getLanguage() : "unknown");
        Analytics.userProp("sound_on", soundOn ? "1" : "0");
        Analytics.userProp("music_on", musicOn ? "1" : "0");
        Analytics.userProp("vibration_on", vibrationOn ? "1" : "0");
    }
}
