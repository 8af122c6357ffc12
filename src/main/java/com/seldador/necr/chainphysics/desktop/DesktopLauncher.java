package com.seldador.necr.chainphysics.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.seldador.necr.chainphysics.Necr;

/**
 * Starts the game in a desktop window, with no platform services.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(1280, 720);
        // All six platform services are null on desktop.
        new Lwjgl3Application(new Necr(null, null, null, null, null, null), config);
    }
}
