/*
 * Robolectric tests for the Android platform services on a plain activity: games sign-in and
 * leaderboard, the network check, store and developer links, vibration, and the two analytics
 * services. Started activities are read from the activity's shadow, and log output from ShadowLog,
 * which is cleared before each test. For the fallback tests the package manager checks each
 * started intent and knows only a browser for the web URL, so the market: intent fails.
 */
package com.seldador.necr.chainphysics.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.seldador.necr.chainphysics.analytics.AParams;
import com.seldador.necr.chainphysics.analytics.AnalyticsService;
import com.seldador.necr.chainphysics.android.analytics.DebugAnalyticsService;
import com.seldador.necr.chainphysics.android.analytics.FirebaseAnalyticsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {

    private Activity activity;
    private ShadowActivity shadowActivity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowActivity = shadowOf(activity);
        // The log is shared across tests, so clearing it keeps earlier lines out of the per-tag
        // counts.
        ShadowLog.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interactiveSignInThenLeaderboardOpensForResult9004() {
        AndroidPlayGamesService games = new AndroidPlayGamesService(activity);
        // Sign-in finishes asynchronously: isSignedIn turns true only after the main looper runs.
        games.signInInteractive();
        assertFalse(games.isSignedIn());
        idle();
        assertTrue(games.isSignedIn());

        games.showLeaderboard();
        idle();
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        // The leaderboard is started for a result with request code 9004 and carries the
        // leaderboard id as an extra.
        assertEquals(9004, started.requestCode);
        assertEquals("LEADERBOARD_ID_PLACEHOLDER", started.intent.getStringExtra("leaderboard_id"));

        games.signOut();
        assertFalse(games.isSignedIn());
    }

    @Test
    public void leaderboardWithoutSignInOpensOnceAfterTheSignIn() {
        AndroidPlayGamesService games = new AndroidPlayGamesService(activity);
        // Asking for the leaderboard while signed out signs in first and then opens it; the null
        // for the next started activity shows it was launched only once.
        games.showLeaderboard();
        idle();

        assertTrue(games.isSignedIn());
        assertEquals(9004, shadowActivity.getNextStartedActivityForResult().requestCode);
        assertNull(shadowActivity.getNextStartedActivityForResult());
    }

    @Test
    public void scoreIsNotSentSignedOutOrWithoutPlayServices() {
        AndroidPlayGamesService games = new AndroidPlayGamesService(activity);
        // The first score is sent before any sign-in, and the second after sign-in but with Play
        // services reported missing, so neither may produce a "submitScore" line under tag PGS.
        games.submitScore(120);
        games.signInInteractive();
        idle();
        // Play services report themselves unavailable here, as on a phone without them.
        assertFalse(games.isGooglePlayAvailable());
        games.submitScore(130);

        assertTrue(ShadowLog.getLogsForTag("PGS").stream().noneMatch(l -> l.msg.startsWith("submitScore")));
    }

    @Test
    public void internetNeedsAValidatedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // A network with only the internet capability is not enough; the check passes only once
        // the validated capability is added too.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        AndroidPlayGamesService games = new AndroidPlayGamesService(activity);
        assertFalse(games.isInternetAvailable());

        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertTrue(games.isInternetAvailable());
    }

    @Test
    public void reviewOpensTheStorePage() {
        List<String> calls = new ArrayList<>();
        // Without activity checks the market: intent is accepted, so only the success action runs.
        new AndroidReviewController(activity).openGamePage(() -> calls.add("opened"), () -> calls.add("failed"));

        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowActivity.getNextStartedActivity().getDataString());
        assertEquals(List.of("opened"), calls);
    }

    /** Only a browser can open links; there is no store app. */
    private void onlyABrowser(String webPage) {
        // checkActivities makes startActivity throw ActivityNotFoundException for intents nothing
        // resolves, which drives the services to their fallback.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only an intent matching this one, a view of the given web URL, resolves to the browser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
    }

    @Test
    public void reviewFallsBackToTheWebPage() {
        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        onlyABrowser(web);
        List<String> calls = new ArrayList<>();
        new AndroidReviewController(activity).openGamePage(() -> calls.add("opened"), () -> calls.add("failed"));

        // Opening the web page through the fallback still runs the success action.
        assertEquals(web, shadowActivity.getNextStartedActivity().getDataString());
        assertEquals(List.of("opened"), calls);
    }

    @Test
    public void moreGamesOpensTheDeveloperPage() {
        new AndroidExternalLinks(activity).openDeveloperPage();
        // First, with no activity checks, the market search URI is started; then, with only a
        // browser, the web URL is.
        assertEquals("market://search?q=pub:Seldador", shadowActivity.getNextStartedActivity().getDataString());

        String web = "https://play.google.com/store/apps/developer?id=Seldador";
        onlyABrowser(web);
        new AndroidExternalLinks(activity).openDeveloperPage();
        assertEquals(web, shadowActivity.getNextStartedActivity().getDataString());
    }

    @Test
    public void vibrateMakesOneVibrationOfThatLength() {
        new AndroidVibration(activity).vibrate(45);

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the length of the last vibration.
        assertEquals(45, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void firebaseServiceGivesEachParameterItsBundleType() {
        // Mixed value types, plus a null value and an empty key; the expected log shows that both
        // of those are left out.
        Map<String, Object> params = new HashMap<>(AParams.create()
                .put("i", 3).put("l", 4L).put("f", 1.5f).put("d", 2.5).put("s", "x").build());
        params.put("b", true);
        params.put("short", (short) 7);
        params.put("dec", new BigDecimal("2.5"));
        params.put("obj", List.of(1));
        params.put("null", null);
        params.put("", 1);
        FirebaseAnalyticsService service = new FirebaseAnalyticsService(activity);
        service.logEvent("wave_end", params);
        // An event with an empty name logs nothing, so only two lines appear: one event and one
        // user property.
        service.logEvent("", params);
        service.setUserProperty("lang", "en");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals(2, logs.size());
        // Keys appear in sorted order; the boolean becomes Integer 1, the short becomes Long, the
        // BigDecimal becomes Double, and any other object becomes its String form.
        assertEquals("event wave_end {b=1 (Integer), d=2.5 (Double), dec=2.5 (Double), f=1.5 (Float), "
                + "i=3 (Integer), l=4 (Long), obj=[1] (String), s=x (String), short=7 (Long)}", logs.get(0).msg);
        assertEquals("user property lang=en", logs.get(1).msg);
    }

    @Test
    public void debugServiceLogsAndForwards() {
        List<String> forwarded = new ArrayList<>();
        AnalyticsService delegate = new AnalyticsService() {
            @Override public void logEvent(String name, Map<String, Object> params) { forwarded.add(name + params); }
            @Override public void setUserProperty(String key, String value) { forwarded.add(key + "=" + value); }
        };
        DebugAnalyticsService debug = new DebugAnalyticsService(delegate);
        debug.logEvent("menu_open", AParams.create().put("bg_id", 0).build());
        debug.setUserProperty("sound_on", "1");

        // Each call is passed on unchanged to the delegate and also logged once under the
        // ANALYTICS tag.
        assertEquals(List.of("menu_open{bg_id=0}", "sound_on=1"), forwarded);
        assertEquals(2, ShadowLog.getLogsForTag("ANALYTICS").size());
    }
}
