/*
 * Builds a parameter map for analytics events through chained put calls, starting from create.
 */
package com.seldador.necr.chainphysics.analytics;

import java.util.HashMap;
import java.util.Map;

public final class AParams {
    private final Map<String, Object> map = new HashMap<>();

    public static AParams create() { return new AParams(); }

    public AParams put(String k, int v) { map.put(k, v); return this; }
    public AParams put(String k, long v) { map.put(k, v); return this; }
    public AParams put(String k, float v) { map.put(k, v); return this; }
    public AParams put(String k, double v) { map.put(k, v); return this; }

    public AParams put(String k, String v) {
        // A null string is left out rather than stored under its key.
        if (v != null) map.put(k, v);
        return this;
    }

    // удобный формат для да/нет в коротких параметрах
    public AParams put01(String k, boolean v) {
        map.put(k, v ? 1 : 0);
        return this;
    }

    /**
     * Returns the builder's own map, so puts made after build still change it.
     */
    public Map<String, Object> build() { return map; }
}
