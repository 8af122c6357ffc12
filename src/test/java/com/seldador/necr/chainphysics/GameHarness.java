/*
 * Test driver that launches the game in a real desktop window on its own thread and lets JUnit
 * code on another thread act on it. Each step is wrapped in a FutureTask posted to the render loop
 * and awaited, so game state is read or changed only on the thread that owns the loop. waitFor
 * polls a condition this way until it holds or 20 seconds pass. Taps go straight into the current
 * input processor, with helpers that convert from stage and y-up coordinates, and reflection
 * helpers read or set private fields for assertions. Create a harness with start and end it with
 * stop.
 */
package com.seldador.necr.chainphysics;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.seldador.necr.chainphysics.OBJ.GameObject;
import com.seldador.necr.chainphysics.OBJ.Monster;
import com.seldador.necr.chainphysics.platform.PlayGamesService;
import com.seldador.necr.chainphysics.screen_BS.GameScreen;
import com.seldador.necr.chainphysics.screen_BS.ScreenId;
import com.seldador.necr.chainphysics.screen_BS.ScreenManager;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts Necr as DesktopLauncher does, in a real LWJGL3 window on the test display, with its own
 * preferences folder, and runs test steps on the render thread.
 */
public final class GameHarness {

    /**
     * Public so that tests can build objects that need the game instance, such as monster
     * textures.
     */
    public final Necr game;
    private final Thread loop;

    /**
     * Each harness gets a fresh absolute preferences folder, so settings saved in one run do not
     * carry into the next.
     */
    private GameHarness(Necr game, Path prefs) {
        this.game = game;
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(1280, 720);
        config.setPreferencesConfig(prefs.toString() + "/", Files.FileType.Absolute);
        // Lwjgl3Application's constructor runs the whole loop and returns only when the app exits,
        // so it is started on a thread of its own, named "render".
        loop = new Thread(() -> new Lwjgl3Application(game, config), "render");
        loop.start();
    }

    public static GameHarness start(AdsController ads, PlayGamesService games) throws Exception {
        Path prefs = java.nio.file.Files.createTempDirectory("necr-prefs");
        GameHarness harness = new GameHarness(new Necr(ads, null, null, null, games, null), prefs);
        long end = System.currentTimeMillis() + 20_000;
        // Gdx.app is set once the application is built, and a screen exists once the game has set
        // one; steps can only be posted after both. The loop checks every 50 ms and fails after 20
        // seconds.
        while (Gdx.app == null || harness.game.getScreen() == null) {
            if (System.currentTimeMillis() > end) fail("the game did not start");
            Thread.sleep(50);
        }
        return harness;
    }

    /**
     * exit asks the loop to stop; join then waits at most 10 seconds for the render thread to end.
     */
    public void stop() throws InterruptedException {
        Gdx.app.exit();
        loop.join(10_000);
    }

    /**
     * Runs the step on the render thread during a later frame and blocks until it returns. An
     * exception thrown in the step comes back wrapped in ExecutionException, and a step that has
     * not finished within 20 seconds gives a TimeoutException.
     */
    public <T> T call(Callable<T> step) throws Exception {
        FutureTask<T> task = new FutureTask<>(step);
        Gdx.app.postRunnable(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    public void run(Runnable step) throws Exception {
        call(() -> {
            step.run();
            return null;
        });
    }

    /**
     * Each check is a separate posted call, so the condition sees state from a new frame each
     * time, with 30 ms between checks.
     */
    public void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(30);
        }
    }

    /** Shows a screen at once and waits until no transition runs. */
    public Screen show(ScreenId id) throws Exception {
        // forceShow runs on the render thread; waiting until the transition ends makes the
        // returned screen the one that was asked for.
        run(() -> ScreenManager.getInstance().forceShow(id));
        waitFor("no transition", () -> !ScreenManager.getInstance().getTransition().isActive());
        return call(game::getScreen);
    }

    public <S extends Screen> S showAndWait(Class<S> type) throws Exception {
        // Both must hold at once: the current screen has the given type and no transition is
        // running.
        waitFor(type.getSimpleName(), () -> type.isInstance(game.getScreen())
                && !ScreenManager.getInstance().getTransition().isActive());
        return type.cast(call(game::getScreen));
    }

    /** A touch at screen pixels (y down) through the input processor the screen set. */
    public void tap(float x, float y) throws Exception {
        run(() -> {
            // The processor is called directly with pointer 0 and button 0, bypassing the input
            // queue; fractional coordinates are truncated to whole pixels.
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown((int) x, (int) y, 0, 0);
            input.touchUp((int) x, (int) y, 0, 0);
        });
    }

    /** A touch in the middle of a rectangle given with y up, as the screens keep their bounds. */
    public void tap(Rectangle r) throws Exception {
        // Screen pixels have y down, so the centre's y is flipped against the window height.
        // Example: in a 720-high window, a rectangle at y 100 with height 40 has its centre at y
        // 120 and is tapped at y 600.
        tap(r.x + r.width / 2f, Gdx.graphics.getHeight() - (r.y + r.height / 2f));
    }

    /** Taps the middle of an overlay button, found by its text. */
    public void tapButton(Stage stage, String text) throws Exception {
        // The button lookup and coordinate conversion run as one step on the render thread; the
        // tap itself is posted as a second step.
        Vector2 at = call(() -> {
            TextButton button = findButton(stage.getRoot(), text);
            if (button == null) throw new AssertionError("no button " + text);
            // The centre in the button's own coordinates is mapped to stage coordinates, then to
            // screen pixels with y down, as tap expects.
            Vector2 v = button.localToStageCoordinates(new Vector2(button.getWidth() / 2f, button.getHeight() / 2f));
            return stage.stageToScreenCoordinates(v);
        });
        tap(at.x, at.y);
    }

    /**
     * Depth-first search of the actor tree that returns the first TextButton whose label text
     * equals the given text, or null if none matches.
     */
    public static TextButton findButton(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof TextButton && text.contentEquals(((TextButton) actor).getText())) {
                return (TextButton) actor;
            }
            if (actor instanceof Group) {
                TextButton found = findButton((Group) actor, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Kills up to count living monsters of the game screen, as a lethal hit would. */
    public static void kill(GameScreen screen, int count) {
        // Reads the screen's private objects list by reflection. Monsters already dead and objects
        // that are not monsters are skipped, and kills stop once count reaches zero.
        for (GameObject o : GameHarness.<List<GameObject>>field(screen, "objects")) {
            if (count > 0 && o instanceof Monster && !o.isDead()) {
                o.applyDamage(1000f);
                count--;
            }
        }
    }

    /**
     * The cast is unchecked: the caller's expected type decides T, so a mismatch fails only where
     * the value is used, with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = findField(owner.getClass(), name);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setField(Object owner, String name, Object value) {
        try {
            findField(owner.getClass(), name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Walks from the runtime class up through its superclasses so that inherited private fields
     * are found; the match nearest the runtime class wins. Callers turn the final
     * NoSuchFieldException into an AssertionError.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
