/*
 * Splash screen that draws the background, logo, title and a load bar filling over four seconds,
 * then hands over to the menu. Each render call runs update and then draw. Update advances a timer
 * and the fake progress, and leaves LOADING once progress is full, the flags set in show are true
 * and two seconds have passed. In READY it starts looping music if enabled, requests a single fade
 * transition to the menu and moves to DONE. Draw closes its batch before the transition manager
 * updates and paints its overlay on top.
 */
package com.seldador.necr.chainphysics.screen_BS;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.seldador.necr.chainphysics.Necr;
import com.seldador.necr.chainphysics.i18n.TextManager;

public class IntroScreen implements Screen {

    private final Necr game;

    // ===== ASSETS =====
    private Texture background;
    private TextureRegion logo;
    private TextureRegion loadBarBg;
    private TextureRegion loadBarFill;
    private Music musicBackground;

    // ===== STATE =====
    private boolean menuRequested = false;
    /**
     * LOADING waits for the conditions checked in update, READY lasts exactly one frame, and DONE
     * does nothing further.
     */
    private enum IntroState {
        LOADING,
        READY,
        DONE
    }

    private IntroState state = IntroState.LOADING;

    // ===== LOAD SIM =====
    private float loadProgress = 0f;
    /**
     * Each frame adds delta / LOAD_SPEED to the progress, so a 0.016 s frame adds 0.004 and the
     * bar fills in four seconds.
     */
    private static final float LOAD_SPEED = 4f; // сек до 100%

    // ===== FLAGS =====
    private boolean assetsLoaded = false;
    private boolean servicesReady = false;
    private float showTimer = 0f;
    /**
     * The bar alone needs four seconds, so this minimum only delays the switch if LOAD_SPEED drops
     * below 2.
     */
    private static final float MIN_SHOW_TIME = 2f;

    private final GlyphLayout layout = new GlyphLayout();
    private final GlyphLayout layoutBlack = new GlyphLayout();
    private SpriteBatch batch;

    private float mashtab;
    private BitmapFont bigFont;
    private BitmapFont bigBlackFont;

    public IntroScreen(Necr game) {
        this.game = game;
        this.batch = game.getBatch();
        this.mashtab = game.getMashtab();
        bigFont = game.fonts.big;
        bigBlackFont = game.fonts.bigShadow;
    }

    @Override
    public void show() {
        // Both calls set the flags that update checks before leaving LOADING, so the screen cannot
        // advance before show has run.
        loadAssets();
        initServices();
    }

    private void loadAssets() {
        // Assets are taken from the game object rather than loaded here.
        background = game.background;
        logo = game.atlas.findRegion("Win");
        loadBarBg = game.atlas.findRegion("LoadNo");
        loadBarFill = game.atlas.findRegion("LoadYes");
        musicBackground = game.musicBackground;

        assetsLoaded = true;
    }

    private void initServices() {
        servicesReady = true;
    }

    @Override
    public void render(float delta) {
        update(delta);
        draw(delta);
    }

    private void update(float delta) {
        showTimer += delta;

        // ---- fake loading progress ----
        if (loadProgress < 1f) {
            loadProgress += delta / LOAD_SPEED;
            // Clamps progress so the last frame cannot overshoot and draw the fill wider than the
            // bar background.
            loadProgress = Math.min(loadProgress, 1f);
        }

        switch (state) {

            case LOADING:
                if (loadProgress >= 1f
                    && assetsLoaded
                    && servicesReady
                    && showTimer >= MIN_SHOW_TIME) {
                    state = IntroState.READY;
                }
                break;

            case READY:
                // The isPlaying check keeps music that is already running from being restarted.
                if (game.musicOn && musicBackground != null && !musicBackground.isPlaying()) {
                    musicBackground.setLooping(true);
                    musicBackground.setVolume(0.15f);
                    musicBackground.play();
                }
                if(!menuRequested){
                    menuRequested = true;
                    // → переход в меню
                    ScreenManager.getInstance().getTransition().transitionTo(ScreenId.MENU, TransitionManager.Effect.FADE);
                }

                // Moving to DONE means the READY branch, with its music and transition calls, runs
                // only once.
                state = IntroState.DONE;
                break;
            case DONE:
                break;
        }
    }

    private void draw(float delta) {
        TransitionManager tm = ScreenManager.getInstance().getTransition();

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();

        // Фон
        batch.draw(background, 0, 0,
            Gdx.graphics.getWidth(), Gdx.graphics.getHeight());


        // Тонирование
        batch.setColor(0, 0, 0, 0.08f);
        // game.pixel is stretched over the whole screen at 8% black alpha to darken the background
        // slightly; the colour is reset to white afterwards so the logo and text are not tinted.
        batch.draw(game.pixel, 0, 0,
            Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.setColor(Color.WHITE);

        // Лого
        float logoSize = logo.getRegionWidth() * 0.9f * mashtab;
        // The logo is drawn square, using its region width for both sides, scaled to 90% and by
        // mashtab, and centred on the screen.
        batch.draw(logo,
            Gdx.graphics.getWidth() / 2f - logoSize / 2f,
            Gdx.graphics.getHeight() / 2f - logoSize / 2f,
            logoSize,
            logoSize);

        // Текст
        String logoText = TextManager.get("menu.name");
        layout.setText(bigFont, logoText);
        layoutBlack.setText(bigBlackFont, logoText);
        // The title is centred by the main layout's width, and its y of twice the text height
        // places it near the bottom; the shadow is shifted right and up by twice mashtab.
        drawTextWithShadow(bigFont,bigBlackFont, layout,layoutBlack,
            Gdx.graphics.getWidth() / 2f - layout.width / 2f ,
            layout.height * 2f,mashtab * 2f);

        // Полоса загрузки (декоративная)
        float barWidth = loadBarBg.getRegionWidth() * mashtab;
        float barHeight = loadBarBg.getRegionHeight() * mashtab;
        float barX = Gdx.graphics.getWidth() / 2f - barWidth / 2f;
        // The bar sits one bar height above the bottom edge, and its fill width is barWidth times
        // progress, so it is half full after two seconds.
        float barY = barHeight;

        batch.draw(loadBarBg, barX, barY, barWidth, barHeight);
        batch.draw(loadBarFill,
            barX,
            barY,
            barWidth * loadProgress,
            barHeight);

        batch.end();
        // The transition is updated and drawn after batch.end, so its overlay covers the finished
        // frame.
        tm.update(delta);

        // ПИШЕМ ОВЕРЛЕЙ СВЕРХУ
        tm.renderOverlay();
    }
    private void drawTextWithShadow(
        BitmapFont font,
        BitmapFont shadowFont,
        GlyphLayout layout,
        GlyphLayout shadowLayout,
        float x,
        float y,
        float shadowOffset
    ) {
        // Тень (черный текст, чуть смещен)
        shadowFont.draw(batch, shadowLayout, x + shadowOffset, y + shadowOffset);

        // Основной текст
        font.draw(batch, layout, x, y);
    }

    @Override public void resize(int w, int h) {}
    @Override public void pause() {}
    @Override public void resume() {}
    @Override public void hide() {}
    @Override public void dispose() {}
}
