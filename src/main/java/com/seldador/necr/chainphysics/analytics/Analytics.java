/*
 * Routes analytics calls to one static service, which is a no-op sink until init supplies another.
 */
package com.seldador.necr.chainphysics.analytics;

import java.util.Map;

public final class Analytics {

    private static AnalyticsService service = new NoOpAnalyticsService();

    private Analytics() {}

    public static void init(AnalyticsService s) {
        // A null argument falls back to the no-op sink, so service is never null.
        service = (s != null) ? s : new NoOpAnalyticsService();
    }

    public static void log(String name, Map<String, Object> params) {
        service.logEvent(name, params);
    }

    public static void userProp(String key, String value) {
        service.setUserProperty(key, value);
    }

    public static AnalyticsService get() { return service; }
}
