/*
 * Runs one play session of a Box2D physics shooter: each tap launches a Yadro body from a fixed
 * point on the left toward the touch, killed monsters raise score and combo, and a new wave spawns
 * once the field is clear. render drives each frame. It first runs timers, then game logic in
 * updateLogic (only when not paused and no screen transition is active), then more effect timers
 * and the camera, world and UI drawing, the game-over overlay and the transition overlay. Shots
 * are the limiting resource; when none are left, the ending moves through RESOLVE and SETTLE,
 * calming the bodies before opening a game-over overlay, which a rewarded continue through
 * addShots can close again. Many float timers count down each frame and feed the drawing code, and
 * analytics events are logged at session, wave and game-over points.
 */
package com.seldador.necr.chainphysics.screen_BS;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.seldador.necr.chainphysics.AdsController;
import com.seldador.necr.chainphysics.Necr;
import com.seldador.necr.chainphysics.OBJ.Bomb;
import com.seldador.necr.chainphysics.OBJ.DustSystem;
import com.seldador.necr.chainphysics.OBJ.Eye;
import com.seldador.necr.chainphysics.OBJ.GameContactListener;
import com.seldador.necr.chainphysics.OBJ.GameObject;
import com.seldador.necr.chainphysics.OBJ.IdleYadroVisual;
import com.seldador.necr.chainphysics.OBJ.Monster;
import com.seldador.necr.chainphysics.OBJ.MonsterTextures;
import com.seldador.necr.chainphysics.OBJ.ShapeRendererSingleton;
import com.seldador.necr.chainphysics.OBJ.ShockwaveSystem;
import com.seldador.necr.chainphysics.OBJ.SpawnManager;
import com.seldador.necr.chainphysics.OBJ.Teleport;
import com.seldador.necr.chainphysics.OBJ.WorldBounds;
import com.seldador.necr.chainphysics.OBJ.Yadro;
import com.seldador.necr.chainphysics.OBJ.YadroTrailSystem;
import com.seldador.necr.chainphysics.analytics.AParams;
import com.seldador.necr.chainphysics.analytics.Analytics;
import com.seldador.necr.chainphysics.game.CameraShake;
import com.seldador.necr.chainphysics.game.ComboSoundFeedback;
import com.seldador.necr.chainphysics.game.ExplosionContext;
import com.seldador.necr.chainphysics.game.ScoreManager;
import com.seldador.necr.chainphysics.game.ShotManager;
import com.seldador.necr.chainphysics.game.TimeManager;
import com.seldador.necr.chainphysics.i18n.TextManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameScreen implements Screen {

    // ===================== WORLD / SIM =====================
    private World world;
    /**
     * Simulated time not yet consumed by fixed physics steps; stepWorld adds each frame's scaled
     * delta and subtracts STEP per step, and the ending logic zeroes it when phases change.
     */
    private float accumulator = 0f;

    /**
     * With STEP at 1/60 s, a scaled frame of 0.05 s runs about three world steps and carries the
     * small remainder to the next frame in accumulator.
     */
    private static final float STEP = 1f / 60f;
    private static final int VELOCITY_ITER = 6;
    private static final int POSITION_ITER = 2;
    /**
     * Visible world width in physics units; resize derives the height from the screen aspect, so a
     * 1080x1920 portrait screen gives a height of 20 * 1920 / 1080, about 35.6.
     */
    private static final float WORLD_WIDTH = 20f;

    // ===================== CAMERA =====================
    private OrthographicCamera camera;   // основна, з shake / zoom
    /**
     * Sized in screen pixels by resize, so UI positions such as uiH - 20 are pixel offsets.
     */
    private OrthographicCamera uiCamera; // незмінна, для UI
    /**
     * Covers the same world units as camera but is never zoomed or shaken, so the background stays
     * still while the play area pulses.
     */
    private OrthographicCamera bgCamera;

    private Texture bgTexture;
    /**
     * Background rectangle in bgCamera units, computed in resize to cover the view and centred on
     * it.
     */
    private float bgDrawX, bgDrawY, bgDrawW, bgDrawH;
    private static final float BREATH_BASE = 0.08f;

    // ===================== ENTITIES =====================
    private final List<GameObject> objects = new ArrayList<>();

    /**
     * Launch point X in world units; getYadroStartPos pairs it with half the viewport height.
     */
    private static final float YADRO_START_X = 2f;

    // ===================== GAME FLOW =====================
    private boolean paused = false;
    /**
     * True from a successful shot until the Yadro object is removed from objects, or until a
     * continue resets it; while true, taps are ignored, a wave cannot count as cleared and the
     * ending cannot start.
     */
    private boolean yadroActive = false;

    // ===================== SCORE =====================
    private float scorePulseTime = 0f;
    /**
     * scorePulseTime is set to this on any score increase and counts down in render; drawUI maps
     * the remaining fraction t to a target scale of 1 + SCORE_PULSE_STRENGTH * t * t.
     */
    private static final float SCORE_PULSE_DURATION = 0.15f;
    private static final float SCORE_PULSE_STRENGTH = 0.25f; // 25%
    private ScoreManager scoreManager;
    /**
     * Score value that last triggered a pulse; a pulse fires only when the score rises above it.
     */
    private int lastScore   = 0;
    /**
     * Non-null exactly while the game-over overlay is open; render, drawUI, the ending checks and
     * addShots all treat that as the game-over state.
     */
    private GameOverOverlay gameOverOverlay;

    // ===================== WAVES =====================
    private float wavePulseTime = 0f;
    /**
     * wavePulseTime starts at this value on each wave start; render zooms the camera in by up to
     * WAVE_ZOOM_STRENGTH in proportion to it, and drawUI dims the screen using it divided by
     * WAVE_FADE_DURATION, so the dimming starts a little below its full strength.
     */
    private static final float WAVE_PULSE_DURATION = 1.0f;
    private static final float WAVE_FADE_DURATION  = 1.1f;
    private static final float WAVE_ZOOM_STRENGTH  = 0.06f; // 6%

    /**
     * Receives the world and the shared objects list, so spawned monsters and obstacles join the
     * same list that updateLogic updates, draws and prunes.
     */
    private SpawnManager spawnManager;

    // ===================== DUST =====================
    private DustSystem dustSystem;
    /**
     * Reused output vector for contactListener.consumeDustRequest, filled once per queued dust
     * request.
     */
    private Vector2 tmpDustPos = new Vector2();

    private final Necr game;
    private SpriteBatch batch;


    // ===================== EXPLOSION FLASH =====================
    private float explosionFlashTime = 0f;
    /**
     * explosionFlashTime is set to this when the explosion context reports a flash and is drawn at
     * tmpFlashPos until it runs out.
     */
    private static final float FLASH_DURATION = 0.45f;
    private final Vector2 tmpFlashPos = new Vector2();

    // ===================== SHOCKWAVE =====================
    private float shockwaveTime = 0f;
    /**
     * shockwaveTime works the same way for shockPos, with its own growth curve in drawWorld.
     */
    private static final float SHOCK_DURATION = 0.55f;
    private final Vector2 shockPos = new Vector2();

    /**
     * Both systems are handed to every Yadro created in shootYadro; the trail system is updated in
     * render and drawn under the world objects.
     */
    private ShockwaveSystem shockwaveSystem;
    private YadroTrailSystem yadroTrailSystem;
    private IdleYadroVisual idleYadro;

    /**
     * Shake offsets are added to the world camera position each frame; while a shake is active a
     * wave cannot count as cleared and the ending's calm check fails.
     */
    private CameraShake cameraShake;

    // ===================== CORE OBJECTS =====================
    private MonsterTextures textures;
    private ShotManager shotManager;
    /**
     * Shared by the contact listener and each Yadro; this screen reads flash and shockwave
     * positions from it, feeds it kills during an explosion and asks it when the explosion ends.
     */
    private ExplosionContext explosionContext;
    private GameContactListener contactListener;
    private ComboSoundFeedback comboSound;

    private TextureRegion bombRegion;
    /**
     * Passed to SpawnManager in the order set in show.
     */
    private TextureRegion[] eyeRegions;

    /**
     * Guards playNewBestOnce so the new-best sound plays at most once per show.
     */
    private boolean newBestPlayed;

    // ===================== TELEPORT REGIONS =====================
    private TextureRegion teleportRegion;
    private TextureRegion teleportRegion2;
    private TextureRegion teleportRegion3;

    // ===================== SOUND / FEEDBACK TUNING =====================
    private static final float SHOT_VOLUME = 0.85f;
    /**
     * Volume and pitch for the shot sound in playShotFeedback; the shot vibration lasts
     * SHOT_VIBRATION_MS milliseconds.
     */
    private static final float SHOT_PITCH = 0.92f;
    private static final int SHOT_VIBRATION_MS = 45;

    // ===================== TIME =====================
    private TimeManager timeManager;

    // ===================== FIRE FLASH =====================
    private float fireFlashTime = 0f;
    /**
     * fireFlashTime is set to this on each shot, and drawWorld uses the elapsed part to draw a
     * flash at fireFlashPos, the launch point.
     */
    private static final float FIRE_FLASH_DURATION = 0.32f;
    private final Vector2 fireFlashPos = new Vector2();

    /**
     * Set when updateLogic finds the wave cleared; the next updateLogic call clears it, removes
     * leftover obstacles and spawns the next wave, so spawning always happens one logic frame
     * after detection.
     */
    private boolean pendingWaveSpawn = false;

    /**
     * Default text colour for score, shots and combo; SHOTS_WARNING_COLOR is blended in while
     * exactly one shot remains.
     */
    private static final Color SHOTS_NORMAL_COLOR = new Color(0.85f, 0.86f, 0.84f, 1f);
    private static final Color SHOTS_WARNING_COLOR = new Color(1f, 0.72f, 0.35f, 1f);
    // ===================== UI: COMBO =====================
    private static final float COMBO_BOUNCE_DURATION = 0.12f;
    /**
     * COMBO_SHOW_DURATION keeps the combo label available after a change; COMBO_BOUNCE_DURATION
     * times its size bounce in drawUI.
     */
    private static final float COMBO_SHOW_DURATION = 1.25f;


    private int lastCombo = 0;
    private float comboBounceTime = 0f;



    // ===================== UI: SHOTS =====================
    private static final float SHOTS_GAIN_DURATION  = 0.25f;
    /**
     * When ShotManager reports a gain or spend, the matching timer starts at these lengths and
     * drawUI eases the shots label from the scale below back toward 1 over that time.
     */
    private static final float SHOTS_SPEND_DURATION = 0.18f;
    private static final float SHOTS_PULSE_SCALE    = 1.35f;  // всплеск при получении выстрела
    private static final float SHOTS_SPEND_SCALE    = 0.85f;  // "использовал выстрел" (просадка)

    private float shotsGainPulseTime = 0f;
    private float shotsSpendPulseTime = 0f;

    // ===================== LAST SHOT =====================
    private static final float LAST_SHOT_BREATH_PERIOD = 3.2f; // секунд на один "вдох/выдох"
    /**
     * Scale that maps to full warning colour; breathing only reaches 1.018, so the warning blend
     * peaks at (1.018 - 1) / 0.025 = 0.72.
     */
    private static final float LAST_SHOT_MAX_SCALE     = 1.025f; // верх шкалы для цвета предупреждения

    private float lastShotPulseTime = 0f;
    /**
     * Grows while exactly one shot remains and resets to zero otherwise, so each new last-shot
     * state starts its breath from the same phase.
     */
    private float lastShotBreathTime = 0f;

    // ===================== NEW BEST =====================
    private static final float NEW_BEST_DURATION = 1.8f;

    // ===================== SUPPORT / STATS =====================
    private static final float GAME_OVER_DELAY = 0.65f;

    private boolean gameOverTriggered = false;
    private float gameOverTimer = 0f;

    /**
     * Totals across the whole run, continues included; they feed GameStats on game over.
     */
    private int totalKills = 0;
    private int bestComboEver = 0;
    private float sessionTime = 0f;

    /**
     * Holds the batch transform while a label is drawn scaled, so it can be put back afterwards.
     */
    private final Matrix4 tmpMatrix = new Matrix4();

    /**
     * Reward path for a continue: logs continue_result with the remaining daily continues (-1 when
     * there is no ads controller) and the reward clamped to zero or more, passes amount to
     * ShotManager as is, and only for a positive amount marks the run as continued and, if the
     * game-over overlay is open, resumes play.
     */
    public void addShots(int amount) {
        // ===== Analytics: continue success =====
        AdsController ads = game.getAdsController();

        int left = (ads != null) ? ads.getContinueDailyLeft() : -1;
        Analytics.log("continue_result",
            AParams.create()
                .put("action", "ad_completed")
                .put("daily_left", left)
                .put("reward_shots", Math.max(0, amount))
                .build());
        if (amount > 0) continueUsedThisRun = true;

        shotManager.addRewardedShots(amount);

        if (gameOverOverlay != null && amount > 0) {
            resumeAfterContinue();
        }
    }

    /**
     * Reopens play after a rewarded continue without resetting wave, score or combo: closes the
     * overlay, unpauses, marks the run active, cancels any ending phase and clears its damping,
     * and shows the idle Yadro so the next tap can fire.
     */
    private void resumeAfterContinue() {
        // закрываем game over оверлей и продолжаем партию
        if (gameOverOverlay != null) {
            gameOverOverlay.releaseInput(); // отпустить ввод оверлея
            gameOverOverlay.dispose();
            gameOverOverlay = null;
        }
        paused = false;

        // сбросить флажки конца
        gameOverTriggered = false;
        gameOverTimer = 0f;

        // НЕ сбрасываем wave / score / combo
        runActive = true;
        resetEnding();
        // SETTLE leaves heavy damping on the bodies; without this the resumed play would keep
        // moving through that thick damping.
        restorePhysicsAfterEnding();
        // Any shot still counted as in flight is dropped, so a tap can fire again immediately.
        yadroActive = false;
        idleYadro.setVisible(true);
    }


    private void updateGameOverState() { }

    private final GlyphLayout layout = new GlyphLayout();
    private BitmapFont normalFont;

    private final GlyphLayout layoutBlack = new GlyphLayout();

    private BitmapFont normalBlackFont;

    /**
     * Taken from game and used to offset every text shadow by mashtab * 2 on both axes.
     */
    private final float mashtab;

    /**
     * Current scale of the shots label; drawUI eases it toward a target each frame, except during
     * last-shot breathing where it is assigned directly.
     */
    private float shotsScale = 1f;          // текущий scale Shots
    private final Color shotsColor = new Color(SHOTS_NORMAL_COLOR);
    /**
     * Current score label scale, eased toward the pulse target in drawUI.
     */
    private float scoreScale = 1f;

    /**
     * Set once when the score first reaches the stored best and never cleared in this class, so
     * the banner and hero feedback fire at most once per screen object.
     */
    private boolean newBestTriggered = false;
    private float newBestTime = 0f;

    /**
     * comboShowTime keeps the combo label eligible after a reset; comboAlpha is the eased opacity
     * used to draw it.
     */
    private float comboShowTime = 0f;
    private float comboAlpha = 0f;

    /**
     * Last combo of 2 or more, shown while the combo label fades after the live combo drops.
     */
    private int comboDisplayValue = 0;



    /**
     * sessionCounted makes the first tap of each show report one session; playTimeAcc holds
     * unreported play seconds and flushAcc times the five-second flush.
     */
    private boolean sessionCounted = false;
    private float playTimeAcc = 0f;
    private float flushAcc = 0f;

    /**
     * Set by the first tap and by a continue; cleared by show, pause, hide and game over. Play
     * time accumulates only while it is true and nothing pauses, covers or transitions the screen.
     */
    private boolean runActive = false; // true только когда игрок реально в геймплее

    // ===================== FAIR ENDING (physics focus, no slow-mo) =====================
    private enum EndingPhase { NONE, RESOLVE, SETTLE }

    /**
     * NONE means no ending; RESOLVE waits for effects to finish and bodies to calm; SETTLE ramps
     * damping and then opens game over. updateFairEnding moves through them in that order.
     */
    private EndingPhase endingPhase = EndingPhase.NONE;

    /**
     * Seconds spent in RESOLVE, seconds the world has been continuously calm, and seconds spent in
     * SETTLE.
     */
    private float endingResolveTime = 0f;
    private float endingStableTime  = 0f;
    private float endingSettleTime  = 0f;

    // Пороги "почти покой"
    private static final float END_LIN_VEL_EPS = 0.30f; // м/с
    /**
     * The world counts as calm when every dynamic body moves slower than END_LIN_VEL_EPS and turns
     * slower than END_ANG_VEL_EPS; END_STABLE_HOLD is how long that must last without a break.
     */
    private static final float END_ANG_VEL_EPS = 1.25f; // рад/с
    private static final float END_STABLE_HOLD = 0.25f; // сколько секунд должны быть стабильно

    // Лимиты
    private static final float END_MIN_RESOLVE = 0.55f; // минимально показываем "добиваем"
    /**
     * RESOLVE lasts at least END_MIN_RESOLVE seconds and moves on anyway after END_MAX_RESOLVE,
     * even if bodies are still moving.
     */
    private static final float END_MAX_RESOLVE = 2.20f; // больше не ждём

    // Settle (финальная стабилизация, без замедления)
    private static final float END_SETTLE_DURATION = 0.65f;

    // финальные цели
    private static final float END_LIN_DAMPING = 6.5f; // сильно гасим
    /**
     * Damping values reached at the end of SETTLE, ramped up from 0.5.
     */
    private static final float END_ANG_DAMPING = 7.5f;

    /**
     * Speed caps reached at the end of SETTLE, ramped down from 999.
     */
    private static final float END_MAX_LIN_VEL = 0.55f;
    private static final float END_MAX_ANG_VEL = 2.20f;


    /**
     * Reused list for world.getBodies, shared by the stability check, settle damping and physics
     * restore.
     */
    private final Array<Body> tmpBodies = new Array<>();

    // ================= ANALYTICS STATE =================
    private int runId = 0;
    /**
     * Number of the current wave, starting at 1 with the first wave in show; also reported as
     * wave_max on game over.
     */
    private int waveActive = 0;

    /**
     * Kill total when the wave began, so wave_end reports totalKills minus it.
     */
    private int killsAtWaveStart = 0;
    private int maxComboThisWave = 0;
    private int bestComboThisRunLogged = 0;

    private boolean continueUsedThisRun = false;
    /**
     * Set when each wave after the first starts, after its bonus; reported as shots_start on game
     * over.
     */
    private int shotsStartAtRun = 0;
    private boolean firstContinueLogged = false;

    /**
     * Only stores shared resources from game; the world, cameras and systems are built in show,
     * which must run before render or resize.
     */
    public GameScreen(Necr game) {
        this.game = game;
        this.batch = game.getBatch();
        this.normalFont       = game.fonts.normal;      // основний шрифт
        this.normalBlackFont  = game.fonts.normalShadow; // шрифт тіні
        this.mashtab = game.getMashtab();

    }

    /**
     * Builds a fresh run: a zero-gravity Box2D world with the contact listener, cameras, effect
     * systems, textures, shot and score state, the first wave and the tap handler. It also bumps
     * and stores the persistent run counter and logs session_start and the first wave_start.
     */
    @Override
    public void show() {

        // Zero gravity with sleeping allowed; the second argument lets resting bodies sleep.
        world = new World(Vector2.Zero, true);
        explosionContext = new ExplosionContext();

        // The listener writes into explosionContext and queues dust requests that updateLogic
        // drains each frame.
        contactListener = new GameContactListener(explosionContext);
        world.setContactListener(contactListener);

        sessionCounted = false;

        runActive = false; // ещё не геймплей
        playTimeAcc = 0f;
        flushAcc = 0f;

        scoreManager = new ScoreManager();

        camera = new OrthographicCamera();
        uiCamera = new OrthographicCamera();
        bgCamera = new OrthographicCamera();
        yadroTrailSystem   = new YadroTrailSystem(game);
        shockwaveSystem    = new ShockwaveSystem(game);

        newBestPlayed = false;
        // Sizes the world camera before SpawnManager, WorldBounds and getYadroStartPos read its
        // viewport below.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        cameraShake = new CameraShake();

        textures = new MonsterTextures(game);
        comboSound = new ComboSoundFeedback(
            game.soundPop,
            game.vibration,
            game
        );

        shotManager = new ShotManager();

        // ===== Analytics: session_start =====
        Preferences prefsA = Gdx.app.getPreferences("NEC");
        // The run counter persists in the NEC preferences and grows by one on every show; only run
        // 1 is logged as onboarding.
        runId = prefsA.getInteger("run_id", 0) + 1;
        prefsA.putInteger("run_id", runId).flush();
        int bgId = 0;
        boolean onboarding = (runId == 1);

        Analytics.log("session_start",
            AParams.create()
                .put("run_id", runId)
                .put("bg_id", bgId)
                .put("shots_start", shotManager.getShots())
                .put01("onboarding", onboarding)
                .build());

        bombRegion = game.atlas.findRegion("bomb");

        eyeRegions = new TextureRegion[]{
            game.atlas.findRegion("Eye"),
            game.atlas.findRegion("Eye4"),
            game.atlas.findRegion("Eye3"),
            game.atlas.findRegion("Eye2"),
            game.atlas.findRegion("Eye1")
        };

        teleportRegion  = game.atlas.findRegion("teleport1");
        teleportRegion2 = game.atlas.findRegion("teleport2");
        teleportRegion3 = game.atlas.findRegion("teleport3");

        idleYadro = new IdleYadroVisual(
            game.atlas.findRegion("Win"),
            game.atlas.findRegion("yadro1"),
            game.atlas.findRegion("yadro2")
        );

        Vector2 start = getYadroStartPos();
        // The idle visual sits at the launch point until the first shot hides it.
        idleYadro.setCenter(start.x, start.y);

        spawnManager = new SpawnManager(
            world,
            objects,
            textures,
            bombRegion,
            eyeRegions,
            teleportRegion,
            teleportRegion2,
            teleportRegion3,
            camera.viewportWidth,
            camera.viewportHeight,
            getYadroStartPos(),
            game
        );

        timeManager = new TimeManager();
        dustSystem  = new DustSystem(game);

        // Edge bodies match the viewport size set by resize.
        WorldBounds.create(world, camera.viewportWidth, camera.viewportHeight);

        // ===== Analytics: first wave_start =====
        waveActive = 0;
        spawnManager.spawnWave();
        startWavePulse();
        waveActive = 1;
        killsAtWaveStart = totalKills;
        maxComboThisWave = 0;

        Analytics.log("wave_start",
            AParams.create()
                .put("wave", waveActive)
                .put("shots_current", shotManager.getShots())
                .put("score_current", scoreManager.getScore())
                .build());

        bgTexture = game.background;
        // Linear filtering because resize scales the background to cover the view.
        bgTexture.setFilter(
            Texture.TextureFilter.Linear,
            Texture.TextureFilter.Linear
        );

        // touchUp fires a shot with screen coordinates; while paused or during a screen transition
        // it does nothing and returns false, leaving the touch unhandled.
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {

                // пауза — ігнор
                if (paused) return false;

                // моментальный блок на границе fade in/out
                if (ScreenManager.getInstance().getTransition().isActive()) return false;

                shootYadro(new Vector2(x, y));
                return true;
            }
        });





    }


    /**
     * Each frame runs in a fixed order: session and wave timers, game logic when not paused and no
     * transition is active, effect and UI timers, camera, world and UI drawing, score and trail
     * updates, the game-over overlay, the transition overlay, and last the play-time accounting.
     */
    @Override
    public void render(float delta) {

        // Counts all frames, paused ones included, and is reported as session time on game over.
        sessionTime += delta;
        timeManager.update(delta);
        updateGameOverState();
        // The wave pulse counts down with real time, so the zoom and dimming finish even while
        // paused.
        if (wavePulseTime > 0f) {
            wavePulseTime -= delta;
            if (wavePulseTime < 0f) wavePulseTime = 0f;
        }
        TransitionManager tm = ScreenManager.getInstance().getTransition();

        // ===================== UPDATE GAME LOGIC =====================
        if (!paused && !tm.isActive()) {
            // updateLogic order: pending wave spawn, physics step at scaled time, teleports,
            // object updates, dust, score for deaths, explosion effects, removal of destroyed
            // objects, explosion kills, combo feedback, score pulse, new best, wave-clear check
            // and the ending. Flash timers use real delta while physics and objects use the scaled
            // delta.
            updateLogic(delta);
        }

        // ==========================================================
        // Ниже — обновление визуальных систем,
        // оно идёт и во время паузы
        // ==========================================================

        dustSystem.update(delta);

        cameraShake.update(delta);

        if (scorePulseTime > 0f) {
            scorePulseTime -= delta;
            if (scorePulseTime < 0f) scorePulseTime = 0f;
        }

        if (newBestTime > 0f) {
            newBestTime -= delta;
            if (newBestTime < 0f) newBestTime = 0f;
        }

        // comboShowTime = секунды, пока считаем combo "активной для показа"
// даём небольшое окно после сброса.
        if (comboShowTime > 0f) {
            // The combo label window keeps running after a reset; below, render extends it to at
            // least 0.55 s when ScoreManager reports a combo reset.
            comboShowTime -= delta;
            if (comboShowTime < 0f) comboShowTime = 0f;
        }
// comboBounce ведём отдельно (чистый тайм bounce)

        if (comboBounceTime > 0f) {
            comboBounceTime -= delta;
            if (comboBounceTime < 0f) comboBounceTime = 0f;
        }

        // события из ShotManager (поток -> UI эффекты)
        if (shotManager.consumeGainPulse()) {
            // Each reported pulse restarts its timer from full length.
            shotsGainPulseTime = SHOTS_GAIN_DURATION;
        }
        if (shotManager.consumeSpendPulse()) {
            shotsSpendPulseTime = SHOTS_SPEND_DURATION;
        }

        // last shot “дыхание” живёт, пока осталось ровно 1
        if (shotManager.getShots() == 1) {
            // Breath time runs only while exactly one shot is left; any other count zeroes it.
            lastShotBreathTime += delta;
        } else {
            lastShotBreathTime = 0f; // как только подобрали/получили ещё выстрел — сброс
        }

        // decay UI pulses
        if (shotsGainPulseTime > 0f) {
            shotsGainPulseTime -= delta;
            if (shotsGainPulseTime < 0f) shotsGainPulseTime = 0f;
        }
        if (shotsSpendPulseTime > 0f) {
            shotsSpendPulseTime -= delta;
            if (shotsSpendPulseTime < 0f) shotsSpendPulseTime = 0f;
        }
        if (lastShotPulseTime > 0f) {
            lastShotPulseTime -= delta;
            if (lastShotPulseTime < 0f) lastShotPulseTime = 0f;
        }




        // === WAVE ZOOM ===

        float zoom = 1f;

        // Wave zoom example: at wave start t = 1 and zoom = 1 - 0.06 = 0.94, so the view is 6%
        // tighter; halfway, t = 0.5 gives 0.97, and at 0 it is back to 1.
        if (wavePulseTime > 0f) {
            float t = wavePulseTime / WAVE_PULSE_DURATION; // нормируем по (1 -> 0)
            zoom -= WAVE_ZOOM_STRENGTH * t;                // t=1 макс, t=0 -> 1
        }

        camera.zoom = zoom;

        // Position is reset to the viewport centre each frame plus the current shake offset, so
        // shaking never accumulates drift.
        camera.position.set(
            camera.viewportWidth / 2f + cameraShake.getOffset().x,
            camera.viewportHeight / 2f + cameraShake.getOffset().y,
            0
        );

        camera.update();

        // World first, then UI over it; drawUI draws nothing while the game-over overlay is open,
        // and the overlay draws after both.
        drawWorld();

        drawUI();

        // Score state updates after drawing; a combo reset also resets the combo sound and keeps
        // the label for at least 0.55 s so it can fade out.
        scoreManager.update(delta);
        if (scoreManager.consumeComboReset()) {
            comboSound.reset();
            comboShowTime = Math.max(comboShowTime, 0.55f);
        }

        yadroTrailSystem.update(delta);

        if (gameOverOverlay != null) {
            gameOverOverlay.update(delta);
            gameOverOverlay.render();
        }

        // The transition updates and draws last so its fade covers everything else.
        tm.update(delta);
        tm.renderOverlay();

        // Every 5 s of such play time the seconds are sent and flushed; flushPlayTime sends any
        // remainder on pause, hide or game over.
        if (runActive && !paused && gameOverOverlay == null && !tm.isActive()) {
            playTimeAcc += delta;
            flushAcc += delta;

            if (flushAcc >= 5f) {
                SupportGate.addPlaySeconds(playTimeAcc);
                SupportGate.flush();
                playTimeAcc = 0f;
                flushAcc = 0f;
            }
        }

    }

    // =====================================================================================
    // LOGIC
    // =====================================================================================

    private void updateLogic(float delta) {

    /* =========================
       ОТЛОЖЕННЫЙ СПАВН ВОЛНЫ
       ========================= */

        if (pendingWaveSpawn) {
            // The flag is cleared first so the spawn runs once; leftover bombs, eyes and teleports
            // of the previous wave are removed before new ones appear.
            pendingWaveSpawn = false;

            removeWaveObstacles();

            spawnManager.spawnWave();
            startWavePulse();

            // ===== Analytics: wave_start =====
            waveActive++;
            // onWaveStarted runs before shotsStartAtRun is read, so game_over reports the count as
            // of the latest wave start.
            shotManager.onWaveStarted();
            shotsStartAtRun = shotManager.getShots();          // теперь это “после бонуса”
            logShotsChange(+1, "wave_bonus");
            killsAtWaveStart = totalKills;
            maxComboThisWave = 0;

            Analytics.log("wave_start",
                AParams.create()
                    .put("wave", waveActive)
                    .put("shots_current", shotManager.getShots())
                    .put("score_current", scoreManager.getScore())
                    .build());
        }

        // Combo is sampled before physics and deaths, so comboAfter below can tell whether this
        // frame changed it.
        int comboBefore = scoreManager.getCombo();

        // ===== TIME / PHYSICS STEP =====
        float scaledDelta = timeManager.getScaledDelta(delta);
        // The scaled delta lets TimeManager slow the simulation for combos while the effect timers
        // below keep real time.
        stepWorld(scaledDelta);

        // Teleports are not processed during SETTLE, so bodies are not moved while they are being
        // calmed.
        boolean endingSettleActive = (endingPhase == EndingPhase.SETTLE);

        /* =========================
       ТЕЛЕПОРТЫ
       ========================= */
        for (GameObject o : objects) {

                if (o instanceof Teleport) {
                    if (!endingSettleActive) {
                        ((Teleport) o).processTeleports();
                    }
                }

        }

        /* =========================
       FIRE FLASH
       ========================= */

        if (fireFlashTime > 0f) {
            fireFlashTime -= delta;
            if (fireFlashTime < 0f) fireFlashTime = 0f;
        }

        /* =========================
       UPDATE ОБЪЕКТОВ
       ========================= */

        for (GameObject obj : objects) {
            // Objects update with the same scaled delta as physics.
            obj.update(scaledDelta);
        }

        /* =========================
       DUST
       ========================= */

        while (contactListener.consumeDustRequest(tmpDustPos)) {
            // Drains every dust request queued during the step, each spawned with the listener's
            // getDustPower value.
            dustSystem.spawn(
                tmpDustPos.x,
                tmpDustPos.y,
                contactListener.getDustPower()
            );
        }

        /* =========================
       SCORE + SFX
       ========================= */
        int killsThisFrame = 0;

        for (GameObject obj : objects) {
            if (!(obj instanceof Monster)) continue;

            Monster m = (Monster) obj;

            // Each death adds the monster's score value, lets ShotManager grant shots for the new
            // score, and counts a kill for the combo, this frame and the run.
            if (m.consumeDiedThisFrame()) {
                scoreManager.addScore(m.getScoreValue());

                // ShotManager is checked after each single kill, so a score threshold is noticed
                // on the kill that crosses it.
                int gained = shotManager.updateFromScore(scoreManager.getScore());
                if (gained > 0) {
                    logShotsChange(gained, "score_bonus");
                }

                scoreManager.onKill();
                killsThisFrame++;
                totalKills++;
            }
        }


        /* =========================
       EXPLOSION
       ========================= */

        if (explosionContext.consumeFlash(tmpFlashPos)) {
            // Flash and shockwave positions are copied into the reused vectors and their timers
            // restarted at full length.
            explosionFlashTime = FLASH_DURATION;
        }

        if (explosionContext.consumeShockwave(shockPos)) {
            shockwaveTime = SHOCK_DURATION;
        }

        // Both timers count down with real delta.
        if (explosionFlashTime > 0f) {
            explosionFlashTime -= delta;
            if (explosionFlashTime < 0f) explosionFlashTime = 0f;
        }

        if (shockwaveTime > 0f) {
            shockwaveTime -= delta;
            if (shockwaveTime < 0f) shockwaveTime = 0f;
        }

        /* =========================
       УДАЛЕНИЕ ОБЪЕКТОВ
       ========================= */

        Iterator<GameObject> it = objects.iterator();
        // Iterator removal lets objects leave the list during the walk; each body is destroyed in
        // the world before its object is dropped.
        while (it.hasNext()) {
            GameObject obj = it.next();

            if (!obj.needsDestroy()) continue;

            // если уничтожается ядро — вернуть idle состояние
            if (obj instanceof Yadro) {
                // Losing the Yadro ends the shot in flight and brings back the idle visual, which
                // re-enables tapping.
                yadroActive = false;
                idleYadro.setVisible(true);
            }

            obj.destroyBodySafe(world);
            it.remove();
        }

        // Counted after removal, so the listener learns when exactly one live monster is left.
        int aliveMonsters = countAliveMonsters();
        contactListener.setSingleMonsterLeft(aliveMonsters == 1);

        /* =========================
            EXPLOSION LOGIC
            ========================= */

        boolean wasExplosion = explosionContext.isExplosionInProgress();

        // Kills of this frame are credited to the explosion only while one is in progress; tryEnd
        // then returns a kill count, and three or more kills give an extra shake in
        // applyExplosionShake.
        if (wasExplosion) {
            for (int i = 0; i < killsThisFrame; i++) {
                explosionContext.registerKill();
            }
        }

        int explosionKills = explosionContext.tryEnd();

        if (explosionContext.consumeExplosion()) {
            game.playCoreExplosion(cameraShake);
        }

        if (explosionKills > 0) {
            applyExplosionShake(explosionKills);
        }

        /* =========================
            SLOW MO & COMBO FEEDBACK
            ========================= */
        int comboAfter = scoreManager.getCombo();

        // ===== Analytics: combo tracking =====
        if (comboAfter > maxComboThisWave) maxComboThisWave = comboAfter;
        // Highest combo over all waves, reported on game over.
        bestComboEver = Math.max(bestComboEver, comboAfter);

        // --- COMBO Y UI (COMBO_SHOW + COMBO_BOUNCE) ---
        if (comboAfter != comboBefore) {

            // показываем combo UI (1.25 сек)
            if (comboAfter >= 2) {
                // Only combos of 2 or more show the label and restart its bounce; the combo sound
                // is told about every change, drops included.
                comboDisplayValue = comboAfter;
                comboShowTime = COMBO_SHOW_DURATION;
                comboBounceTime = COMBO_BOUNCE_DURATION;
            }

            // звук комбо
            comboSound.onComboIncreased(comboAfter);

            // --- SLOW MO + SHAKE ---
            if (comboAfter >= 2) {

                // Shake example: combo 4 gives power 0.040 + 4 * 0.015 = 0.100 and time 0.050 + 4
                // * 0.004 = 0.066; from combo 12 up it stays at 0.220 and 0.098.
                int shakeCombo = Math.min(comboAfter, 12); // защита от переусиления на очень больших комбо

                float shakePower = 0.040f + shakeCombo * 0.015f;
                float shakeTime  = 0.050f + shakeCombo * 0.004f;

                cameraShake.shake(shakePower, shakeTime);
            }

            // Slow motion starts at combo 3: scale 0.45 - 3 * 0.03 = 0.36 for 0.08 + 3 * 0.015 =
            // 0.125 s. From combo 8 the scale sits on the 0.22 floor (0.45 - 0.24 = 0.21), and the
            // duration stops growing at 0.23 s from combo 10.
            if (comboAfter >= 3) {

                // защита от переусиления
                int slowCombo = Math.min(comboAfter, 10);

                // ===== ЗАМЕДЛЕНИЕ ВРЕМЕНИ =====

                float targetScale = 0.45f - slowCombo * 0.03f;

                targetScale = Math.max(targetScale, 0.22f);

                float slowDuration = 0.08f + slowCombo * 0.015f;

                timeManager.slowDown(targetScale, slowDuration);
            }
        }

        /* =========================
       SCORE PULSE TRIGGER
       ========================= */

        int currentScore = scoreManager.getScore();

        // Any rise in score restarts the score pulse, however large the rise.
        if (currentScore > lastScore) {
            scorePulseTime = SCORE_PULSE_DURATION;
            lastScore = currentScore;
        }

        /* =========================
       NEW BEST DETECTION
       ========================= */

        int bestNow = game.bestScore;
        int scoreNow = scoreManager.getScore();

        // Fires only when a previous best exists (above 0), so a run with no stored best shows no
        // banner; reaching the best exactly counts.
        if (!newBestTriggered && bestNow > 0 && scoreNow >= bestNow) {

            newBestTriggered = true;
            newBestTime = NEW_BEST_DURATION;

            // HERO FEEDBACK
            cameraShake.shake(0.12f, 0.14f);
            cameraShake.shake(0.05f, 0.32f);

            if (game.vibration != null && game.vibrationOn){
                System.out.println("HERO VIBRATION — КОРОТКА, АЛЕ ВІДЧУТНА");
                // короткий, відчутний “BOOM”
                game.vibration.vibrate(70);
            }

            // The sound has its own once-per-show guard in newBestPlayed.
            playNewBestOnce();
        }

        idleYadro.update(delta);

        // A wave is cleared only when no monster is alive, no shot is in flight, the explosion and
        // all its visuals and shake have finished, and no spawn is already pending; the last
        // condition makes wave_end log once per wave.
        final boolean waveCleared =
            !hasAliveMonsters()
                && !yadroActive
                && !explosionContext.isExplosionInProgress()
                && (explosionFlashTime <= 0f && shockwaveTime <= 0f && !cameraShake.isActive())
                && !pendingWaveSpawn;

        if (waveCleared) {
            int killsWave = Math.max(0, totalKills - killsAtWaveStart);
            Analytics.log("wave_end",
                AParams.create()
                    .put("wave", waveActive)
                    .put("score_end", scoreManager.getScore())
                    .put("shots_end", shotManager.getShots())
                    .put("kills_wave", killsWave)
                    .put("max_combo_wave", maxComboThisWave)
                    .build());

            pendingWaveSpawn = true;
        }

        // Runs last so it sees this frame's shots, spawn flag, overlay and effect state.
        updateFairEnding(delta);



    }

    // =====================================================================================
    // DRAW
    // =====================================================================================

    private void drawWorld() {

        // Three batch passes follow: background with bgCamera, then idle Yadro and fire flash,
        // then trail, objects, flash, shockwave and dust with the world camera; HP bars follow
        // with the shape renderer.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // ---------------- BACKGROUND ----------------
        batch.setProjectionMatrix(bgCamera.combined);
        batch.begin();
        batch.draw(bgTexture, bgDrawX, bgDrawY, bgDrawW, bgDrawH);

        // 8% black over the whole background view darkens it slightly.
        batch.setColor(0f, 0f, 0f, 0.08f);
        batch.draw(
            game.pixel,
            0,
            0,
            bgCamera.viewportWidth,
            bgCamera.viewportHeight
        );
        // The batch colour is reset after each tinted draw so later draws are not tinted.
        batch.setColor(1, 1, 1, 1);
        batch.end();

        // ---------------- WORLD ----------------
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        idleYadro.render(batch);

        if (fireFlashTime > 0f) {


            // Fire flash example: the first 30% (0.096 s) raises alpha from 0.25 to 0.55 and size
            // from 2.2 to 2.4; the rest fades alpha to 0 on pow2Out while size grows to 2.8. At
            // 0.048 s elapsed, x = 0.5 gives alpha 0.40 and size 2.3.
            float t = FIRE_FLASH_DURATION - fireFlashTime; // прошедшее время, сек

            float a, s;

            if (t < FIRE_FLASH_DURATION * 0.3f) {
                float x = t / (FIRE_FLASH_DURATION * 0.3f);
                a = MathUtils.lerp(0.25f, 0.55f, x);
                s = 2.2f + x * 0.2f;
            } else {
                float x = (t - FIRE_FLASH_DURATION * 0.3f)
                    / (FIRE_FLASH_DURATION * 0.7f);
                x = Interpolation.pow2Out.apply(x);
                a = 0.55f * (1f - x);
                s = 2.4f + x * 0.4f;
            }
            batch.setColor(0.42f, 0.40f, 0.55f, a);
            batch.draw(
                game.shockwave_soft,
                fireFlashPos.x - s / 2f,
                fireFlashPos.y - s / 2f,
                s,
                s
            );
            batch.setColor(1, 1, 1, 1);
        }

        batch.end();

// ===== WORLD DRAW =====
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        yadroTrailSystem.render(batch);

        // объекты мира
        for (GameObject obj : objects) obj.render(batch);

// -------- EXPLOSION FLASH --------
        if (explosionFlashTime > 0f) {

            // нормализованное время
            float t = 1f - (explosionFlashTime / FLASH_DURATION); // 0 → 1

            // Explosion flash over 0.45 s: in the first 20% alpha rises from 0.40 to 0.90 and size
            // from 4.2 to 4.5; after that alpha starts at 0.7 and eases to 0 while size grows to
            // 5.1.
            float a, s;

            if (t < 0.2f) {
                // быстрый взрыв
                float x = t / 0.2f;
                a = MathUtils.lerp(0.40f, 0.90f, x);
                s = 4.2f + x * 0.3f;
            } else {
                // плавное затухание
                float x = (t - 0.2f) / 0.8f;
                x = Interpolation.pow2Out.apply(x);
                a = 0.7f * (1f - x);
                s = 4.5f + x * 0.6f;
            }
            batch.setColor(0.9f, 0.9f, 0.95f, a);

            batch.draw(
                game.shockwave_soft,
                tmpFlashPos.x - s / 2f,
                tmpFlashPos.y - s / 2f,
                s,
                s
            );

            batch.setColor(1, 1, 1, 1);
        }

// -------- SHOCKWAVE --------

        if (shockwaveTime > 0f) {

            // Shockwave over 0.55 s: the first 25% holds alpha 0.40 while size goes from 0.45 to
            // 0.6; then size eases out to 6.8 and alpha falls from 0.35 to 0.
            float t = 1f - (shockwaveTime / SHOCK_DURATION); // 0 → 1

            float s, a;

            if (t < 0.25f) {
                // импульс расширение
                float x = t / 0.25f;
                s = 0.45f + x * 0.15f;
                a = 0.40f;
            } else {
                // расширение и затухание
                float x = (t - 0.25f) / 0.75f;
                x = Interpolation.pow2Out.apply(x);
                s = 0.6f + x * 6.2f;
                a = 0.35f * (1f - x);
            }

            batch.setColor(0.35f, 0.35f, 0.45f, a);

            batch.draw(
                game.shockwave_soft,
                shockPos.x - s / 2f,
                shockPos.y - s / 2f,
                s,
                s
            );

            batch.setColor(1, 1, 1, 1);
        }


        dustSystem.render(batch);

        batch.end();

        // HP bars use a separate shape renderer, so the sprite batch is ended first.
        ShapeRendererSingleton.begin(camera.combined);
        for (GameObject obj : objects) {
            if (obj.hasHp()) obj.renderHp();
        }
        ShapeRendererSingleton.end();
    }

    // =====================================================================================
    // INPUT / WORLD
    // =====================================================================================

    private void stepWorld(float delta) {
        // Frame time is capped at 0.25 s, so at most 15 fixed steps run after a long stall; a 0.4
        // s frame advances the world only 0.25 s.
        float frame = Math.min(delta, 0.25f);
        accumulator += frame;

        // Every step is STEP long regardless of frame rate; any remainder below STEP waits in
        // accumulator.
        while (accumulator >= STEP) {
            world.step(STEP, VELOCITY_ITER, POSITION_ITER);
            accumulator -= STEP;
        }
    }

    /**
     * The first tap marks the run active and reports the session once, even if no shot can be
     * fired. A shot fires only when none is in flight and ShotManager has one; it creates a Yadro
     * at the launch point and pushes it toward the tapped world position.
     */
    private void shootYadro(Vector2 screenTouch) {
        if (!runActive) {
            runActive = true; // игрок реально начал геймплей

        }
        if (!sessionCounted) {
            SupportGate.onSessionStarted();
            sessionCounted = true;
        }
        // Only one Yadro can be in flight at a time.
        if (yadroActive) return;

        if (shotManager.hasShots()) {
            shotManager.consumeShot();
            logShotsChange(-1, "shot_used");

            // принудительно гасим idle-ядро НЕМЕДЛЕННО
            idleYadro.setVisible(false);
            yadroActive = true;

            playShotFeedback();

            Vector3 tmp = new Vector3(screenTouch.x, screenTouch.y, 0f);
            // Unprojecting through the world camera, with its current zoom and shake, turns the
            // y-down screen touch into the world point the player sees under the finger.
            camera.unproject(tmp);
            Vector2 worldTouch = new Vector2(tmp.x, tmp.y);

            Vector2 startPos = getYadroStartPos();
            // sub changes worldTouch in place and nor scales it to length 1, so dir is the unit
            // aim direction.
            Vector2 dir = worldTouch.sub(startPos).nor();

            Yadro yadro = new Yadro(
                world,
                game.atlas.findRegion("yadro1"),
                game.atlas.findRegion("yadro2"),
                explosionContext,
                yadroTrailSystem,
                shockwaveSystem
            );

            yadro.createBody(startPos);
            // An impulse of 16 along the unit direction at the centre of mass, waking the body;
            // every shot uses the same magnitude.
            yadro.getBody().applyLinearImpulse(
                dir.scl(16f),
                yadro.getBody().getWorldCenter(),
                true
            );
            // The flash starts at the launch point, not where the touch landed.
            fireFlashTime = FIRE_FLASH_DURATION;
            fireFlashPos.set(startPos);
            objects.add(yadro);
        }
    }

    // =====================================================================================
    // UI / RESIZE
    // =====================================================================================

    @Override
    public void resize(int width, int height) {

        // The background may shrink to cover the view but is never drawn larger than one world
        // unit per texel.
        final float MAX_SCALE = 1f;

        // Height over width keeps world units square: the width is fixed at WORLD_WIDTH and the
        // height follows the screen.
        float aspect = (float) height / width;

        camera.viewportWidth = WORLD_WIDTH;
        camera.viewportHeight = WORLD_WIDTH * aspect;

        camera.position.set(
            camera.viewportWidth / 2f,
            camera.viewportHeight / 2f,
            0
        );
        camera.update();

        // The background fit and the UI camera below need bgTexture, so everything after this
        // point waits until it is set.
        if (bgTexture == null) return;

        bgCamera.setToOrtho(false, camera.viewportWidth, camera.viewportHeight);
        bgCamera.position.set(
            bgCamera.viewportWidth / 2f,
            bgCamera.viewportHeight / 2f,
            0
        );
        bgCamera.update();

        float texW = bgTexture.getWidth();
        float texH = bgTexture.getHeight();

        float worldW = bgCamera.viewportWidth;
        float worldH = bgCamera.viewportHeight;

        // заполняем экран (cover), но масштаб не больше MAX_SCALE; фон центрируется
        float fitScale = Math.max(worldW / texW, worldH / texH);

        // Cover fit example: view 20 x 35.56 and a 1024 x 1024 texture give max(0.0195, 0.0347) =
        // 0.0347, so the image is drawn 35.56 x 35.56 at X = (20 - 35.56) / 2 = -7.78, cropped
        // equally on both sides.
        float scale = Math.min(fitScale, MAX_SCALE);



        bgDrawW = texW * scale;
        bgDrawH = texH * scale;

        bgDrawX = (worldW - bgDrawW) * 0.5f;
        bgDrawY = (worldH - bgDrawH) * 0.5f;

        uiCamera.setToOrtho(false, width, height);
        uiCamera.update();

        // An open overlay is resized with the screen.
        if (gameOverOverlay != null) {
            gameOverOverlay.resize(width, height);
        }
    }

    // =====================================================================================
    // HELPERS
    // =====================================================================================

    private Vector2 getYadroStartPos() {
        // Returns a new vector on each call, so callers can change it without moving the launch
        // point.
        return new Vector2(YADRO_START_X, camera.viewportHeight / 2f);
    }

    /**
     * Extra shake for the kills of one explosion; fewer than 3 kills give none, and 5 or more all
     * get the strongest shake.
     */
    private void applyExplosionShake(int kills) {

        if (kills >= 5) {
            cameraShake.shake(0.18f, 0.20f);
        } else if (kills == 4) {
            cameraShake.shake(0.12f, 0.15f);
        } else if (kills == 3) {
            cameraShake.shake(0.08f, 0.10f);
        }
    }

    // =====================================================================================
    // LIFECYCLE
    // =====================================================================================

    @Override public void hide() {
        // Remaining play time is reported before dispose releases the world.
        runActive = false;
        flushPlayTime();
        dispose();
    }
    @Override public void pause() {
        // After a pause runActive stays false until the next tap or a continue sets it again, so
        // play time stops counting.
        runActive = false;
        flushPlayTime();
    }

    @Override public void resume() { }

    @Override
    public void dispose() {
        // The null check lets dispose run again after hide without touching a disposed world.
        if (world != null) {
            world.dispose();
            world = null;
        }
    }


    /**
     * Draws score, new-best banner, shots, combo and the wave dimming with the pixel UI camera;
     * each scaled label flushes the batch, scales around its own centre, draws shadow then text,
     * and restores the saved transform.
     */
    private void drawUI() {

        if (gameOverOverlay != null) {
            return;
        }

        batch.setProjectionMatrix(uiCamera.combined);
        batch.begin();

        float uiW = uiCamera.viewportWidth;
        float uiH = uiCamera.viewportHeight;

        // --- SCORE: pulse + smooth return to normal ---
        final float NORMAL = 1f;

        // Score scale eases toward the target at rate 12 per second while pulsing and at 8 per
        // second back to 1; at pulse start t = 1 gives a target of 1.25, halfway 1 + 0.25 * 0.25 =
        // 1.0625. It uses the graphics frame delta.
        if (scorePulseTime > 0f) {
            float t = scorePulseTime / SCORE_PULSE_DURATION; // 1 -> 0
            float pulseScale = NORMAL + SCORE_PULSE_STRENGTH * t * t;

            scoreScale += (pulseScale - scoreScale)
                * 12f
                * Gdx.graphics.getDeltaTime();

        } else {
            scoreScale += (NORMAL - scoreScale)
                * 8f
                * Gdx.graphics.getDeltaTime();
        }

        int scoreVal = scoreManager.getScore();
        int bestVal  = game.bestScore;

        CharSequence text;

        // With no stored best the score is shown; below the best the gap is shown, e.g. best 500
        // and score 320 show 180 followed by the to_best text; at or above the best the best label
        // is shown with the score.
        if (bestVal <= 0) {

            // Первый запуск игры
            text = TextManager.get("game.score") + scoreVal;

        } else if (scoreVal < bestVal) {

            // Ещё НЕ побил рекорд
            int diff = bestVal - scoreVal;
            text = diff + " " + TextManager.get("game.to_best");

        } else {

            // Уже побил рекорд
            text = TextManager.get("game.best") + scoreVal;
        }

        layout.setText(normalFont, text);
        layoutBlack.setText(normalBlackFont, text);

        // Centred horizontally, 20 pixels below the top; BitmapFont draws text downward from y.
        float x = uiW / 2f - layout.width / 2f;
        float y = uiH - 20f;

        // --- NEW BEST (ОДИН РАЗ, по центру) ---
        if (newBestTime > 0f) {

            // Banner over 1.8 s: scale pops from 0.35 to 2.0 in the first 40% (0.72 s), holds
            // until 65%, then eases to 1.6; alpha rises over the first 15% (0.27 s) and stays at
            // 1.
            float t = 1f - (newBestTime / NEW_BEST_DURATION); // 0 → 1

            float s;

            if (t < 0.4f) {
                // POP / PUNCH
                float k = t / 0.4f;
                k = Interpolation.pow3Out.apply(k);
                s = 0.35f + k * 1.65f;      // 0.35 → 2.0
            } else if (t < 0.65f) {
                // ЗАДЕРЖКА
                s = 2.0f;
            } else {
                // УХОД / ОСТЫВАНИЕ
                float k = (t - 0.65f) / 0.35f;
                k = Interpolation.pow2Out.apply(k);
                s = 2.0f - k * 0.4f;        // 2.0 → 1.6
            }

            float a;
            if (t < 0.15f) a = t / 0.15f;
            else a = 1f;

            CharSequence banner = TextManager.get("game.new_best");
            layout.setText(normalFont, banner);
            layoutBlack.setText(normalBlackFont, banner);

            float cx = uiW / 2f - layout.width / 2f;
            float cy = uiH * 0.75f;

            // Flushing first means sprites already queued are drawn with the old transform, not
            // the scaled one.
            batch.flush();
            tmpMatrix.set(batch.getTransformMatrix());

            float pivotX = cx + layout.width / 2f;
            // The pivot is the label centre: since text hangs down from y, the centre is half a
            // line height below it.
            float pivotY = cy - layout.height / 2f;

            batch.getTransformMatrix()
                .translate(pivotX, pivotY, 0f)
                .scale(s, s, 1f)
                .translate(-pivotX, -pivotY, 0f);

            // Setting the batch's own matrix back makes the batch apply the change made to it in
            // place above.
            batch.setTransformMatrix(batch.getTransformMatrix());

            // тень
            normalBlackFont.setColor(0, 0, 0, a * 0.3f);
            normalBlackFont.draw(batch, layout, cx + mashtab * 2f, cy - mashtab * 2f);

            // основной текст
            normalFont.setColor(1, 1, 1, a);
            normalFont.draw(batch, layout, cx, cy);

            batch.flush();
            batch.setTransformMatrix(tmpMatrix);

            // Both fonts return to their default colours and both layouts to the score text, since
            // the banner reused them and the score is drawn next.
            normalFont.setColor(SHOTS_NORMAL_COLOR);
            normalBlackFont.setColor(0, 0, 0, 0.3f);

            // вернуть текст счёта в layout после баннера
            layout.setText(normalFont, text);
            layoutBlack.setText(normalBlackFont, text);
        }


        batch.flush();
        tmpMatrix.set(batch.getTransformMatrix());

        float pivotX = x + layout.width / 2f;
        float pivotY = y - layout.height / 2f;

        batch.getTransformMatrix()
            .translate(pivotX, pivotY, 0f)
            .scale(scoreScale, scoreScale, 1f)
            .translate(-pivotX, -pivotY, 0f);

        batch.setTransformMatrix(batch.getTransformMatrix());

        // тень
        normalBlackFont.setColor(0, 0, 0, 0.3f);
        normalBlackFont.draw(batch, layoutBlack, x + mashtab * 2f, y - mashtab * 2f);

        // основной текст
        normalFont.setColor(SHOTS_NORMAL_COLOR);
        normalFont.draw(batch, layout, x, y);

        // Flush again so the score is drawn with the scaled transform before it is restored.
        batch.flush();

        // восстанавливаем исходную трансформу
        batch.setTransformMatrix(tmpMatrix);



        // ===========================
// SHOTS (gain/spend + last shot breathing)
// ===========================
        final float SHOTS_NORMAL = 1f;

// ---------- SCALE ----------
        if (shotsGainPulseTime > 0f) {

            // One scale source per frame, in order: gain pulse, spend pulse, last-shot breathing,
            // else easing back to 1 at rate 6. A gain pulse targets 1.35 at its start and 1 at its
            // end on a pow2Out curve, and shotsScale chases that target at rate 8.
            float t = 1f - (shotsGainPulseTime / SHOTS_GAIN_DURATION); // 0 → 1
            t = Interpolation.pow2Out.apply(t);

            float targetScale = MathUtils.lerp(SHOTS_PULSE_SCALE, 1f, t);
            shotsScale += (targetScale - shotsScale) * 8f * Gdx.graphics.getDeltaTime();

        } else if (shotsSpendPulseTime > 0f) {

            float t = 1f - (shotsSpendPulseTime / SHOTS_SPEND_DURATION);
            t = Interpolation.pow2Out.apply(t);

            float targetScale = MathUtils.lerp(SHOTS_SPEND_SCALE, 1f, t);
            shotsScale += (targetScale - shotsScale) * 8f * Gdx.graphics.getDeltaTime();

        } else if (shotManager.getShots() == 1) {

            // “живая важность”: медленно пульсируем масштабом
            float phase = (lastShotBreathTime * MathUtils.PI2) / LAST_SHOT_BREATH_PERIOD;
            // The breath cycles once every 3.2 s between scale 1 and 1.018 and is assigned
            // directly rather than eased.
            float breath = 0.5f + 0.5f * MathUtils.sin(phase);

            float targetScale = MathUtils.lerp(SHOTS_NORMAL, 1.018f, breath);
            shotsScale = targetScale;

        } else {

            shotsScale += (SHOTS_NORMAL - shotsScale) * 6f * Gdx.graphics.getDeltaTime();
        }

// ---------- COLOR ----------
// Предупреждающий цвет, пока остался последний выстрел
        if (shotManager.getShots() == 1) {

            // Warning colour grows with the breathing scale: at 1.018, k = 0.72 and the colour is
            // 72% warning and 28% normal; at scale 1 it is fully normal.
            float k = MathUtils.clamp((shotsScale - 1f) / (LAST_SHOT_MAX_SCALE - 1f), 0f, 1f);
            shotsColor.set(SHOTS_WARNING_COLOR.r, SHOTS_WARNING_COLOR.g, SHOTS_WARNING_COLOR.b, 1f)
                .lerp(SHOTS_NORMAL_COLOR, 1f - k);

        } else {
            shotsColor.set(SHOTS_NORMAL_COLOR);
        }

// применяем цвет (alpha оставляем как было)
        normalFont.setColor(shotsColor);

        text =  TextManager.get("game.shots") + shotManager.getShots();

        layout.setText(normalFont, text);
        layoutBlack.setText(normalBlackFont, text);

        // The shots label sits at a fixed 80 pixels from the left, at the same height as the
        // score.
        x = 80f;
        y = uiH - 20f;

        batch.flush();
        tmpMatrix.set(batch.getTransformMatrix());

        float shotsPivotX = x + layout.width / 2f;
        float shotsPivotY = y - layout.height / 2f;

        batch.getTransformMatrix()
            .translate(shotsPivotX, shotsPivotY, 0f)
            .scale(shotsScale, shotsScale, 1f)
            .translate(-shotsPivotX, -shotsPivotY, 0f);

        batch.setTransformMatrix(batch.getTransformMatrix());

// тень
        normalBlackFont.setColor(0, 0, 0, 0.25f);
        normalBlackFont.draw(batch, layoutBlack,
            x + mashtab * 2f,
            y - mashtab * 2f);

// основной текст
        normalFont.draw(batch, layout,
            x,
            y);

        batch.flush();
        batch.setTransformMatrix(tmpMatrix);

        // вернуть цвет/альфу для следующего draw()
        normalFont.setColor(SHOTS_NORMAL_COLOR);


        // ---------------- COMBO ----------------
        int combo = scoreManager.getCombo();

// берём значение для текста:
// - если combo ещё идёт — показываем текущее
// - если combo уже сброшен — показываем последнее, но короткое время
        int uiCombo = (combo > 1) ? combo : comboDisplayValue;

// показывается ли x2/x3 вообще в кадре
        boolean comboUiVisible = (combo > 1) || (comboShowTime > 0f);

        // While the combo is live its value is shown with alpha easing to 1; after it drops, the
        // last shown value stays for comboShowTime while alpha eases to 0, and below 0.02 it is
        // not drawn.
        if (comboUiVisible && uiCombo > 1) {

            // плавно появляемся / исчезаем
            float aTarget = (combo > 1) ? 1f : 0f;
            comboAlpha += (aTarget - comboAlpha) * 10f * Gdx.graphics.getDeltaTime();

            if (comboAlpha > 0.02f) {

                // bounce полностью на чистом тайме (без lastCombo гонок)
                float baseScale = getComboBaseScale(uiCombo);
                // Bounce over 0.12 s: on a pow3Out curve the scale rises from the base to 1.35
                // times it in the first 60%, then falls to 1.05 times it; when the bounce ends the
                // scale snaps back to the base. For combo 3, base 1.20 peaks at 1.62.
                float s = baseScale;

                if (comboBounceTime > 0f) {
                    float t = 1f - (comboBounceTime / COMBO_BOUNCE_DURATION); // 0 → 1
                    t = Interpolation.pow3Out.apply(t);

                    float up   = baseScale * 1.35f;
                    float down = baseScale * 1.05f;

                    if (t < 0.6f) {
                        float k = t / 0.6f;
                        s = MathUtils.lerp(baseScale, up, k);
                    } else {
                        float k = (t - 0.6f) / 0.4f;
                        s = MathUtils.lerp(up, down, k);
                    }
                }

                text = TextManager.get("game.combo") + uiCombo;
                layout.setText(normalFont, text);

                // The combo label is centred on the screen.
                x = uiW / 2f - layout.width / 2f;
                y = uiH / 2f;

                batch.flush();
                tmpMatrix.set(batch.getTransformMatrix());

                float comboPivotX = x + layout.width / 2f;
                float comboPivotY = y - layout.height / 2f;

                batch.getTransformMatrix()
                    .translate(comboPivotX, comboPivotY, 0f)
                    .scale(s, s, 1f)
                    .translate(-comboPivotX, -comboPivotY, 0f);

                batch.setTransformMatrix(batch.getTransformMatrix());

                // тень
                normalBlackFont.setColor(0, 0, 0, comboAlpha * 0.3f);
                normalBlackFont.draw(batch, layout, x + mashtab * 2f, y - mashtab * 2f);

                // основной текст
                normalFont.setColor(SHOTS_NORMAL_COLOR.r, SHOTS_NORMAL_COLOR.g, SHOTS_NORMAL_COLOR.b, comboAlpha);
                normalFont.draw(batch, layout, x, y);

                batch.flush();
                batch.setTransformMatrix(tmpMatrix);

// вернуть цвет/альфу обратно (иначе “протечёт” на следующие надписи)
                normalFont.setColor(SHOTS_NORMAL_COLOR);
                normalBlackFont.setColor(0, 0, 0, 0.3f);
            }
        }

        /* -------- WAVE FADE (FADE IN / OUT) -------- */

        if (wavePulseTime > 0f) {

            // Dimming example: at wave start t = 1.0 / 1.1 = 0.909, and smoothstep gives about
            // 0.977, so alpha is about 0.39; it eases to 0 as the pulse ends.
            float t = MathUtils.clamp(wavePulseTime / WAVE_FADE_DURATION, 0f, 1f);

            // smoothstep
            float s = t * t * (3f - 2f * t);

            // максимальная альфа затемнения
            float maxAlpha = 0.40f;

            batch.setColor(0f, 0f, 0f, s * maxAlpha);
            batch.draw(game.pixel, 0, 0, uiW, uiH);
            batch.setColor(1f, 1f, 1f, 1f);
        }

        batch.end();
    }

    private void startWavePulse() {
        wavePulseTime = WAVE_PULSE_DURATION;
    }

    private boolean hasAliveMonsters() {
        for (GameObject obj : objects) {
            // Stops at the first monster that is not dead; wave clearing uses this.
            if (obj instanceof Monster && !obj.isDead()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Base combo label scale: 1.10 for 2, 1.20 for 3, 1.30 for 4, 1.40 for 5, 1.45 for anything
     * above 5, and 1 otherwise.
     */
    private float getComboBaseScale(int combo) {

        if (combo == 2) {
            return 1.10f; // x2 чуть заметнее
        }

        if (combo == 3) {
            return 1.20f; // x3 уже ощутимо
        }

        if (combo == 4) {
            return 1.30f; // x4 — визуально вес
        }

        if (combo == 5) {
            return 1.40f; // x5 — серьёзный момент
        }

        if (combo > 5) {
            return 1.45f; // x6+ — максимум (не переусиливаем)
        }

        return 1f; // combo 1 — не показываем
    }

    /**
     * Removes bombs, eyes and teleports and destroys their bodies; monsters and the Yadro stay in
     * the list.
     */
    private void removeWaveObstacles() {
        Iterator<GameObject> it = objects.iterator();
        while (it.hasNext()) {
            GameObject obj = it.next();

            if (obj instanceof Bomb || obj instanceof Eye || obj instanceof Teleport) {
                obj.destroyBodySafe(world);
                it.remove();
            }
        }
    }

    private void playShotFeedback() {
        // 1) Sound
        if (game.soundOn && game.soundShot != null) {
            // Pitch is set on the instance id returned by play, so it affects only this shot
            // sound.
            long id = game.soundShot.play(SHOT_VOLUME);
            game.soundShot.setPitch(id, SHOT_PITCH);
        }

        // 2) Vibration
        if (game.vibration != null && game.vibrationOn) {
            System.out.println("ВІБРАЦІЯ ПОСТРІЛУ (коротка, тактильна)");
            game.vibration.vibrate(SHOT_VIBRATION_MS);
        }
    }

    private int countAliveMonsters() {
        int count = 0;
        for (GameObject obj : objects) {
            // Same test as hasAliveMonsters but counts every match; the contact listener is told
            // whether the count is exactly 1.
            if (obj instanceof Monster && !obj.isDead()) count++;
        }
        return count;
    }

    private AdsController getAds() {
        return game.getAdsController();
    }

    /**
     * Opens game over once: pauses logic, stops and reports play time, builds the run stats, logs
     * game_over and creates the overlay with retry and menu actions. A second call while it is
     * open does nothing.
     */
    private void showGameOverOverlay() {
        if (gameOverOverlay != null) return;

        // стоп игры
        paused = true;
        runActive = false;
        flushPlayTime();

        GameStats stats = new GameStats(
            scoreManager.getScore(),
            waveActive,
            bestComboEver,
            totalKills,
            sessionTime
        );

        // continue_available is logged as true only with an ads controller that can show a
        // rewarded ad today and has one ready, and a run of at least 50 s or at least 5 waves.
        Analytics.log("game_over",
            AParams.create()
                .put("score_final", stats.score)
                .put("wave_max", stats.waves)
                .put("shots_start", shotsStartAtRun)
                .put("shots_end", shotManager.getShots())
                .put("session_time_sec", (int) Math.max(0f, stats.sessionTime))
                .put01("continue_used", continueUsedThisRun)
                .put01("continue_available",
                    (getAds() != null)
                        && getAds().canShowRewardedToday()
                        && getAds().isRewardedReady()
                        && ((stats.sessionTime >= 50f) || (stats.waves >= 5))
                )
                .put("continue_daily_left", (getAds() != null) ? getAds().getContinueDailyLeft() : 0)
                .build());

        gameOverOverlay = new GameOverOverlay(
            game,
            batch,
            getAds(),
            stats,
            new GameOverOverlay.Listener() {

                @Override
                public void onRetry() {
                    // The overlay is disposed before the fade starts; retry goes to the game
                    // screen, menu to the menu screen.
                    destroyGameOverOverlay();
                    ScreenManager.getInstance().getTransition().transitionTo(ScreenId.GAME, TransitionManager.Effect.FADE);
                }

                @Override
                public void onMenu() {
                    destroyGameOverOverlay();
                    ScreenManager.getInstance().getTransition().transitionTo(ScreenId.MENU, TransitionManager.Effect.FADE);
                }
            }
        );
        // The overlay takes input as soon as it exists.
        gameOverOverlay.setInputActive(true);
    }

    /**
     * Disposes and drops the overlay, then sets the batch colour back to white for later drawing.
     */
    private void destroyGameOverOverlay() {
        if (gameOverOverlay != null) {
            gameOverOverlay.dispose();
            gameOverOverlay = null;
        }
        // сбрасываем цвет batch
        batch.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Plays the new-best sound at most once per show, at volume 0.45 and pitch 0.85, when sound is
     * on.
     */
    private void playNewBestOnce() {
        if (newBestPlayed) return;
        newBestPlayed = true;

        if (game.soundOn && game.soundNewBest != null) {
            long id = game.soundNewBest.play(0.45f);
            game.soundNewBest.setPitch(id, 0.85f);
        }
    }



    /**
     * Sends any unreported play seconds and resets both counters; with nothing pending it makes no
     * call.
     */
    private void flushPlayTime() {
        if (playTimeAcc > 0f) {
            SupportGate.addPlaySeconds(playTimeAcc);
            SupportGate.flush();
            playTimeAcc = 0f;
            flushAcc = 0f;
        }
    }

    /**
     * Returns the ending to NONE with all its timers cleared; body damping is left as is, which
     * restorePhysicsAfterEnding handles.
     */
    private void resetEnding() {
        endingPhase = EndingPhase.NONE;
        endingResolveTime = 0f;
        endingStableTime = 0f;
        endingSettleTime = 0f;
    }

    /**
     * Any one of these stops a running ending: a shot available, a wave about to spawn, a shot in
     * flight, or the overlay already open.
     */
    private boolean shouldCancelEnding() {
        // если появился шанс продолжить — не заканчиваем
        if (shotManager.getShots() > 0) return true;

        // если началась новая волна / препятствия — не закачиваем
        if (pendingWaveSpawn) return true;

        // если летит ядро / есть активные ядра — не закачиваем
        if (yadroActive) return true;

        // если уже открыт GameOver — ничего не делаем
        if (gameOverOverlay != null) return true;

        return false;
    }

    /**
     * The ending starts only with no shots, nothing in flight, no pending wave, no overlay and the
     * game not paused.
     */
    private boolean shouldStartEnding() {
        return shotManager.getShots() == 0
            && !yadroActive
            && !pendingWaveSpawn
            && gameOverOverlay == null
            && !paused;
    }

    /**
     * True when flash, shockwave, shake and the explosion itself have all finished.
     */
    private boolean isCoreFxFinished() {
        return (explosionFlashTime <= 0f
            && shockwaveTime <= 0f
            && !cameraShake.isActive()
            && !explosionContext.isExplosionInProgress());
    }

    /**
     * Compares squared speed with the squared limit to avoid a square root: 0.30 becomes 0.09.
     * Only dynamic bodies count, so a world with none is stable.
     */
    private boolean isWorldStable() {
        world.getBodies(tmpBodies);

        // END_LIN_VEL_EPS squared, compared against len2.
        final float LIN_SLEEP_EPS2 = END_LIN_VEL_EPS * END_LIN_VEL_EPS; // м²/с²

        for (int i = 0; i < tmpBodies.size; i++) {
            Body b = tmpBodies.get(i);
            if (b == null) continue;
            if (b.getType() != BodyDef.BodyType.DynamicBody) continue;

            // линейная скорость
            if (b.getLinearVelocity().len2() > LIN_SLEEP_EPS2) return false;

            // угловая скорость
            if (Math.abs(b.getAngularVelocity()) > END_ANG_VEL_EPS) return false;
        }
        return true;
    }

    /**
     * Ramps damping up and speed caps down over SETTLE. Halfway, t = 0.5 gives linear damping 3.5,
     * angular 4.0 and a speed cap of about 499.8, so the caps only bite near the end, reaching
     * 0.55 and 2.20 at t = 1.
     */
    private void applySettleDamping() {
        world.getBodies(tmpBodies);

        float t = MathUtils.clamp(endingSettleTime / END_SETTLE_DURATION, 0f, 1f);

        // “сгущаем” воздух — по нарастающей
        // сначала быстро добиваем, потом плотный покой
        float lin = MathUtils.lerp(0.5f, END_LIN_DAMPING, t);
        float ang = MathUtils.lerp(0.5f, END_ANG_DAMPING, t);

        float maxLin = MathUtils.lerp(999f, END_MAX_LIN_VEL, t);
        float maxAng = MathUtils.lerp(999f, END_MAX_ANG_VEL, t);
        float maxLin2 = maxLin * maxLin;

        for (int i = 0; i < tmpBodies.size; i++) {
            Body b = tmpBodies.get(i);
            if (b == null) continue;
            if (b.getType() != BodyDef.BodyType.DynamicBody) continue;

            b.setLinearDamping(lin);
            b.setAngularDamping(ang);

            // clamp lin vel
            Vector2 v = b.getLinearVelocity();
            float v2 = v.len2();
            if (v2 > maxLin2) {
                // Over-cap velocity keeps its direction and is scaled down to the cap.
                v.nor().scl(maxLin);
                b.setLinearVelocity(v);
            }

            // clamp ang vel
            float av = b.getAngularVelocity();
            if (Math.abs(av) > maxAng) {
                b.setAngularVelocity(Math.signum(av) * maxAng);
            }
        }
    }

    /**
     * Drives the ending each logic frame. A running ending is cancelled and physics restored if
     * the player regains a chance. Otherwise, once shouldStartEnding holds, it enters RESOLVE,
     * moves to SETTLE after at least 0.55 s with 0.25 s of continuous calm or after 2.2 s, and
     * after 0.65 s of SETTLE opens game over. If the world is calm from the start, that takes 0.55
     * + 0.65 = 1.2 s.
     */
    private void updateFairEnding(float delta) {

        // отмена если игроку вернули шанс
        if (endingPhase != EndingPhase.NONE && shouldCancelEnding()) {
            resetEnding();
            restorePhysicsAfterEnding();
            // Dropping leftover accumulated time avoids a burst of catch-up steps on the next
            // frame.
            accumulator = 0f; // чтобы шаг физики не делал “провал”
            return;
        }

        // стартуем ending только когда правда конец
        if (endingPhase == EndingPhase.NONE) {
            if (!shouldStartEnding()) return;

            endingPhase = EndingPhase.RESOLVE;
            endingResolveTime = 0f;
            endingStableTime = 0f;
            endingSettleTime = 0f;
        }

        // ===== RESOLVE =====
        if (endingPhase == EndingPhase.RESOLVE) {
            endingResolveTime += delta;

            boolean fxDone = isCoreFxFinished();
            boolean stableNow = fxDone && isWorldStable();

            if (stableNow) endingStableTime += delta;
            else endingStableTime = 0f;

            boolean okMin = endingResolveTime >= END_MIN_RESOLVE;
            boolean okStable = endingStableTime >= END_STABLE_HOLD;
            boolean force = endingResolveTime >= END_MAX_RESOLVE;

            if ((okMin && okStable) || force) {
                endingPhase = EndingPhase.SETTLE;
                endingSettleTime = 0f;

                // чтобы не “прыгали” остатки accumulator
                accumulator = 0f;
            }
            // Returning here makes SETTLE begin on the next frame.
            return;
        }

        // ===== SETTLE =====
        if (endingPhase == EndingPhase.SETTLE) {
            endingSettleTime += delta;

            applySettleDamping();

            if (endingSettleTime >= END_SETTLE_DURATION) {
                resetEnding();
                // The phase returns to NONE before the overlay opens; the open overlay then keeps
                // the ending from starting again.
                showGameOverOverlay();
            }
        }
    }

    /**
     * Sets linear and angular damping of every dynamic body to 0 and wakes it so it responds at
     * once.
     */
    private void restorePhysicsAfterEnding() {
        if (world == null) return;

        world.getBodies(tmpBodies);

        for (int i = 0; i < tmpBodies.size; i++) {
            Body b = tmpBodies.get(i);
            if (b == null) continue;
            if (b.getType() != BodyDef.BodyType.DynamicBody) continue;

            // Обязательно возвращаем в нормальное состояние
            b.setLinearDamping(0f);
            b.setAngularDamping(0f);

            b.setAwake(true);
        }
    }


    /**
     * Called with the signed change in shots and a reason: +1 with wave_bonus, the gained count
     * with score_bonus, -1 with shot_used.
     */
    private void logShotsChange(int delta, String reason) {

    }


}
