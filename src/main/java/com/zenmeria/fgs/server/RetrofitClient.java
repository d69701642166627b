package com.zenmeria.fgs.server;

import android.os.Handler;
import android.os.Looper;

import com.zenmeria.fgs.config.APIConfig;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances the services are created from, all sharing one OkHttp client and
 * the Gson converter.
 */
public enum RetrofitClient {
    INSTANCE;

    /**
     * One client for every Retrofit built here, so all base URLs share its connection pool and
     * threads.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    /** Callbacks run on the main thread, where the screens that get them touch their views. */
    private static final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posting to the main looper makes every Retrofit callback run on the UI thread,
            // whichever thread finished the call.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private Retrofit retrofit;

    private String retrofitUrl;

    /**
     * Retrofit on the API base URL of APIConfig; built again when that setting has changed.
     */
    public synchronized Retrofit getRetrofit() {
        String apiUrl = APIConfig.getApiUrl();
        // getApiUrl must not return null, or equals throws. An unchanged URL reuses the cached
        // instance.
        if (retrofit == null || !apiUrl.equals(retrofitUrl)) {
            retrofit = getRetrofit(apiUrl);
            retrofitUrl = apiUrl;
        }
        return retrofit;
    }

    /**
     * A new Retrofit on the given base URL.
     */
    public static Retrofit getRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
