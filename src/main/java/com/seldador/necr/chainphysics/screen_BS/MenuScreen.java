/*
 * Draws the main menu and turns taps on it into screen changes, leaderboard or sign-in requests, a
 * rewarded ad, a developer page or a review page. show() measures each label with the game's fonts
 * and stores tap rectangles in y-up pixels scaled by mashtab. It then installs an input adapter
 * that tests those rectangles. render() reads the same rectangles to place the text, so show()
 * must run before render(), which also needs the rankController and infoToast that show() creates.
 * One shared pair of GlyphLayouts and one saved transform matrix serve as scratch for every draw
 * helper.
 */
package com.seldador.necr.chainphysics.screen_BS;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.seldador.necr.chainphysics.AdsController;
import com.seldador.necr.chainphysics.Necr;
import com.seldador.necr.chainphysics.ReviewController;
import com.seldador.necr.chainphysics.analytics.AParams;
import com.seldador.necr.chainphysics.analytics.Analytics;
import com.seldador.necr.chainphysics.i18n.TextManager;

public class MenuScreen implements Screen {
    private final Necr game;
    private SpriteBatch batch;
    private Texture background;
    private BitmapFont bigFont, bigBlackFont, smallFont, smallBlackFont;
    private final BitmapFont normalFont;
    private BitmapFont normalBlackFont;
    /**
     * Tap rectangles in y-up screen pixels; show() sets them and both touchUp and render read
     * them.
     */
    private Rectangle startBounds = new Rectangle();
    private Rectangle settingsBounds = new Rectangle();
    private Rectangle rankBounds = new Rectangle();
    private Rectangle bestBounds = new Rectangle();


    private final GlyphLayout layout = new GlyphLayout();
    private final GlyphLayout layoutBlack = new GlyphLayout();
    private float centerX;
    /**
     * Scale factor taken from the game and multiplied into every padding, position and shadow
     * offset below.
     */
    private float mashtab;
    /**
     * Seconds accumulated for the START pulse; startScale is eased toward a target derived from it
     * each frame.
     */
    private float startPulseTime = 0f;
    private float startScale = 1f;

    /**
     * Alpha used to draw the rip panel over the dimmed background.
     */
    private static final float RIP_ALPHA = 0.32f;

    /**
     * Horizontal and vertical padding around the widest panel text, multiplied by mashtab in
     * show().
     */
    private static final float RIP_PAD_X = 120f;
    private static final float RIP_PAD_Y = 28f;
    /**
     * Read once in the constructor, so this instance shows the score from when it was built.
     */
    private int bestScore;
    private RankController rankController;
    private InfoToast infoToast;

    /**
     * Holds the batch transform while START or the rituals caption is drawn scaled, so it can be
     * restored.
     */
    private final Matrix4 tmpMatrix = new Matrix4();

    private TextureRegion ripBg;

    // Поддержка
    private boolean supportUnlocked;

    private TextureRegion adsIcon;

    /**
     * A zero-width rateBounds means the rate line is hidden; touchUp and render both check width >
     * 0 before using it.
     */
    private Rectangle supportAdBounds = new Rectangle();
    private Rectangle rateBounds = new Rectangle();
    private Rectangle moreGamesBounds = new Rectangle();
    private Rectangle supportRitualsBounds = new Rectangle();

    // “/rip/” фон под START и строками поддержки

    private Rectangle ripBounds = new Rectangle();

    /**
     * Analytics source for the next menu_open event; show() logs it and then resets it to
     * "app_start".
     */
    private String openSource = "app_start";

    /**
     * Only caches the batch, background, fonts, scale and best score from the game; nothing is
     * allocated here.
     */
    public MenuScreen(Necr game) {
        this.game = game;
        batch = game.getBatch();
        background = game.background;
        bigFont = game.fonts.big;
        bigBlackFont = game.fonts.bigShadow;
        normalFont = game.fonts.normal;
        normalBlackFont = game.fonts.normalShadow;
        smallFont = game.fonts.small;
        smallBlackFont = game.fonts.smallShadow;
        mashtab = game.getMashtab();
        bestScore = game.bestScore;
    }

