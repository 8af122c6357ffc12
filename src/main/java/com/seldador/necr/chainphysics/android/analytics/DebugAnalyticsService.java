/*
 * Wraps another AnalyticsService, writing each event and user property to the debug log before
 * passing the same arguments on; with a null delegate it only logs.
 */
package com.seldador.necr.chainphysics.android.analytics;

import android.util.Log;

import com.seldador.necr.chainphysics.analytics.AnalyticsService;

import java.util.Map;

public final class DebugAnalyticsService implements AnalyticsService {

    private static final String TAG = "ANALYTICS";
    private final AnalyticsService delegate;

    public DebugAnalyticsService(AnalyticsService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void logEvent(String name, Map<String, Object> params) {
        // params is printed through its toString, so a null map appears as null and is still
        // forwarded unchanged.
        Log.d(TAG, "event=" + name + " params=" + params);
        if (delegate != null) delegate.logEvent(name, params);
    }

    @Override
    public void setUserProperty(String name, String value) {
        Log.d(TAG, "user_prop=" + name + " value=" + value);
        if (delegate != null) delegate.setUserProperty(name, value);
    }
}
