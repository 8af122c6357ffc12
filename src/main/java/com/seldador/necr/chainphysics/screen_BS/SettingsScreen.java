/*
 * Settings screen with three toggle rows (sound, music, vibration) and a back button, laid out
 * from the screen size and a fixed scale factor. show loads preferences, computes every rectangle
 * in layoutUI and installs a touch handler; render draws from those rectangles and stores the
 * vibration hint's area for later taps. Each toggle writes its preference, copies the value onto
 * the game object and reports an analytics property. Fonts, batch, background and scale are
 * borrowed from the game, and dispose releases nothing.
 */
package com.seldador.necr.chainphysics.screen_BS;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.seldador.necr.chainphysics.Necr;
import com.seldador.necr.chainphysics.analytics.Analytics;
import com.seldador.necr.chainphysics.i18n.TextManager;

public class SettingsScreen implements Screen {
    /**
     * Same preferences name as SupportGate, so both read and write one store.
     */
    private static final String PREFS_NAME = "NEC";
    private static final String PREF_SOUND_ON = "sound_on";
    private static final String PREF_MUSIC_ON = "music_on";
    private static final String PREF_VIBRATION_ON = "vibration_on";
    private static final String PREF_VIB_HINT_DISMISSED = "vib_hint_dismissed";
    private static final String PREF_VIB_HINT_SHOWN = "vib_tip_shown";

    private final Necr game;
    private final SpriteBatch batch;
    private final Texture background;

    private final BitmapFont bigFont;
    private final BitmapFont normalFont;
    private final BitmapFont smallFont;

    /**
     * One layout shared by the measuring and drawing helpers; each result must be used before the
     * next setText overwrites it.
     */
    private final GlyphLayout layout = new GlyphLayout();

    private final Rectangle soundBounds     = new Rectangle();
    private final Rectangle musicBounds     = new Rectangle();
    private final Rectangle vibrationBounds = new Rectangle();
    private final Rectangle backBounds      = new Rectangle();
    /**
     * Tap area of the vibration hint; zeroed while hidden, and taps on it are also gated by
     * showVibHint and the fade alpha.
     */
    private final Rectangle vibHintBounds   = new Rectangle();

    private Preferences prefs;

    private boolean soundOn;
    private boolean musicOn;
    private boolean vibrationOn;

    /**
     * Scale factor read once at construction; every base pixel size goes through s().
     */
    private final float mashtab;
    private float safePadX;
    private float safePadY;

    private static final float VIB_HINT_FONT_SCALE = 0.88f;

    private boolean showVibHint = false;
    /**
     * Fade-in progress from 0 to 1, used as the hint's alpha.
     */
    private float vibHintAlpha = 0f;
    private float vibHintTimer = 0f;

    /**
     * Label start x and the right edge that values align to, both derived from the sound row in
     * layoutUI.
     */
    private float optLabelX;
    private float optValueX;

    /**
     * Title baseline; set in layoutUI and recomputed, with a cap, on every render.
     */
    private float titleY;

    public SettingsScreen(Necr game) {
        this.game = game;
        this.batch = game.getBatch();
        this.background = game.background;

        this.bigFont = game.fonts.big;
        this.normalFont = game.fonts.normal;
        this.smallFont = game.fonts.small;

        // Toggle states start from the game's current values, not from preferences.
        this.soundOn = game.soundOn;
        this.musicOn = game.musicOn;
        this.vibrationOn = game.vibrationOn;

        this.mashtab = game.mashtab;
    }

    /**
     * Converts a base pixel size to screen pixels, e.g. s(280) with mashtab 1.5 gives 420.
     */
    private float s(float basePx) {
        return mashtab * basePx;
    }

