/*
 * Platform hook that opens the developer page outside the game.
 */
package com.seldador.necr.chainphysics;

public interface ExternalLinks {
    void openDeveloperPage();
}
