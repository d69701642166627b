/*
 * Wraps one OkHttp client, backed by a 10 MiB HTTP cache in the app cache directory, for JSON GET
 * and POST calls. The async methods enqueue the call and read the body on OkHttp's worker thread.
 * They then post either the body string or the exception to the main thread through a Handler, so
 * ServerCallback methods run on the UI thread. The blocking get and post return the body string
 * directly and rethrow I/O errors unchecked. debugEnable switches logging of URLs, headers and
 * bodies.
 */
package com.zenmeria.starbeacon.corefoundation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import lombok.SneakyThrows;
import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaseServerManager {
    static final String TAG = BaseServerManager.class.getSimpleName();
    /**
     * The UTF-8 JSON media type is attached to every POST body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int CACHE_SIZE_BYTES = 10 * 1024 * 1024; // AKA 10MiB
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whatever thread
     * made the request.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean requesting = false;

    private OkHttpClient client;

    /**
     * Must not be null: each debug check unboxes this value and would throw NullPointerException.
     */
    Boolean debugEnable = false;

    public BaseServerManager(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Responses may be served from this disk cache according to their HTTP cache headers.
        builder.cache(new Cache(context.getCacheDir(), CACHE_SIZE_BYTES));
        client = builder.build();
    }

    public Boolean getDebugEnable() {
        return debugEnable;
    }

    public void setDebugEnable(Boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    /**
     * Async GET. The callback receives the response body.
     */
    public void asyncGet(final String url, final ServerCallback callback) {
        // A malformed url makes the builder throw here on the calling thread, before anything is
        // enqueued.
        final Request request = new Request.Builder()
                .url(url)
                .build();

        if (client != null) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    e.printStackTrace();
                    // Network errors, timeouts and cancellation arrive here; with a null callback
                    // they are only printed.
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    // try-with-resources closes the body. A body can be read only once, so it is
                    // read once here for both the debug log and the callback.
                    try (ResponseBody responseBody = response.body()) {
                        // Non-2xx responses become an IOException, so the catch below delivers
                        // them to onFailure just like network errors.
                        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                        // string() reads the whole body into memory; the final local lets the
                        // posted Runnable capture it.
                        final String jsonString = responseBody.string();

                        if (BaseServerManager.this.debugEnable) {
                            Headers responseHeaders = response.headers();
                            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                                Log.i(BaseServerManager.TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                            }

                            Log.i(BaseServerManager.TAG, jsonString);
                        }
                        // Passes the response summary from toString, not the body, to the shared
                        // debug logger.
                        showDebugMessageIfNeeded(url, response.toString());
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(jsonString);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(e);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @SneakyThrows
    public String get(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        if (client != null) {
            // execute blocks until the response arrives, and Android rejects network I/O on the
            // main thread, so this must run on a worker thread.
            Response response = client.newCall(request).execute();
            // The body is returned for any status code; unlike asyncGet, a 404 or 500 body comes
            // back as a normal result.
            String string = response.body().string();
            showDebugMessageIfNeeded(url, string);
            return string;
        }

        return null;
    }

    public void asyncPost(String url, String json, final ServerCallback callback) {
        // json is sent as UTF-8 under the JSON media type.
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        if (client != null) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    try (ResponseBody responseBody = response.body()) {
                        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                        final String jsonString = responseBody.string();

                        // The POST variant prints headers and body to standard output instead of
                        // the log tag.
                        if (BaseServerManager.this.debugEnable) {
                            Headers responseHeaders = response.headers();
                            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                            }

                            System.out.println(jsonString);
                        }
                        showDebugMessageIfNeeded(url, response.toString());
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(jsonString);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(e);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @SneakyThrows
    public String post(String url, String json) {
        String responseJsonString = null;

        RequestBody body = RequestBody.create(JSON, json);
        if (client != null) {
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            // Blocks like get and returns the body for any status; I/O errors escape unchecked
            // through @SneakyThrows.
            Response response = client.newCall(request).execute();
            responseJsonString = response.body().string();
            showDebugMessageIfNeeded(url, responseJsonString);
        }

        return responseJsonString;
    }

    /**
     * When a callback is given, exactly one of these methods runs per async request, always on the
     * main thread.
     */
    public interface ServerCallback {
        void onResponse(String jsonString);

        void onFailure(Exception e);
    }

    /**
     * The blocking methods pass the body string here, while the async ones pass the response
     * summary.
     */
    private void showDebugMessageIfNeeded(String url, String jsonString) {
        if (debugEnable) {
            Log.i(TAG, "Requesting URL = " + url);
            Log.i(TAG, "Response = " + jsonString);
        }
    }
}
