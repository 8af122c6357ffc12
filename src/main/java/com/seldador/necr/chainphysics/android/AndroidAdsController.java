/*
 * Runs two rewarded ads on Android: a continue ad whose reward grants three shots through the
 * RewardListener, and a support ad that runs runnables the caller supplies. Each slot keeps a
 * loaded ad, a loading flag, a showing flag and a daily limit. The ready checks request a missing
 * ad, and the show methods set their flags, then attach the full-screen callback and show the ad
 * on the UI thread. Game callbacks are posted to the libGDX thread, and after a dismissal or show
 * failure the ad is dropped and a new load starts, subject to the limit.
 */
package com.seldador.necr.chainphysics.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldador.necr.chainphysics.AdsController;
import com.seldador.necr.chainphysics.RewardListener;
import com.seldador.necr.chainphysics.ads.RewardedContinueCallback;

public class AndroidAdsController implements AdsController {

    /**
     * Both slots load with this same unit id.
     */
    private static final String REWARDED_ID =
        "YOUR_REWARDED_AD_UNIT_ID";

    private final Activity activity;

    /**
     * Set by a finished load and cleared when its show ends or fails, so the next show needs a
     * fresh load.
     */
    private RewardedAd continueAd;
    private RewardedAd supportAd;
    private RewardListener rewardListener;

    /**
     * Daily caps: the continue slot uses RewardedLimitManager, the support slot the inner
     * SupportLimitManager with one reward per day.
     */
    private final RewardedLimitManager continueLimit;
    private final SupportLimitManager supportLimit;
    /**
     * The showing flags keep the two ads from overlapping and block a second show of the same
     * slot.
     */
    private boolean showingContinue = false;
    private boolean showingSupport = false;
    /**
     * Tells the dismiss handler whether to report a cancel; the reward callback sets it.
     */
    private boolean continueRewardEarned = false;
    /**
     * Makes sure onAdStarted is posted at most once per show.
     */
    private boolean continueStartedSent = false;
    private boolean continueLoading = false;
    private boolean supportLoading = false;
    /**
     * Callback for the show in progress; it is cleared when the show ends, after which the safe
     * helpers do nothing.
     */
    private RewardedContinueCallback pendingContinueCb;

    public AndroidAdsController(Activity activity) {
        this.activity = activity;

        this.continueLimit = new RewardedLimitManager(activity);
        this.supportLimit  = new SupportLimitManager(activity);

        // Both loads start right away so an ad can be ready by the first offer.
        MobileAds.initialize(activity);
        loadContinueRewarded();
        loadSupportRewarded();
    }

    private void loadContinueRewarded() {
        // No ad is loaded once today's limit is reached; after that, one is loaded when a show
        // finishes or when the game asks for an ad that is missing. Runs on the UI thread, where
        // the loading flag is set and cleared, so asks queued together start a single load.
        if (continueLoading || !continueLimit.canShow()) return;
        continueLoading = true;

        AdRequest request = new AdRequest.Builder().build();
        RewardedAd.load(activity, REWARDED_ID, request, new RewardedAdLoadCallback() {
            @Override public void onAdLoaded(RewardedAd ad) {
                continueAd = ad;
                continueLoading = false;
            }
            @Override public void onAdFailedToLoad(LoadAdError e) {
                continueAd = null;
                continueLoading = false;
            }
        });
    }

    /**
     * Same pattern as the continue load, capped by the support limit: after the day's one reward
     * no support ad is loaded until the day changes and readiness is asked again.
     */
    private void loadSupportRewarded() {
        if (supportLoading || !supportLimit.canShow()) return;
        supportLoading = true;

        AdRequest request = new AdRequest.Builder().build();
        RewardedAd.load(activity, REWARDED_ID, request, new RewardedAdLoadCallback() {
            @Override public void onAdLoaded(RewardedAd ad) {
                supportAd = ad;
                supportLoading = false;
            }
            @Override public void onAdFailedToLoad(LoadAdError e) {
                supportAd = null;
                supportLoading = false;
            }
        });
    }

    @Override
    public boolean canShowRewardedToday() {
        return continueLimit.canShow();
    }

    /**
     * Both ads share one screen, so neither can start while the other is showing. A missing ad
     * (its load failed) is requested again for a later offer, unless a load is already running.
     */
    @Override
    public boolean isRewardedReady() {
        if (continueAd == null) {
            activity.runOnUiThread(this::loadContinueRewarded);
        }
        // The load started above finishes later, so this call still returns false; a later call
        // sees the new ad.
        return continueAd != null
            && continueLimit.canShow()
            && !showingContinue
            && !showingSupport;
    }