    @Override
    public void show() {
        // The fonts are game-wide objects, so their colors are set again on every show.
        bigFont.setColor(0.85f, 0.85f, 0.85f, 1f);
        normalFont.setColor(0.85f, 0.85f, 0.85f, 1f);
        smallFont.setColor(0.65f, 0.65f, 0.65f, 1f);

        prefs = Gdx.app.getPreferences(PREFS_NAME);

        // Hint state is reset so it never carries over from an earlier visit.
        showVibHint = false;
        vibHintAlpha = 0f;
        vibHintTimer = 0f;
        vibHintBounds.set(0, 0, 0, 0);

        // Layout runs before input is hooked, so the first touch already sees valid rectangles.
        layoutUI();
        hookInput();
    }

    // ======== Плашечки выбора ========
    private static final float gapTitleToOptionsBase = 190f;
    private static final float gapBackToOptionsBase = 120f;

    private void layoutUI() {
        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();

        safePadX = Math.max(s(64), s(48));
        safePadY = Math.max(s(48), s(32));

        // BACK (правый верх)
        String backText = TextManager.get("settings.back");
        // The back button is at least twice its text width and line height, with floors of s(280)
        // by s(82), and sits flush in the top-right corner.
        float backW = Math.max(getTextWidth(normalFont, backText) * 2.0f, s(280));
        float backH = Math.max(normalFont.getLineHeight() * 2.0f, s(82));

        float backX = w - backW;
        float backY = h - backH;
        backBounds.set(backX, backY, backW, backH);

        // --- заголовок выравниваем по центру BACK ---
        float backCenterY = backBounds.y + backBounds.height * 0.5f;
        // Puts the title's cap-height midpoint on the back button's center line, so the two read
        // as one row.
        titleY = backCenterY + bigFont.getCapHeight() * 0.5f;

        // Ширина плашек: вдвое больше самого широкого текста строки
        float maxRowTextW = computeMaxRowTextWidth();
        // Rows are twice the widest label-plus-value text, at least s(860), then narrowed to fit
        // between the side safe pads.
        float btnW = Math.max(maxRowTextW * 2.0f, s(860));

        float maxAllowedW = w - safePadX * 2f;
        if (btnW > maxAllowedW) btnW = maxAllowedW;

        // Центрируем, но с "правым сдвигом" + безопасная зона
        float boxX = (w - btnW) * 0.5f + s(55);
        if (boxX < safePadX) boxX = safePadX;
        if (boxX + btnW > w - safePadX) boxX = (w - safePadX) - btnW;

        // --- РОВНОЕ БЛОКИРОВАНИЕ ПЛАШЕК ПОД ЗАГОЛОВКОМ/НАЗАД ---
        float minBtnH = Math.max(normalFont.getLineHeight() * 1.8f, s(72));
        float maxBtnH = Math.max(normalFont.getLineHeight() * 2.2f, s(96));

        float btnH = maxBtnH;

        float minGap = s(8);
        float maxGap = s(18);
        float rowGap = maxGap;

        //  Самое главное: верхняя граница должна быть НИЖЕ BACK
        float topLimit = titleY - s(gapTitleToOptionsBase);
        float underBack = backBounds.y - s(gapBackToOptionsBase);
        topLimit = Math.min(topLimit, underBack); // <— вот это “не заезжаем на кнопку”

        float bottomLimit = safePadY;

        // Vertical room for the three rows, from the bottom safe pad up to the lower of the two
        // top limits.
        float available = topLimit - bottomLimit;

        float minBlockH = minBtnH * 3f + minGap * 2f;
        // Too little room even at minimum sizes: the minimums are kept, free becomes 0, and the
        // block starts at the bottom limit and runs past the top limit.
        if (available < minBlockH) {
            btnH = minBtnH;
            rowGap = minGap;
        } else {
            // Shrinking order: first the gap drops to its minimum, then the height is solved to
            // fit and clamped. With mashtab 1 and small fonts, available 300 gives 324 at full
            // size and 304 with gap 8, so btnH = (300-16)/3 ≈ 94.7.
            float blockH = btnH * 3f + rowGap * 2f;
            if (blockH > available) {
                rowGap = minGap;
                blockH = btnH * 3f + rowGap * 2f;
                if (blockH > available) {
                    btnH = (available - rowGap * 2f) / 3f;
                    // This branch runs only when the minimum block fits, so the solved height is
                    // already at least minBtnH.
                    btnH = Math.max(minBtnH, Math.min(btnH, maxBtnH));
                }
            }
        }

        float stepY = btnH + rowGap;
        float blockHeight = btnH * 3f + rowGap * 2f;

        // Leftover space goes 55% below and 45% above the block; e.g. available 400 at full size
        // leaves free 76, so the block starts 41.8 above the bottom pad.
        float free = Math.max(0f, available - blockHeight);
        float bias = 0.55f;
        float blockBottomY = bottomLimit + free * bias;

        // Rows stack bottom-up: vibration lowest, then music, with sound on top.
        vibrationBounds.set(boxX, blockBottomY, btnW, btnH);
        musicBounds.set(boxX, blockBottomY + stepY, btnW, btnH);
        soundBounds.set(boxX, blockBottomY + 2f * stepY, btnW, btnH);

        // позиции текста/значения — от плашек, чтобы они ровно стояли по центру блока
        float padInside = Math.max(s(28), btnW * 0.045f);
        optLabelX = soundBounds.x + padInside;

        float valueRight = soundBounds.x + soundBounds.width - padInside;
        optValueX = valueRight - btnW * 0.12f;

        // сбрасываем область подсказки, она пересчитается при отрисовке
        vibHintBounds.set(0, 0, 0, 0);
    }

