/*
 * Checks that RetrofitClient follows the API URL system property even when a Retrofit instance was
 * built before the property was set, and that a reply parses into a Result envelope. BackendServer
 * starts on port 0, so the operating system picks a free port, which is then read back into the
 * URL.
 */
package com.zenmeria.fgs.server;

import static org.junit.Assert.assertEquals;

import com.zenmeria.fgs.config.APIConfig;
import com.zenmeria.fgs.server.model.BeaconUUID;
import com.zenmeria.fgs.server.model.Result;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.util.List;

import standin.BackendServer;

public class RetrofitClientTest {

    private BackendServer server;

    /**
     * Clears the property and stops the server so that later tests in the same JVM see the default
     * URL and no leftover listener.
     */
    @After
    public void tearDown() {
        System.clearProperty(APIConfig.API_URL_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void followsApiUrlSettingAndReadsResultEnvelope() throws IOException {
        // Building a client before setting the property is what makes the second getRetrofit()
        // call prove it picks up the new URL.
        RetrofitClient.INSTANCE.getRetrofit();
        server = BackendServer.start(0);
        System.setProperty(APIConfig.API_URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/api_v3/");

        Result<List<BeaconUUID>> result = RetrofitClient.INSTANCE.getRetrofit().create(BeaconService.class)
                .listBeaconCardUUID().execute().body();

        // Error code 0 together with a filled result list shows the envelope was read from
        // BackendServer.
        assertEquals(0, result.getErrorCode());
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", result.getResult().get(0).getUuid());
    }
}
