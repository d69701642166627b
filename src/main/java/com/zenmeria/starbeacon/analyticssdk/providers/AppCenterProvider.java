package com.zenmeria.starbeacon.analyticssdk.providers;

import android.util.Log;

import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;
import com.microsoft.appcenter.Flags;
import com.microsoft.appcenter.analytics.Analytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * App Center analytics provider implement
 */
public class AppCenterProvider extends AnalyticsProvider {

    /**
     * Created lazily on first request. The check-then-create is not synchronized.
     */
    private static AppCenterProvider sharedInstance = null;

    private AppCenterProvider() {
    }

    /**
     * Get AppCenter provider
     *
     * @return AppCenter provider
     */
    public static AppCenterProvider getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AppCenterProvider();
        }

        return sharedInstance;
    }

    @Override
    public String getClientId() {
        // This provider supplies no client id, so its name maps to null.
        return null;
    }

    @Override
    public String getClientIdName() {
        return "app_center_client_id";
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> params, int flags) {
        Map<String, String> eventParams = new HashMap<>();

        // Construct attributes with Object,
        // It will be translated into String automatically
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values stay null. Everything else becomes its toString() text.
                String value = entry.getValue() == null ? null : entry.getValue().toString();
                eventParams.put(entry.getKey(), value);
            }
        }

        if (AnalyticsManager.isDebug()) {
            Log.d("AppCenterProvider", "[AppCenterProvider]" + "event:" + eventName + "\n\tParams:" + Arrays.toString(eventParams.entrySet().toArray()));
        }

        // A critical event is tracked with App Center's critical flag, anything else as normal
        Analytics.trackEvent(eventName, eventParams, flags == AnalyticsManager.FlagCritical ? Flags.CRITICAL : Flags.NORMAL);
    }
}