    private void hookInput() {
        // Replaces the current input processor; only touch release is handled.
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                // Во время перехода не реагируем
                if (ScreenManager.getInstance().getTransition().isActive()) return false;

                // Touch y counts from the top and drawing y from the bottom, so y is flipped
                // before any hit test.
                float yy = Gdx.graphics.getHeight() - y;

                // клик по плашке подсказки (только если она видима) — отключаем навсегда
                if (showVibHint && vibHintAlpha > 0.15f && vibHintBounds.contains(x, yy)) {
                    hideVibHintForever();
                    return true;
                }


                // Rows are tested after the hint because a hint opened above the vibration row
                // overlaps the music row, and a tap there must go to the hint.
                if (soundBounds.contains(x, yy)) {
                    soundOn = !soundOn;
                    // Each toggle flushes at once, so the choice is saved even if the app is
                    // closed right after.
                    prefs.putBoolean(PREF_SOUND_ON, soundOn).flush();
                    game.soundOn = soundOn;
                    Analytics.userProp("sound_on", soundOn ? "1" : "0");
                    return true;
                }
                if (musicBounds.contains(x, yy)) {
                    musicOn = !musicOn;
                    prefs.putBoolean(PREF_MUSIC_ON, musicOn).flush();
                    game.musicOn = musicOn;
                    Analytics.userProp("music_on", musicOn ? "1" : "0");

                    // Music starts only when it is not already playing, looping at volume 0.15;
                    // turning it off pauses it instead of stopping it.
                    if (game.musicBackground != null) {
                        if (game.musicOn) {
                            if (!game.musicBackground.isPlaying()) {
                                game.musicBackground.setLooping(true);
                                game.musicBackground.setVolume(0.15f);
                                game.musicBackground.play();
                            }
                        } else {
                            game.musicBackground.pause();
                        }
                    }
                    return true;
                }
                if (vibrationBounds.contains(x, yy)) {
                    vibrationOn = !vibrationOn;
                    prefs.putBoolean(PREF_VIBRATION_ON, vibrationOn).flush();
                    game.vibrationOn = vibrationOn;
                    Analytics.userProp("vibration_on", vibrationOn ? "1" : "0");

                    // Turning vibration on opens the hint and, when game.vibration is set, gives a
                    // short test vibration.
                    if (vibrationOn) {
                        maybeShowVibHintOnce();
                        if (game.vibration != null) game.vibration.vibrate(70);
                    } else {
                        // если выключили вибрацию — прячем подсказку
                        showVibHint = false;
                        vibHintAlpha = 0f;
                        vibHintTimer = 0f;
                        vibHintBounds.set(0, 0, 0, 0);
                    }
                    return true;
                }

                if (backBounds.contains(x, yy)) {
                    // Back goes through ScreenManager.show, which drops the tap if a transition is
                    // already running.
                    ScreenManager.getInstance().show(ScreenId.MENU);
                    return true;
                }

                // Taps outside every area are reported as unhandled.
                return false;
            }
        });
    }

    private void maybeShowVibHintOnce() {
        // флаги сейчас не читаются из настроек, подсказка показывается при каждом включении
        boolean dismissed = false;
        if (dismissed) return;
        boolean shown = false;
        if (shown) return;

        // Alpha restarts at 0, so the hint fades in again each time vibration is switched on.
        showVibHint = true;
        vibHintAlpha = 0f;
        vibHintTimer = 0f;

        // фиксируем, что подсказка уже была
        prefs.putBoolean(PREF_VIB_HINT_SHOWN, true).flush();
    }

    /**
     * Clears all hint state and stores the dismissed flag in preferences.
     */
    private void hideVibHintForever() {
        showVibHint = false;
        vibHintAlpha = 0f;
        vibHintTimer = 0f;
        vibHintBounds.set(0, 0, 0, 0);
        prefs.putBoolean(PREF_VIB_HINT_DISMISSED, true).flush();
    }

    @Override
    public void render(float delta) {
        // Fetched once per frame; advanced only after the batch has ended.
        TransitionManager tm = ScreenManager.getInstance().getTransition();

        // per-frame values (не поля)
        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();

        batch.setColor(Color.WHITE);
        batch.draw(background, 0, 0, w, h);

        // ЛЁГКИЙ ДИММЕР, чтобы “плашки” читались
        batch.setColor(0f, 0f, 0f, 0.08f);
        // Dims the background with game.pixel stretched over the screen at 8% black; skipped when
        // there is no pixel texture.
        if (game.pixel != null) batch.draw(game.pixel, 0, 0, w, h);
        batch.setColor(Color.WHITE);

        // --- высчитываем titleY сразу от backBounds ---
        float backCenterY = backBounds.y + backBounds.height * 0.5f;
        titleY = backCenterY + bigFont.getCapHeight() * 0.5f;

        // страховка: не даём заголовку уехать настолько высоко, что он не влезет
        float maxTitleY = (h - safePadY - s(12));
        // Cap keeps the title baseline at least s(12) below the top safe pad.
        if (titleY > maxTitleY) titleY = maxTitleY;

        drawCenteredText(bigFont, TextManager.get("settings.title"), w * 0.5f, titleY);

        // плашки
        drawPlate(soundBounds);
        drawPlate(musicBounds);
        drawPlate(vibrationBounds);
        drawPlate(backBounds);

        // тексты
        drawOptionRow(TextManager.get("settings.sound"), soundOn, soundBounds);
        drawOptionRow(TextManager.get("settings.music"), musicOn, musicBounds);
        drawOptionRow(TextManager.get("settings.vibration"), vibrationOn, vibrationBounds);
        // The hint is drawn after the rows so it covers them where they overlap, and before end()
        // because it draws with the open batch.
        drawVibrationHint(delta);
        // BACK
        drawCenteredInBounds(normalFont, TextManager.get("settings.back"), backBounds);

        batch.end();
        // The transition advances and draws its overlay after batch.end(), last in the frame.
        tm.update(delta);
        tm.renderOverlay();
    }

    /**
     * Fades the hint in and sizes its box from the vibration row's width and the wrapped text
     * height. The box is drawn below that row or, if there is no room, above it; the bounds stored
     * here are what touchUp tests.
     */
    private void drawVibrationHint(float delta) {
        if (!showVibHint) return;

        if (vibHintAlpha < 1f) {
            // Reaches full opacity after 0.25 s; at 60 fps (delta ≈ 0.0167) that takes 15 frames.
            vibHintAlpha += delta / 0.25f;
            if (vibHintAlpha > 1f) vibHintAlpha = 1f;
        }

        String msg1 = TextManager.get("settings.vib_hint_1");
        String msg2 = TextManager.get("settings.vib_hint_2");
        String tap  = TextManager.get("settings.vib_hint_tap");

        // Returns before the font scale changes, so nothing needs restoring on this path.
        if (msg1 == null || msg2 == null) return;
        if (tap == null) return;

        float padX = s(30);
        float padY = s(20);
        float gapBetween = s(18);

        // --- шрифт меньше + шире интерлиньяж ---
        float oldScaleX = smallFont.getData().scaleX;
        float oldScaleY = smallFont.getData().scaleY;

        // Width scale drops to 88% and height scale to 0.88 × 1.18 ≈ 1.04 of the current values,
        // which widens line spacing; both are restored at the end.
        smallFont.getData().setScale(oldScaleX * VIB_HINT_FONT_SCALE, oldScaleY * VIB_HINT_FONT_SCALE * 1.18f);

        float boxX = vibrationBounds.x;
        float boxW = vibrationBounds.width;

        // ширина области текста (с переносом строк)
        float textW = boxW - padX * 2f;
        // Wrap width never falls below s(140) before the indent is taken off.
        if (textW < s(140)) textW = s(140);

        // --- ЛЕВАЯ ПОДПИСЬ НА +14px ЕЩЁ ПРАВЕЕ ---
        float indentX = s(14);
        textW -= indentX;

        // --- теперь подсказка из ДВУХ строк ---
        String msg = msg1 + "\n" + msg2;

        // основной текст (тусклый, чтобы не конкурировал)
        layout.setText(smallFont, msg, new Color(0.82f, 0.80f, 0.74f, vibHintAlpha), textW, Align.left, true);
        // layout now holds the wrapped hint and must not be reused until it is drawn below.
        float textH = layout.height;

        // текст "нажми, чтобы скрыть" ниже основного
        GlyphLayout layout2 = new GlyphLayout();
        // A separate layout keeps the tap line while the shared one still holds the main text.
        layout2.setText(smallFont, tap);

        float extraH = layout2.height;
        // Box height is the padding top and bottom, the wrapped text, the gap and the tap line.
        float boxH = padY * 2f + textH + gapBetween + extraH;

        float gapH = s(14);          // “просвет” между плашкой вибрации и подсказкой
        float edgePad = s(10);       // минимальный отступ от краёв экрана

        float belowY = vibrationBounds.y - gapH - boxH;
        float aboveY = vibrationBounds.y + vibrationBounds.height + gapH;

        float minY = safePadY + edgePad;
        // Below the row if the box stays at least s(10) above the bottom safe pad, otherwise above
        // the row.
        float boxY = (belowY >= minY) ? belowY : aboveY;

        // Stored every frame, so the touch handler hits the box as it was last drawn.
        vibHintBounds.set(boxX, boxY, boxW, boxH);

        //фон
        if (game.pixel != null) {
            // Three layers: a dark outer box, a near-black inner panel inset by s(2), and a faint
            // top highlight s(1) high, each scaled by the fade alpha.
            batch.setColor(0f, 0f, 0f, 0.62f * vibHintAlpha);
            batch.draw(game.pixel, vibHintBounds.x, vibHintBounds.y, vibHintBounds.width, vibHintBounds.height);

            float inset = s(2);
            batch.setColor(0.06f, 0.06f, 0.06f, 0.94f * vibHintAlpha);
            batch.draw(game.pixel,
                vibHintBounds.x + inset,
                vibHintBounds.y + inset,
                vibHintBounds.width - inset * 2f,
                vibHintBounds.height - inset * 2f);

            batch.setColor(1f, 1f, 1f, 0.05f * vibHintAlpha);
            batch.draw(game.pixel,
                vibHintBounds.x + inset,
                vibHintBounds.y + vibHintBounds.height - inset - s(1),
                vibHintBounds.width - inset * 2f,
                s(1));
            batch.setColor(Color.WHITE);
        }

        // текст основной
        float tx = vibHintBounds.x + padX + indentX;
        float ty = vibHintBounds.y + vibHintBounds.height - padY;

        // The color is copied and restored because the font is shared with the rest of the game.
        Color oldColor = smallFont.getColor().cpy();

        smallFont.setColor(0.82f, 0.80f, 0.74f, vibHintAlpha);
        smallFont.draw(batch, layout, tx, ty);

        // теперь еще раз тем же шрифтом, но вторая строка, ТУСКЛЕЕ
        smallFont.setColor(0.65f, 0.63f, 0.60f, vibHintAlpha);

        // просто сдвигаем ниже на основную + небольшой интервал
        float tapX = vibHintBounds.x + (vibHintBounds.width - layout2.width) * 0.5f;
        // The tap line is centered horizontally and sits one text height plus the gap below the
        // main text's top.
        float tapY = ty - textH - gapBetween;
        smallFont.draw(batch, layout2, tapX, tapY);

        smallFont.setColor(oldColor);
// вернуть шрифт
        smallFont.getData().setScale(oldScaleX, oldScaleY);
    }

    private void drawPlate(Rectangle r) {
        // Пока пусто: плашки не рисуются.
    }

    /**
     * Label at optLabelX and value right-aligned to optValueX, both on a baseline that centers the
     * cap height in the row.
     */
    private void drawOptionRow(String label, boolean value, Rectangle bounds) {
        float y = bounds.y + bounds.height * 0.5f + normalFont.getCapHeight() * 0.5f;

        normalFont.draw(batch, label, optLabelX, y);

        String valueText = TextManager.get(value ? "settings.on" : "settings.off");

        layout.setText(normalFont, valueText);
        normalFont.draw(batch, layout, optValueX - layout.width, y);
    }

    private void drawCenteredInBounds(BitmapFont font, String text, Rectangle bounds) {
        layout.setText(font, text);
        float tx = bounds.x + (bounds.width - layout.width) * 0.5f;
        float ty = bounds.y + bounds.height * 0.5f + font.getCapHeight() * 0.5f;
        font.draw(batch, layout, tx, ty);
    }

    private void drawCenteredText(BitmapFont font, String text, float centerX, float y) {
        layout.setText(font, text);
        float x = centerX - layout.width * 0.5f;
        font.draw(batch, layout, x, y);
    }

    /**
     * Measures through the shared layout, overwriting whatever it held.
     */
    private float getTextWidth(BitmapFont font, String text) {
        layout.setText(font, text);
        return layout.width;
    }

    /**
     * Uses the "on" text for every row and joins label and value with no space; the result only
     * sizes the rows.
     */
    private float computeMaxRowTextWidth() {
        String s1 = TextManager.get("settings.sound") + TextManager.get("settings.on");
        String s2 = TextManager.get("settings.music") + TextManager.get("settings.on");
        String s3 = TextManager.get("settings.vibration") + TextManager.get("settings.on");

        float w1 = getTextWidth(normalFont, s1);
        float w2 = getTextWidth(normalFont, s2);
        float w3 = getTextWidth(normalFont, s3);
        return Math.max(w1, Math.max(w2, w3));
    }

    @Override
    public void resize(int w, int h) {
        // Ignores the passed size and reads Gdx.graphics again, rebuilding every rectangle and
        // clearing the hint area.
        layoutUI();
    }

    @Override public void pause() { }
    @Override public void resume() { }
    @Override public void hide() { }
    @Override public void dispose() { }
}