    @Override
    public void show() {

        // A silent sign-in attempt is made every time the menu is shown.
        game.playGames.signInSilently(); // тихо
        centerX = Gdx.graphics.getWidth() / 2f;
        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();

        // The START rectangle is the text size plus 60×mashtab in width and 40×mashtab in height,
        // centered on screen; with text 200 wide and mashtab 1 it is 260 wide starting at
        // centerX-130.
        layout.setText(bigFont, TextManager.get("menu.start"));
        float bw = layout.width + 60 * mashtab;
        float bh = layout.height + 40 * mashtab;
        startBounds.set(centerX - bw / 2f, h / 2f - bh / 2f, bw, bh);

        // Верхние кнопки
        float topY = Gdx.graphics.getHeight() - 70 * mashtab;

        // Rank слева
        layout.setText(normalFont, TextManager.get("menu.rank"));
        // Left edge is fixed at 100×mashtab; the rectangle's bottom sits one text height below
        // topY and its height adds 20×mashtab, so the text top (rect top) lands 20×mashtab above
        // topY.
        rankBounds.set(100 * mashtab, topY - layout.height, layout.width + 30 * mashtab, layout.height + 20 * mashtab);

        // Best по центру
        layout.setText(normalFont, TextManager.get("menu.best"));
        bestBounds.set(centerX - layout.width / 2f - 20 * mashtab, topY - layout.height,
                layout.width + 40 * mashtab, layout.height + 20 * mashtab);

        // Settings справа
        layout.setText(normalFont, TextManager.get("menu.settings"));
        // Width is measured first so the right edge can sit 100×mashtab from the screen's right
        // side.
        float sw = layout.width + 30 * mashtab;
        settingsBounds.set(Gdx.graphics.getWidth() - sw - 100 * mashtab, topY - layout.height,
                sw, layout.height + 20 * mashtab);

        // иконка нужна уже для расчёта ширины строки рекламы
        adsIcon = game.atlas.findRegion("Ads");

        // === Поддержка под "START" ===
        {
            // Unlock is decided once per show(); taps and drawing use this flag until the menu is
            // shown again.
            boolean internet = game.playGames.isInternetAvailable();
            supportUnlocked = SupportGate.isUnlocked(internet);

            if (supportUnlocked) {
                // 1) Смотреть рекламу (вверху)
                float y = 325 * mashtab;
                float x = w * 0.5f;

                String s1 = TextManager.get("support.ad");
                layout.setText(smallFont, s1);
                float iconH = layout.height;
                float iconW = 0f;
                float gapW = 0f;
                // The icon height matches the text height and its width keeps the atlas aspect,
                // falling back to square on a zero-height region; a 64×32 region with 20-pixel
                // text gives iconW 40 and gapW 7.
                if (adsIcon != null) {
                    float rw = adsIcon.getRegionWidth();
                    float rh = adsIcon.getRegionHeight();
                    float aspect = (rh != 0f) ? (rw / rh) : 1f;
                    iconW = iconH * aspect;
                    gapW = iconH * 0.35f;
                }
                // The rectangle spans icon, gap and text plus 20×mashtab on each side;
                // drawSupportAdLine repeats the same widths so its centering matches this tap
                // area.
                float lineW = iconW + gapW + layout.width;
                supportAdBounds.set(x - lineW / 2f - 20 * mashtab, y, lineW + 40 * mashtab, layout.height + 20 * mashtab);

                // Fixed bottoms for the support lines in mashtab units from the screen bottom: ad
                // at 325, more games at 175, rate at 25.
                float y1 = 25 * mashtab;

                // 3) Оценить игру (только если ещё не выбрали "не спрашивать")
                if (SupportGate.isRateAllowed()) {
                    String s2 = TextManager.get("support.rate");
                    layout.setText(smallFont, s2);
                    // Same padding rule as the other lines: text width plus 40×mashtab, centered
                    // on x.
                    rateBounds.set(x - layout.width / 2f - 20 * mashtab, y1, layout.width + 40 * mashtab, layout.height + 20 * mashtab);
                } else {
                    // An all-zero rectangle marks the rate line as hidden for both touchUp and
                    // render.
                    rateBounds.set(0, 0, 0, 0); // скрыть кнопку
                }
                float y2 = 175 * mashtab;

                // 2) MORE GAMES
                String s3 = TextManager.get("support.moregames");
                layout.setText(smallFont, s3);
                moreGamesBounds.set(x - layout.width / 2f - 20 * mashtab, y2, layout.width + 40 * mashtab, layout.height + 20 * mashtab);

                // 4) Ритуалы рекламы
                int rituals = SupportGate.getRitualsCount();
                if (rituals >= 1) {

                    String supportText = TextManager.get("support.ad");
                    layout.setText(smallFont, supportText);

                    String sub = TextManager.get("support.rituals") + rituals;
                    layout.setText(smallFont, sub);

                }
            }
        }

        // === “/rip/” фон ===
        ripBg = game.atlas.findRegion("rip");


        // The rip panel is as wide as the widest of START and the visible support labels plus padX
        // on each side.
        float padX = RIP_PAD_X * mashtab;
        float padY = RIP_PAD_Y * mashtab;

// считаем самую длинную строку
        layout.setText(bigFont, TextManager.get("menu.start"));
        float maxTextW = layout.width;

        if (supportUnlocked) {
            layout.setText(smallFont, TextManager.get("support.ad"));
            maxTextW = Math.max(maxTextW, layout.width);

            layout.setText(smallFont, TextManager.get("support.moregames"));
            maxTextW = Math.max(maxTextW, layout.width);

            if (rateBounds.width > 0f) {
                layout.setText(smallFont, TextManager.get("support.rate"));
                maxTextW = Math.max(maxTextW, layout.width);
            }
        }

        float panelW = padX * 2f + maxTextW;
        // Its height runs from the screen bottom to half a START height above the START rectangle,
        // plus padY; with START at y 500, height 100 and padY 28, the top is 678.
        float top = startBounds.y + startBounds.height * 1.5f + padY;
        float bottom = 0f;

        // Since bottom is 0, the top value doubles as the rectangle height.
        ripBounds.set(centerX - panelW / 2f, bottom, panelW, top);

        // Ранг-контроллер
        rankController = new RankController(game.playGames);
        infoToast = new InfoToast(smallFont);


        // Input
        InputAdapter input = new InputAdapter() {
            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                // Taps are ignored, and reported unhandled, while a screen transition is running.
                if (ScreenManager.getInstance().getTransition().isActive()) return false;

                // Touch y is top-down, so it is flipped to match the y-up rectangles; checks below
                // run in order and the first match consumes the tap.
                float yy = Gdx.graphics.getHeight() - y;

                // START
                if (startBounds.contains(x, yy)) {
                    ScreenManager.getInstance().show(ScreenId.GAME);
                    return true;
                }

                // SETTINGS
                if (settingsBounds.contains(x, yy)) {
                    Analytics.log("settings_open", AParams.create().put("source", "menu").build());
                    ScreenManager.getInstance().show(ScreenId.SETTINGS);
                    return true;
                }


                // RANK — по состоянию
                if (rankBounds.contains(x, yy)) {
                    // Connectivity and sign-in are queried again at tap time rather than reusing
                    // the values from show().
                    boolean internet = game.playGames.isInternetAvailable();
                    boolean signedIn = game.playGames.isSignedIn();
                    // Without internet, only a toast is shown and no sign-in or leaderboard call
                    // is made.
                    if (!internet) {
                        Analytics.log("rank_click", AParams.create()
                                .put01("signed_in", signedIn)
                                .put01("internet", internet)
                                .put("action", "toast_no_connection")
                                .build());
                        infoToast.show(TextManager.get("info.no_connection"));
                        return true;
                    }

                    // Each outcome is logged with its action name before the platform call, and
                    // the tap is consumed either way.
                    if (signedIn) {
                        Analytics.log("rank_click", AParams.create()
                                .put01("signed_in", signedIn)
                                .put01("internet", internet)
                                .put("action", "open_leaderboard")
                                .build());
                        game.playGames.showLeaderboard();
                    } else {
                        Analytics.log("rank_click", AParams.create()
                                .put01("signed_in", signedIn)
                                .put01("internet", internet)
                                .put("action", "start_sign_in")
                                .build());
                        game.playGames.signInInteractive();
                    }
                    return true;
                }

                // SUPPORT — rewarded ad
                if (supportUnlocked && supportAdBounds.contains(x, yy)) {
                    // Three checks run in order: a missing controller, the daily limit, then ad
                    // readiness; each failure shows a toast and consumes the tap.
                    AdsController ads = game.getAdsController();
                    if (ads == null) {
                        infoToast.show(TextManager.get("support.notavailable"));
                        return true;
                    }

                    if (!ads.canShowSupportToday()) {
                        infoToast.show(TextManager.get("support.cooldown"));
                        return true;
                    }

                    if (!ads.isSupportRewardedReady()) {
                        infoToast.show(TextManager.get("support.notavailable"));
                        return true;
                    }

                    ads.showSupportRewarded(
                            // onReward
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The ritual counter grows only when the reward is granted. A
                                    // failed ad only shows a toast.
                                    SupportGate.incrementRituals();
                                    infoToast.show(TextManager.get("support.thanks"));
                                }
                            },
                            // onFailed
                            new Runnable() {
                                @Override
                                public void run() {
                                    infoToast.show(TextManager.get("support.notavailable"));
                                }
                            }
                    );
                    return true;
                }

