/*
 * Opens the developer's listing for a "more games" link. On the UI thread it first starts a view
 * intent for the store app's market: URI; if no activity handles that, it retries with the store's
 * web page, and if neither resolves, the call does nothing.
 */
package com.seldador.necr.chainphysics.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.seldador.necr.chainphysics.ExternalLinks;

public class AndroidExternalLinks implements ExternalLinks {
    /**
     * Publisher id used in both the store search URI and the web URL; the platform test expects
     * this exact value in both links.
     */
    private static final String DEVELOPER = "Seldador";

    private final Activity activity;

    public AndroidExternalLinks(Activity activity) {
        this.activity = activity;
    }

    /**
     * Tries the Play Store app first, then the developer's web page.
     */
    @Override
    public void openDeveloperPage() {
        // The intent is started from a runnable posted with runOnUiThread, so this method can be
        // called from a thread other than the UI thread.
        activity.runOnUiThread(() -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:" + DEVELOPER)));
            } catch (ActivityNotFoundException e) {
                // Reached only when no installed app takes the market: scheme; an https URL can
                // still resolve to a browser.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=" + DEVELOPER)));
                } catch (ActivityNotFoundException ignored) {
                    // Neither a store app nor a browser: there is nothing to open.
                }
            }
        });
    }
}
