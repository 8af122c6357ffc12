/*
 * Callback receiving how many shots a reward grants; Necr adds them during play.
 */
package com.seldador.necr.chainphysics;

public interface RewardListener {
    void onRewardedShotsGranted(int amount);
}
