/*
 * Reports to the game whether a rewarded continue ad started, was closed without reward, or
 * failed.
 */
package com.seldador.necr.chainphysics.ads;

public interface RewardedContinueCallback {
    void onAdStarted();
    void onAdCanceled();
    void onAdFailed();
}