                // MORE GAMES
                if (moreGamesBounds.contains(x, yy)) {
                    // With no external link handler the tap is still consumed and nothing opens.
                    if (game.getExternalLinks() != null) game.getExternalLinks().openDeveloperPage();
                    return true;
                }

                // RATE GAME
                if (rateBounds.width > 0 && rateBounds.contains(x, yy)) {
                    // On success the gate is told never to ask again; a failed open or a missing
                    // controller both show the rate.failed toast.
                    ReviewController rc = game.getReviewController();
                    if (rc != null) {
                        rc.openGamePage(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        SupportGate.setRateNeverAskAgain();
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        infoToast.show(TextManager.get("rate.failed"));
                                    }
                                }
                        );
                    } else {
                        infoToast.show(TextManager.get("rate.failed"));
                    }
                    return true;
                }

                return false;
            }
        };

        // Replaces any previous input processor, so only this adapter receives touches while the
        // menu is active.
        Gdx.input.setInputProcessor(input);

        // Logs the menu opening with the source set by setOpenSource; the reset afterwards makes
        // later shows report "app_start" unless set again.
        Analytics.log("menu_open", AParams.create()
                .put("source", openSource)
                .put("bg_id", 0)
                .put01("signed_in", game.playGames.isSignedIn())
                .put01("internet", game.playGames.isInternetAvailable())
                .build());
        openSource = "app_start"; // дефолт
    }

    @Override
    public void render(float delta) {
        // Fetched once per frame; updated and drawn after batch.end().
        TransitionManager transition = ScreenManager.getInstance().getTransition();

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The projection is reset to window pixels every frame so drawing matches the y-up tap
        // rectangles.
        batch.setProjectionMatrix(batch.getProjectionMatrix().idt().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        batch.begin();

        batch.setColor(Color.WHITE);
        batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // A one-pixel texture stretched over the screen at 8% black dims the background.
        batch.setColor(0f, 0f, 0f, 0.08f); // насколько сильно глушить фон
        batch.draw(game.pixel, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.setColor(Color.WHITE);

        // The panel is drawn only when the atlas has a "rip" region.
        if (ripBg != null) {
            batch.setColor(1f, 1f, 1f, RIP_ALPHA);
            batch.draw(ripBg, ripBounds.x, ripBounds.y, ripBounds.width, ripBounds.height);
            batch.setColor(Color.WHITE);
        }

        // Font colors are set every frame because the helpers below change the shared fonts'
        // colors.
        normalFont.setColor(0.9f, 0.9f, 0.9f, 0.85f);
        normalBlackFont.setColor(0f, 0f, 0f, 0.34f);
        bigFont.setColor(1f, 1f, 1f, 1f);
        bigBlackFont.setColor(0f, 0f, 0f, 0.28f);

        // START — по центру
        // 1) Считаем цель и тихонько "едем" к ней
        startPulseTime += delta * 1f; // скорость лёгкой пульсации
        // t swings between 0 and 1 with a period of about 10.5 seconds (2π/0.6).
        float t = 0.5f + 0.5f * (float) Math.sin(startPulseTime * 0.6f); // 0..1
        float target = 1.0f + 0.035f * t; // целимся 1.00..1.035

        // Moves a fraction 5×delta of the remaining gap each frame; at 60 fps that is 1/12 of the
        // gap.
        startScale += (target - startScale) * (5f * delta); // "потяжка" к цели

        // 2) Готовим текст
        layout.setText(bigFont, TextManager.get("menu.start"));
        layoutBlack.setText(bigBlackFont, TextManager.get("menu.start"));

        // BitmapFont draws with y at the top of the text, so the rectangle's top edge is used.
        float textX = centerX - layout.width / 2f;
        float textY = startBounds.y + startBounds.height;

// 3) Масштабируем ТОЛЬКО START вокруг центра его текста
        batch.flush(); // перед сменой transform
        tmpMatrix.set(batch.getTransformMatrix());

        // The pivot is the center of the START text, so scaling grows it in place.
        float pivotX = textX + layout.width / 2f;
        float pivotY = textY - layout.height / 2f;

        // Translate, scale, translate back scales around the pivot instead of the screen origin.
        batch.getTransformMatrix()
                .translate(pivotX, pivotY, 0f)
                .scale(startScale, startScale, 1f)
                .translate(-pivotX, -pivotY, 0f);
        // Setting the batch's own matrix back makes the batch pick up the change.
        batch.setTransformMatrix(batch.getTransformMatrix());

// 4) Рисуем START (тень + само)
        drawTextWithShadow(bigFont, bigBlackFont, layout, layoutBlack, textX, textY, 3f * mashtab);

// 5) Сразу возвращаем transform назад, чтобы остальное НЕ масштабировалось
        batch.flush();
        // Flushing before the restore keeps the scale limited to START.
        batch.setTransformMatrix(tmpMatrix);


        // RANK — по состоянию
        RankController.RankState state = rankController.getState();
        layout.setText(normalFont, TextManager.get("menu.rank"));
        layoutBlack.setText(normalBlackFont, TextManager.get("menu.rank"));

        float rankX = rankBounds.x;
        float rankTextY = rankBounds.y + rankBounds.height;

        drawTextWithShadow(normalFont, normalBlackFont, layout, layoutBlack, rankX, rankTextY, 2f * mashtab);

        if (state == RankController.RankState.NOT_LOGGED_IN) {
            smallFont.setColor(0.9f, 0.9f, 0.9f, 0.55f);
            smallBlackFont.setColor(0f, 0f, 0f, 0.42f);

            layout.setText(smallFont, TextManager.get("menu.signin"));
            layoutBlack.setText(smallBlackFont, TextManager.get("menu.signin"));

            // The hint is drawn from the rectangle's bottom, directly under the Rank text.
            float signInY = rankBounds.y;
            drawTextWithShadow(smallFont, smallBlackFont, layout, layoutBlack, rankX, signInY, 1.5f * mashtab);

            // Only smallFont is reset here; the support section sets both small fonts again before
            // use.
            smallFont.setColor(Color.WHITE);
        }

        // BEST — по центру
        String bestText = TextManager.get("menu.best") + bestScore;
        layout.setText(normalFont, bestText);
        layoutBlack.setText(normalBlackFont, bestText);

        drawTextWithShadow(
                normalFont,
                normalBlackFont,
                layout,
                layoutBlack,
                centerX - layout.width / 2f,
                bestBounds.y + bestBounds.height,
                2f * mashtab
        );

        // SETTINGS — справа
        layout.setText(normalFont, TextManager.get("menu.settings"));
        layoutBlack.setText(normalBlackFont, TextManager.get("menu.settings"));

        drawTextWithShadow(
                normalFont,
                normalBlackFont,
                layout,
                layoutBlack,
                settingsBounds.x,
                settingsBounds.y + settingsBounds.height,
                2f * mashtab
        );

        normalFont.setColor(Color.WHITE); // вернём для остальных надписей

// === Поддержка ===
        if (supportUnlocked) {
            // Colors for the ad line; its icon is tinted with smallFont's color.
            smallFont.setColor(0.9f, 0.9f, 0.9f, 0.85f);
            smallBlackFont.setColor(0f, 0f, 0f, 0.34f);

            // 1) Смотреть рекламу (с иконкой SHOW ADS)
            drawSupportAdLine(TextManager.get("support.ad"), supportAdBounds);


            // ритуалы (только если >=1)
            int rituals = SupportGate.getRitualsCount();
            if (rituals >= 1) {
                // The rituals caption is drawn at 85% size and 60% alpha, 6×mashtab below the ad
                // label.
                float gap = 6f * mashtab;
                float alpha = 0.60f;
                float scale = 0.85f;          // размер

                smallFont.setColor(0.92f, 0.92f, 0.92f, alpha);
                smallBlackFont.setColor(0f, 0f, 0f, 0.28f);

                // позиция: под строкой "SHOW ADS"
                String supportText = TextManager.get("support.ad");
                layout.setText(smallFont, supportText);
                float supportTextW = layout.width;
                float supportTextH = layout.height;

                // Left edge is where the ad label text alone would start if centered within
                // supportAdBounds.
                float supportTextX = supportAdBounds.x + (supportAdBounds.width - supportTextW) / 2f;
                float supportBaselineY = supportAdBounds.y + supportAdBounds.height; // верх контура ShowAds
                String sub = TextManager.get("support.rituals") + rituals;
                layout.setText(smallFont, sub);
                // The caption top sits one label height plus the gap below the ad line's top; with
                // a rectangle at y 325, height 40, text height 20 and gap 6 that is 339.
                float subBaselineY = (supportBaselineY - supportTextH - gap); // без учёта scale
                drawScaledTextLeftAligned(
                        smallFont, smallBlackFont,
                        sub,
                        supportTextX, subBaselineY,
                        scale, alpha,
                        1.5f * mashtab
                );


            }


            // Reset after the rituals caption, because drawScaledTextLeftAligned leaves smallFont
            // white and smallBlackFont opaque black.
            smallFont.setColor(0.92f, 0.92f, 0.92f, 0.85f);
            smallBlackFont.setColor(0f, 0f, 0f, 0.34f);


            // 3) Оценить игру
            if (rateBounds.width > 0f) {
                drawSupportLine(TextManager.get("support.rate"), rateBounds);
            }


            drawSupportLine(TextManager.get("support.moregames"), moreGamesBounds);

        }

        // The toast is drawn last inside the batch so it appears over all menu text.
        infoToast.update(delta);
        infoToast.render(batch);
        batch.end();

        // overlay после end()
        transition.update(delta);
        // The transition overlay is drawn after batch.end(), over the whole frame.
        transition.renderOverlay();
        batch.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Draws the shadow layout first, offset up and right, then the main layout on top; both
     * layouts must already hold the same text.
     */
    private void drawTextWithShadow(BitmapFont font, BitmapFont shadowFont, GlyphLayout layout,
                                    GlyphLayout shadowLayout, float x, float y,
                                    float shadowOffset) {
        shadowFont.draw(batch, shadowLayout, x + shadowOffset, y + shadowOffset);
        font.draw(batch, layout, x, y);
    }
    /**
     * Centers the text horizontally in the rectangle, with its top at the rectangle's top edge.
     */
    private void drawSupportLine(String text, Rectangle r) {
        layout.setText(smallFont, text);
        layoutBlack.setText(smallBlackFont, text);

        float x = r.x + (r.width - layout.width) / 2f;
        float y = r.y + r.height;

        drawTextWithShadow(smallFont, smallBlackFont, layout, layoutBlack, x, y, 1.5f * mashtab);
    }

    /**
     * Scales around the text's bottom-left so the left edge stays at x, draws the shadow down and
     * right at 30% of alpha, then restores the transform; it overwrites both fonts' colors and
     * leaves them white and opaque black.
     */
    private void drawScaledTextLeftAligned(BitmapFont font, BitmapFont shadowFont, String text,
                                           float x, float y, float scale, float alpha,
                                           float shadowOffset) {
        layout.setText(font, text);
        layoutBlack.setText(shadowFont, text);

        batch.flush();
        tmpMatrix.set(batch.getTransformMatrix());

        float pivotX = x;
        // y is the top of the text, so the pivot is one text height lower.
        float pivotY = y - layout.height; // y = верх текста

        batch.getTransformMatrix()
                .translate(pivotX, pivotY, 0f)
                .scale(scale, scale, 1f)
                .translate(-pivotX, -pivotY, 0f);
        batch.setTransformMatrix(batch.getTransformMatrix());

        shadowFont.setColor(0f, 0f, 0f, 0.30f * alpha);
        shadowFont.draw(batch, layoutBlack, x + shadowOffset, y - shadowOffset);

        font.setColor(0.92f, 0.92f, 0.92f, alpha);
        font.draw(batch, layout, x, y);

        batch.flush();
        batch.setTransformMatrix(tmpMatrix);
        font.setColor(Color.WHITE);
        shadowFont.setColor(0f, 0f, 0f, 1f);
    }


    // Пустые методы жизненного цикла
    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }

    /**
     * Must be called before show() to affect the next menu_open event.
     */
    public void setOpenSource(String source) {
        this.openSource = source;
    }

    /**
     * Rebuilds the icon and text widths the same way show() did, so icon, gap and text are
     * centered as one line inside the rectangle.
     */
    private void drawSupportAdLine(String text, Rectangle r) {
        // 1) шрифт и измерения
        layout.setText(smallFont, text);
        layoutBlack.setText(smallBlackFont, text);

        float lineCenterX = r.x + r.width / 2f;
        float baselineY = r.y + r.height; // текст рисуется от верхней границы строки
        float textTop = baselineY;
        float textBottom = baselineY - layout.height;

        float iconH = layout.height;
        float iconW = 0f;
        float gapW = 0f;

        if (adsIcon != null) {
            float rw = adsIcon.getRegionWidth();
            float rh = adsIcon.getRegionHeight();
            float aspect = (rh != 0) ? (rw / rh) : 1f;
            iconW = iconH * aspect;
            gapW = iconH * 0.35f;
        }

        float totalW = iconW + gapW + layout.width;
        float startX = lineCenterX - totalW / 2f;

        // 2) рисуем иконку
        if (adsIcon != null) {
            float iconX = startX;
            // The icon is vertically centered on the text's top-to-bottom span.
            float iconY = ((textTop + textBottom) / 2f) - iconH / 2f;

            // лёгкая тень иконки
            batch.setColor(0f, 0f, 0f, 0.30f);
            // The icon shadow is offset down and right by 1.5×mashtab, matching the text shadow
            // size.
            batch.draw(adsIcon, iconX + 1.5f * mashtab, iconY - 1.5f * mashtab, iconW, iconH);

            // сама иконка — цвет из шрифта (чтобы не осветлять)
            Color c = smallFont.getColor();
            batch.setColor(c.r, c.g, c.b, c.a);
            batch.draw(adsIcon, iconX, iconY, iconW, iconH);

            batch.setColor(Color.WHITE);
        }

        // 3) рисуем текст справа от иконки с тенью
        float textX = startX + iconW + gapW;
        drawTextWithShadow(smallFont, smallBlackFont, layout, layoutBlack, textX, baselineY, 1.5f * mashtab);
    }




}
