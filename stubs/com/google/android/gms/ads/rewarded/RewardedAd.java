// Stand-in for Google Mobile Ads (not served by the registry): a plain ad service. A load answers
// on the main looper with a loaded ad; a show reports it shown, gives the reward, then reports it
// dismissed. Only a test's own call (failNextLoad, failNextShow, noRewardOnNextShow) changes that.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static boolean failNextLoad;
    private static boolean failNextShow;
    private static boolean noRewardOnNextShow;

    private FullScreenContentCallback callback;

    private RewardedAd() {}

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback loadCallback) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) loadCallback.onAdFailedToLoad(new LoadAdError());
            else loadCallback.onAdLoaded(new RewardedAd());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The Google library plays the ad and reports later; this stub reports shown, reward and
     * dismissed before returning.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        boolean fail = failNextShow;
        boolean reward = !noRewardOnNextShow;
        failNextShow = false;
        noRewardOnNextShow = false;

        if (fail) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError());
            return;
        }
        if (callback != null) callback.onAdShowedFullScreenContent();
        if (reward) rewardListener.onUserEarnedReward(new RewardItem());
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }

    public static void failNextLoad() {
        failNextLoad = true;
    }

    public static void failNextShow() {
        failNextShow = true;
    }

    public static void noRewardOnNextShow() {
        noRewardOnNextShow = true;
    }
}
