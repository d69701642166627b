package com.zenmeria.fgs.config;

import java.net.URI;

/**
 * Backend addresses. The API base URL is the one setting: the system property "fgs.api.url"
 * overrides the default host, and the JSON files are served from the origin of that URL.
 */
public class APIConfig {

    public static final String API_URL_PROPERTY = "fgs.api.url";

    private static final String DEFAULT_API_URL = "https://guide-api.example/api_v3/";

    private static final String DEFAULT_FILE_URL = "https://app.example";

    /**
     * Query appended to a web page's URL; the values are lang, userId, session and appPageId.
     */
    public static final String PARAMTER = "?lang=%s&userId=%s&session=%s&appPageId=%s";

    /**
     * Base URL of the API, ending with "/".
     */
    public static String getApiUrl() {
        // Read on every call, so setting the property later takes effect.
        return System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL);
    }

    /**
     * Base URL of the static JSON files: scheme://host[:port] of the API URL when the property is
     * set, otherwise the default file host.
     */
    public static String getFileUrl() {
        String apiUrl = System.getProperty(API_URL_PROPERTY);
        if (apiUrl == null) {
            return DEFAULT_FILE_URL;
        }
        URI uri = URI.create(apiUrl);
        return uri.getScheme() + "://" + uri.getRawAuthority();
    }
}
