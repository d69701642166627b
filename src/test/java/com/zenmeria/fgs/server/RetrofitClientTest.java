package com.zenmeria.fgs.server;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenmeria.fgs.config.APIConfig;
import com.zenmeria.fgs.server.model.Result;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RetrofitClientTest {

    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(APIConfig.API_URL_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void followsApiUrlSettingAndReadsResultEnvelope() throws IOException {
        RetrofitClient.INSTANCE.getRetrofit();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api_v3/countUnreadUserInbox.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"errorCode\":0,\"errorMessage\":\"ok\",\"result\":\"3\"}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty(APIConfig.API_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/api_v3/");

        Result<String> result = RetrofitClient.INSTANCE.getRetrofit().create(InboxAPI.class)
                .getUnreadUserInbox("1", "s", "zh_HK").execute().body();

        assertEquals(0, result.getErrorCode());
        assertEquals("ok", result.getErrorMessage());
        assertEquals("3", result.getResult());
    }
}
