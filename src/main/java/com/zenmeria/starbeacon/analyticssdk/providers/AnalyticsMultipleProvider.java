package com.zenmeria.starbeacon.analyticssdk.providers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A multiple analytics provider implement
 */
public class AnalyticsMultipleProvider extends AnalyticsProvider {
    /**
     * Every event goes to each provider in the order the providers were added.
     */
    private List<AnalyticsProvider> providers = new ArrayList<>();
    /**
     * Keyed by client-id name. The id is read once, when the provider is added.
     */
    private Map<String, String> clientIds = new HashMap<>();

    /**
     * Add a provider
     *
     * @param provider analytics provider
     */
    public void addProvider(AnalyticsProvider provider) {
        if (provider == null)
            throw new NullPointerException("Provider should not be null");
        providers.add(provider);

        // Providers with no id name are still added but do not show up in the id map.
        if (!TextUtils.isEmpty(provider.getClientIdName())) {
            // A second provider with the same name replaces the earlier id.
            clientIds.put(provider.getClientIdName(), provider.getClientId());
        }
    }

    /**
     * Get providers
     *
     * @return {@link AnalyticsProvider} list
     */
    public final List<AnalyticsProvider> getProviders() {
        return Collections.unmodifiableList(providers);
    }

    /**
     * Remove a provider
     *
     * @param provider analytics provider
     */
    public void removeProvider(AnalyticsProvider provider) {
        if (provider == null)
            throw new NullPointerException("Provider should not be null");
        providers.remove(provider);

        if (!TextUtils.isEmpty(provider.getClientIdName())) {
            // Removes the id by name, even if another provider still registered under that name.
            clientIds.remove(provider.getClientIdName());
        }
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> params, int flags) {
        // Sub-providers always receive a map, never null.
        if (params == null)
            params = new HashMap<>();

        for (AnalyticsProvider provider : providers) {
            // Flags are not passed on, so every provider gets FlagNormal.
            provider.logEvent(eventName, params);
        }
    }
}