    @Override
    public void showRewardedContinue(RewardedContinueCallback cb) {
        // The failure is posted, so the caller hears onAdFailed after this method returns, not
        // during it.
        if (!isRewardedReady()) {
            if (cb != null) postToGdx(cb::onAdFailed);
            return;
        }

        // Set before switching threads so a second show or a support show arriving in between is
        // refused.
        showingContinue = true;
        pendingContinueCb = cb;
        continueRewardEarned = false;
        continueStartedSent = false;

        activity.runOnUiThread(() -> {
            // The ad may have been cleared between the ready check and this UI-thread run.
            if (continueAd == null) {
                showingContinue = false;
                safeContinueFailed();
                clearContinueCallback();
                return;
            }

            // Attached before show so the shown, failed and dismissed events reach this handler.
            continueAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override public void onAdShowedFullScreenContent() {
                    safeContinueStarted();
                }

                @Override public void onAdFailedToShowFullScreenContent(AdError error) {
                    continueAd = null;
                    showingContinue = false;
                    safeContinueFailed();
                    clearContinueCallback();
                    // Starts a reload so a later offer can find an ad.
                    loadContinueRewarded();
                }

                @Override public void onAdDismissedFullScreenContent() {
                    continueAd = null;
                    showingContinue = false;

                    // An earned reward sends no call to the callback, because the grant goes
                    // through rewardListener; only a dismissal without a reward reports a cancel.
                    if (!continueRewardEarned) safeContinueCanceled();
                    clearContinueCallback();

                    loadContinueRewarded();
                }
            });

            continueAd.show(activity, reward -> {
                continueRewardEarned = true;
                // Counts against the daily cap only when a reward is earned, not when the ad is
                // merely shown.
                continueLimit.increment();

                if (rewardListener != null) {
                    // Three shots are granted on the game thread; nothing is granted if no
                    // listener is set.
                    postToGdx(() -> rewardListener.onRewardedShotsGranted(3));
                }
            });
        });
    }

    @Override
    public boolean canShowSupportToday() {
        return supportLimit.canShow();
    }

    @Override
    public boolean isSupportRewardedReady() {
        if (supportAd == null) {
            activity.runOnUiThread(this::loadSupportRewarded);
        }
        return supportAd != null
            && supportLimit.canShow()
            && !showingSupport
            && !showingContinue;
    }

    @Override
    public void showSupportRewarded(Runnable onReward, Runnable onFailed) {
        if (!isSupportRewardedReady()) {
            if (onFailed != null) Gdx.app.postRunnable(onFailed);
            return;
        }

        // Same order as the continue show: the flag is set before the hop to the UI thread.
        showingSupport = true;

        activity.runOnUiThread(() -> {
            if (supportAd == null) {
                showingSupport = false;
                if (onFailed != null) Gdx.app.postRunnable(onFailed);
                return;
            }

            supportAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                // Closing the ad, with or without a reward, calls neither runnable.
                @Override public void onAdDismissedFullScreenContent() {
                    supportAd = null;
                    showingSupport = false;
                    loadSupportRewarded();
                }

                @Override public void onAdFailedToShowFullScreenContent(AdError adError) {
                    supportAd = null;
                    showingSupport = false;
                    loadSupportRewarded();
                    if (onFailed != null) Gdx.app.postRunnable(onFailed);
                }
            });

            supportAd.show(activity, reward -> {
                // The support cap is counted before onReward is posted to the libGDX thread.
                supportLimit.increment();
                if (onReward != null) Gdx.app.postRunnable(onReward);
            });
        });
    }

    public void setRewardListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    @Override
    public int getContinueDailyLeft() {
        return continueLimit.getDailyLeft();
    }

    private void postToGdx(Runnable r) {
        if (r == null) return;
        Gdx.app.postRunnable(r);
    }

    /**
     * Each helper reads the pending callback when its event arrives, so events after
     * clearContinueCallback are dropped.
     */
    private void safeContinueStarted() {
        RewardedContinueCallback cb = pendingContinueCb;
        if (cb == null || continueStartedSent) return;
        continueStartedSent = true;
        postToGdx(cb::onAdStarted);
    }

    private void safeContinueFailed() {
        RewardedContinueCallback cb = pendingContinueCb;
        if (cb == null) return;
        postToGdx(cb::onAdFailed);
    }


    private void safeContinueCanceled() {
        RewardedContinueCallback cb = pendingContinueCb;
        if (cb == null) return;
        postToGdx(cb::onAdCanceled);
    }

    /**
     * Resets the per-show state for the next continue show.
     */
    private void clearContinueCallback() {
        pendingContinueCb = null;
        continueRewardEarned = false;
        continueStartedSent = false;
    }

    /**
     * Counts support rewards per day in private SharedPreferences, storing the day index and that
     * day's count.
     */
    private static final class SupportLimitManager {

        private static final String PREF = "NECR_SUPPORT_LIMIT";
        private static final String KEY_DAY = "day";
        private static final String KEY_COUNT = "count";

        private static final int LIMIT_PER_DAY = 1;

        private final SharedPreferences sp;

        SupportLimitManager(Context ctx) {
            sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        }

        boolean canShow() {
            // Whole days since the epoch, so days roll over at midnight UTC, not local time;
            // before the first reward the stored day is -1 and never matches.
            long today = System.currentTimeMillis() / 86_400_000L;
            long lastDay = sp.getLong(KEY_DAY, -1L);
            int count = sp.getInt(KEY_COUNT, 0);

            // A stored day other than today means no reward yet today, whatever the old count
            // says.
            if (lastDay != today) return true;
            return count < LIMIT_PER_DAY;
        }

        void increment() {
            long today = System.currentTimeMillis() / 86_400_000L;
            long lastDay = sp.getLong(KEY_DAY, -1L);

            SharedPreferences.Editor edit = sp.edit();

            // Example: the first reward on a new day stores that day and count 1; another on the
            // same day keeps the count at min(1, 2) = 1.
            if (lastDay != today) {
                edit.putLong(KEY_DAY, today);
                edit.putInt(KEY_COUNT, 1);
            } else {
                int count = sp.getInt(KEY_COUNT, 0);
                edit.putInt(KEY_COUNT, Math.min(LIMIT_PER_DAY, count + 1));
            }

            // apply saves in the background without blocking the calling thread.
            edit.apply();
        }
    }
}
