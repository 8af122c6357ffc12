/*
 * Lazily created single instance that routes screen changes. show hands the target to a
 * TransitionManager built in init, and ignores the request while a transition is running;
 * forceShow swaps screens at once. init must run before either call, because both rely on the game
 * and the transition manager it sets.
 */
package com.seldador.necr.chainphysics.screen_BS;

import com.badlogic.gdx.Screen;
import com.seldador.necr.chainphysics.Necr;

public class ScreenManager {
    private static ScreenManager instance;

    private Necr game;
    private Screen currentScreen;
    private TransitionManager transitionManager;

    public static ScreenManager getInstance() {
        if (instance == null) instance = new ScreenManager();
        return instance;
    }

    private ScreenManager() {}

    public void init(Necr game) {
        this.game = game;
        // The transition manager draws with the game's shared sprite batch.
        transitionManager = new TransitionManager(game.getBatch(), game);
    }

    public void show(ScreenId target) {
        // Защита от дабл-тапа / повторного запуска
        if (transitionManager.isActive()) return;

        transitionManager.transitionTo(target);
    }

    // Если правда нужно "жёстко" сменить экран без перехода
    public void forceShow(ScreenId target) {
        // currentScreen is assigned only in this method, so it holds the last screen forced here,
        // not one reached through show.
        if (currentScreen != null) {
            currentScreen.hide();
            currentScreen.dispose();
        }
        currentScreen = createScreen(target);
        game.setScreen(currentScreen);
    }


    public TransitionManager getTransition() {
        return transitionManager;
    }

    private Screen createScreen(ScreenId id) {
        return id.getScreenInstance(game);
    }
}
