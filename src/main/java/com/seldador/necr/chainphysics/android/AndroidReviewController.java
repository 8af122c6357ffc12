/*
 * Opens the running app's store page, trying the market URI first and the https store page if no
 * activity handles it, and reports the outcome through two optional callbacks run on the UI
 * thread.
 */
package com.seldador.necr.chainphysics.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.seldador.necr.chainphysics.ReviewController;

public class AndroidReviewController implements ReviewController {
    private final Activity activity;

    public AndroidReviewController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openGamePage(Runnable onOpened, Runnable onFailed) {
        activity.runOnUiThread(() -> {
            String pkg = activity.getPackageName();

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
                // The flags open the store in a separate task and keep it out of history once the
                // user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                activity.startActivity(intent);
                // onOpened only means the intent was started, not that a page loaded or a review
                // was left.
                if (onOpened != null) onOpened.run();
            } catch (ActivityNotFoundException e) {
                // Если Google Play недоступен — откроем web-страницу
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
                    activity.startActivity(intent);
                    if (onOpened != null) onOpened.run();
                } catch (Throwable t) {
                    if (onFailed != null) onFailed.run();
                }
            } catch (Throwable t) {
                // Any other exception or error from the first attempt skips the web page and goes
                // straight to onFailed.
                if (onFailed != null) onFailed.run();
            }
        });
    }
}
