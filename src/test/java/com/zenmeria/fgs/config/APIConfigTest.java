/*
 * Checks APIConfig's URLs against a system property. With the property cleared, the file URL is
 * the built-in origin; once it is set, the API URL is the property as given and the file URL is
 * its scheme, host and port with the path dropped.
 */
package com.zenmeria.fgs.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class APIConfigTest {

    @After
    public void tearDown() {
        // Clears the property after each test so later tests in the same JVM see the default URLs.
        System.clearProperty(APIConfig.API_URL_PROPERTY);
    }

    @Test
    public void fileUrlIsOriginOfApiUrlSetting() {
        System.clearProperty(APIConfig.API_URL_PROPERTY);
        assertEquals("https://app.example", APIConfig.getFileUrl());

        System.setProperty(APIConfig.API_URL_PROPERTY, "http://127.0.0.1:8123/api_v3/");

        assertEquals("http://127.0.0.1:8123/api_v3/", APIConfig.getApiUrl());
        assertEquals("http://127.0.0.1:8123", APIConfig.getFileUrl());
    }
}
