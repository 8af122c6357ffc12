/*
 * Interface through which the game asks the platform for rewarded ads: a continue ad with a daily
 * quota, and a separate support ad.
 */
package com.seldador.necr.chainphysics;

import com.seldador.necr.chainphysics.ads.RewardedContinueCallback;

public interface AdsController {

    void showRewardedContinue(RewardedContinueCallback callback);

    boolean canShowRewardedToday();

    boolean isRewardedReady();

    int getContinueDailyLeft();

    boolean isSupportRewardedReady();

    void showSupportRewarded(Runnable onReward, Runnable onFailed);

    boolean canShowSupportToday();
}
