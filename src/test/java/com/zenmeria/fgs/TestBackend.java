package com.zenmeria.fgs;

import java.io.IOException;

import standin.BackendServer;

/**
 * One stand-in backend for the tests, started once (per Robolectric sandbox) and never stopped:
 * ServiceFactory keeps its services, and so the server address, for the life of the process.
 * Call get() at the start of each test; it points the app's API setting at this server.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("fgs.api.url", server.getApiUrl());
        return server;
    }
}
