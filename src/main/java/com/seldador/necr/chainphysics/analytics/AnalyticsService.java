/*
 * Receives named events with parameters and user property updates.
 */
package com.seldador.necr.chainphysics.analytics;

import java.util.Map;

public interface AnalyticsService {
    void logEvent(String name, Map<String, Object> params);
    void setUserProperty(String key, String value);
}
