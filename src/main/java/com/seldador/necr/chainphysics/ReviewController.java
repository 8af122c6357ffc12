/*
 * Opens the game page, then runs onOpened or onFailed.
 */
package com.seldador.necr.chainphysics;

public interface ReviewController {


    void openGamePage(Runnable onOpened, Runnable onFailed);

}
