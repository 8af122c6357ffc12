/*
 * Maps each screen identifier to a factory that builds a new screen for the given game. Each call
 * to getScreenInstance creates a fresh instance instead of reusing one, so whoever asks for a
 * screen holds the only reference to it.
 */
package com.seldador.necr.chainphysics.screen_BS;

import com.badlogic.gdx.Screen;
import com.seldador.necr.chainphysics.Necr;

public enum ScreenId {
    INTRO {
        @Override
        protected Screen getScreenInstance(final Necr game) {
            return new IntroScreen(game);
        }
    },
    MENU {
        @Override
        protected Screen getScreenInstance(final Necr game) {
            return new MenuScreen(game);
        }
    },
    GAME {
        @Override
        protected Screen getScreenInstance(final Necr game) {
            return new GameScreen(game);
        }
    },
    SETTINGS {
        @Override
        protected Screen getScreenInstance(final Necr game) {
            return new SettingsScreen(game);
        }
    };


    /**
     * Protected, so only code in this package, such as ScreenManager, can build screens through
     * the enum.
     */
    protected abstract Screen getScreenInstance(final Necr game);
}
