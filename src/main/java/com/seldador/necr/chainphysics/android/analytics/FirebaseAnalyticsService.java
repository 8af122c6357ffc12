/*
 * Sends events and user properties to Firebase Analytics, converting the generic parameter map
 * into a Bundle entry by entry. Events and properties with a null or empty name are dropped. So
 * are map entries whose key is null or empty or whose value is null.
 */
package com.seldador.necr.chainphysics.android.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldador.necr.chainphysics.analytics.AnalyticsService;

import java.util.Map;

public final class FirebaseAnalyticsService implements AnalyticsService {

    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyticsService(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void logEvent(String name, Map<String, Object> params) {
        if (name == null || name.isEmpty()) return;

        Bundle b = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                String k = e.getKey();
                Object v = e.getValue();
                if (k == null || k.isEmpty() || v == null) continue;

                // Known boxed types go to the matching Bundle setter; Boolean is stored as the int
                // 1 or 0 rather than as a boolean.
                if (v instanceof String) b.putString(k, (String) v);
                else if (v instanceof Integer) b.putInt(k, (Integer) v);
                else if (v instanceof Long) b.putLong(k, (Long) v);
                else if (v instanceof Float) b.putFloat(k, (Float) v);
                else if (v instanceof Double) b.putDouble(k, (Double) v);
                else if (v instanceof Boolean) b.putInt(k, ((Boolean) v) ? 1 : 0);
                else {
                    // fallback — чтобы не терять данные
                    if (v instanceof Number) {
                        Number n = (Number) v;
                        double d = n.doubleValue();
                        // Other Number types become a long when their double value is whole and
                        // within long range, otherwise a double: a Short 5 gives 5L and a
                        // BigDecimal 2.5 gives 2.5; values beyond 2^53 may already be rounded by
                        // doubleValue.
                        if (d == Math.rint(d) && d <= Long.MAX_VALUE && d >= Long.MIN_VALUE) {
                            b.putLong(k, n.longValue());
                        } else {
                            b.putDouble(k, d);
                        }
                    } else {
                        // Anything else, such as a list or an enum, is stored as its string form.
                        b.putString(k, String.valueOf(v));
                    }
                }
            }
        }

        firebaseAnalytics.logEvent(name, b);
    }

    @Override
    public void setUserProperty(String name, String value) {
        if (name == null || name.isEmpty()) return;
        // A null value is passed to Firebase unchanged.
        firebaseAnalytics.setUserProperty(name, value);
    }
}
