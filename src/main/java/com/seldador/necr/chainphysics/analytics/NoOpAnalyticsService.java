/*
 * Accepts every event and property and discards them; Analytics uses it as its fallback sink.
 */
package com.seldador.necr.chainphysics.analytics;

import java.util.Map;

public final class NoOpAnalyticsService implements AnalyticsService {
    @Override public void logEvent(String name, Map<String, Object> params) {}
    @Override public void setUserProperty(String key, String value) {}
}
