/*
 * Forwards events to the HockeyApp MetricsManager, turning each parameter value into a string
 * property. The client id is always null, under the name hockeyapp_client_id, and flags are
 * ignored.
 */
package com.zenmeria.starbeacon.analyticssdk.providers;

import android.util.Log;

import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.hockeyapp.android.metrics.MetricsManager;

public class HockeyAppProvider extends AnalyticsProvider {
    @Override
    public String getClientId() {
        return null;
    }

    @Override
    public String getClientIdName() {
        return "hockeyapp_client_id";
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> params, int flags) {
        // With null params both maps stay null and are passed to trackEvent as null; any non-null
        // params, even empty, give two maps.
        Map<String, String> properties = null;
        Map<String, Double> measurements = null;

        // Construct attributes with Object,
        // It will be translated into String automatically
        if (params != null) {
            properties = new HashMap<>();
            // No entries are put in measurements here, so events carry properties only.
            measurements = new HashMap<>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String value = entry.getValue() == null ? null : entry.getValue().toString();
                properties.put(entry.getKey(), value);
            }
        }

        if (AnalyticsManager.isDebug()) {
            // Prints "null" for a map that was never created.
            Log.d("HockeyAppProvider", "[HockeyAppProvider]" + "event:" + eventName + "\n\tProperties:" + (properties == null ? "null" : Arrays.toString(properties.entrySet().toArray())) + "\tMeasurements:" + (measurements == null ? "null" : Arrays.toString(measurements.entrySet().toArray())));
        }

        MetricsManager.trackEvent(eventName, properties, measurements);
    }
}
