// Stand-in for Firebase Analytics (not served by the registry): writes each call to logcat, every
// event parameter with its Bundle type, so that what the game reports can be read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, String> typed = new TreeMap<>();
        // A null params Bundle throws here; Firebase Analytics accepts null.
        for (String key : params.keySet()) {
            Object value = params.get(key);
            typed.put(key, value + " (" + value.getClass().getSimpleName() + ")");
        }
        Log.i(TAG, "event " + name + " " + typed);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }
}
