package com.zenmeria.starbeacon.analyticssdk.providers;

import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;

import java.util.Map;

/**
 * A analytics provider base implementation
 */
public abstract class AnalyticsProvider {
    /**
     * A process-wide provider, set by setDefaultAnalyticsProvider. It is null until something sets
     * it.
     */
    private static AnalyticsProvider defaultProvider;

    /**
     * Get the default analytics provider
     *
     * @return default analytics provider
     */
    public static AnalyticsProvider defaultAnalyticsProvider() {
        return defaultProvider;
    }

    /**
     * Set the default analytics provider
     *
     * @param defaultProvider defaultProvider
     */
    public static void setDefaultAnalyticsProvider(AnalyticsProvider defaultProvider) {
        AnalyticsProvider.defaultProvider = defaultProvider;
    }

    /**
     * Get the analytics id
     *
     * @return analytics id
     */
    public String getClientId() {
        // Null by default. Subclasses that have an id override this.
        return null;
    }

    /**
     * Get the analytics id name, if problem, you can set it null in order to ignore it
     *
     * @return analytics id name
     */
    public String getClientIdName() {
        // A null or empty name keeps AnalyticsMultipleProvider from storing this provider's id.
        return null;
    }

    /**
     * record a event with no flags.
     *
     * @param eventName The name of the event.
     * @param params    The event parameters.
     */
    public void logEvent(String eventName, Map<String, Object> params) {
        // FlagNormal means no special handling.
        logEvent(eventName, params, AnalyticsManager.FlagNormal);
    }

    /**
     * record a event with flags.
     *
     * @param eventName The name of the event.
     * @param params    The event parameters.
     * @param flags     The event flags.
     */
    public abstract void logEvent(String eventName, Map<String, Object> params, int flags);
}
