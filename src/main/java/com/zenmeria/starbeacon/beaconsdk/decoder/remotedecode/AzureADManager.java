/*
 * Reads API credentials from a bundled JSON resource and gets an OAuth client-credentials access
 * token from the Microsoft login endpoint, caching it in SharedPreferences. The constructor fills
 * the credential fields and restores a cached token that is less than an hour old.
 * getLocalAzureADAccessToken returns that in-memory token without network access.
 * obtainAzureADAccessTokenFromEndpoint requests a new token asynchronously, stores it in the
 * accessToken field and in preferences, and logs every outcome through AnalyticsManager. The
 * requestInProgress flag allows only one request at a time.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode;

import android.content.Context;
import android.util.Log;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AzureADManager {
    private OkHttpClient httpClient = new OkHttpClient();
    private String subscriptionKey;
    private String resourceId;
    private String secureApiUrl;
    private String projectCode;
    private String clientId;
    private String clientSecret;
    private String accountId;
    /**
     * Holds the token type and the token joined by a space, for example "Bearer abc". It is null
     * until loaded and while a refresh is running.
     */
    private String accessToken;
    /**
     * Set when a request starts and cleared by both callbacks. A call made while it is set fails
     * at once.
     */
    private boolean requestInProgress;
    private Context context;

    public AzureADManager(Context context){
        // Any exception, such as a missing resource or key, is caught and ignored. Loading stops
        // there, and every field not yet assigned stays null.
        try {
            this.context = context;
            InputStream stream = context.getResources().openRawResource(R.raw.starbeacon_configuration);
            // The buffer is sized from available() and filled with a single read call.
            byte[] b = new byte[stream.available()];
            stream.read(b);
            stream.close();

            String configurationFileContent = new String(b, "UTF-8");
            JSONObject jsonObject = new JSONObject(configurationFileContent);
            // Two layouts are accepted. An apiSecurity object uses lowercase keys and supplies
            // every value. A Places object uses capitalized keys and has no account ID or API URL,
            // so placeholder values are filled in for those.
            if (jsonObject.has("apiSecurity")) {
                jsonObject = jsonObject.getJSONObject("apiSecurity");
                this.clientId = jsonObject.getString("clientId");
                this.clientSecret = jsonObject.getString("clientSecret");
                this.resourceId = jsonObject.getString("resource");
                this.subscriptionKey = jsonObject.getString("subscriptionKey");
                this.projectCode = jsonObject.getString("projectCode");
                this.accountId = jsonObject.getString("accountId");
                this.secureApiUrl = jsonObject.getString("secureApiUrl");
            }
            else {
                jsonObject = jsonObject.getJSONObject("Places");
                this.clientId = jsonObject.getString("ClientId");
                this.clientSecret = jsonObject.getString("ClientSecret");
                this.resourceId = jsonObject.getString("Resource");
                this.subscriptionKey = jsonObject.getString("SubscriptionKey");
                this.projectCode = jsonObject.getString("ProjectCode");

                // default account ID
                this.accountId = "YOUR_ACCOUNT_ID";

                // default dev API URL
                this.secureApiUrl = "https://dev-api.example";
            }

            // Timestamps are Unix seconds. The default of 0 applies when nothing was stored, and
            // it always fails the age check.
            long prevTokenRetrievalTimestamp = context.getSharedPreferences("remotedecoder", Context.MODE_PRIVATE).getLong("tokenRetrievalTimestamp", 0);

            // Only use last token retrieved within 1 hour
            if (System.currentTimeMillis()/1000 - prevTokenRetrievalTimestamp < 3600)
                this.accessToken = context.getSharedPreferences("remotedecoder", Context.MODE_PRIVATE).getString("lastAccessToken", null);

        } catch (Exception e) {

        }

        Log.d("test","test");
    }

    /**
     * Returns a failed task with a bare Exception when no token is held.
     */
    public Task<String> getLocalAzureADAccessToken() {
        if (this.accessToken == null)
            return Task.forError(new Exception());
        else
            return Task.forResult(this.accessToken);
    }

    public String getSubscriptionKey() {
        return subscriptionKey;
    }

    public String getResourceId() {
        return resourceId;
    }

    public Task<String> obtainAzureADAccessTokenFromEndpoint() {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();

        // A concurrent caller gets an immediate error and does not share the result of the pending
        // request.
        if (requestInProgress) {
            taskSource.setError(new Exception());
        } else {
            requestInProgress = true;

            // Cleared first, so getLocalAzureADAccessToken fails until a new token arrives, and no
            // token is kept if the request fails.
            this.accessToken = null;

            // Client-credentials grant: the app authenticates with its own ID and secret, with no
            // user involved.
            FormBody formData = new FormBody.Builder()
                    .add("client_id", clientId)
                    .add("client_secret", clientSecret)
                    .add("grant_type", "client_credentials")
                    .add("resource", resourceId)
                    .build();

            // Captured before sending so that both callbacks log the same send time.
            final long requestSentTimestamp = System.currentTimeMillis()/1000;

            Request request = new Request.Builder()
                    .url(String.format("https://login.microsoftonline.com/%s/oauth2/token", accountId))
                    .addHeader("Content-Type","application/x-www-form-urlencoded")
                    .post(formData)
                    .build();

            // enqueue returns at once, and the callbacks run on an OkHttp worker thread, not the
            // caller's thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // The flag is reset before the task fails, so a new request can start as soon
                    // as the task reports the error.
                    requestInProgress = false;
                    taskSource.setError(new Exception());

                    final long responseReceivedTimestamp = System.currentTimeMillis()/1000;
                    final String exception = e.getClass().getCanonicalName();

                    // The exception's class name goes into the http_response_code field, and
                    // network_error_code is fixed at "0".
                    AnalyticsManager.logEvent("CORE_FOUNDATION_Authorisation_Status", new HashMap<String, Object>() {{
                        put("request_sent_timestamp", ""+requestSentTimestamp);
                        put("response_received_timestamp", ""+responseReceivedTimestamp);
                        put("network_error_code","0");              // Network Error Code
                        put("http_response_code", ""+exception);    // Http Response Code
                    }});
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    String result;
                    try {
                        // If reading the body throws, control goes through onFailure, which resets
                        // the flag, fails the task and logs. This avoids a second result or log
                        // entry.
                        result = response.body().string();
                    } catch (IOException e) {
                        // A connection lost while reading the body is a network failure.
                        onFailure(call, e);
                        return;
                    }
                    requestInProgress = false;

                    try {
                        // The body is parsed whatever the status code. An error body without
                        // token_type or access_token throws JSONException, which fails the task.
                        JSONObject jsonObject = new JSONObject(result);

                        accessToken = jsonObject.getString("token_type") + " " + jsonObject.getString("access_token");

                        // commit() writes synchronously on the worker thread, and the token and
                        // its timestamp are saved in two separate edits.
                        context.getSharedPreferences("remotedecoder", Context.MODE_PRIVATE).edit().putString("lastAccessToken",accessToken).commit();
                        context.getSharedPreferences("remotedecoder", Context.MODE_PRIVATE).edit().putLong("tokenRetrievalTimestamp", System.currentTimeMillis()/1000).commit();

                        taskSource.setResult(accessToken);
                    } catch (JSONException e) {
                        taskSource.setError(e);
                    }

                    final long responseReceivedTimestamp = System.currentTimeMillis()/1000;
                    // The status code is logged whether parsing succeeded or failed.
                    final int httpResponseCode = response.code();

                    AnalyticsManager.logEvent("CORE_FOUNDATION_Authorisation_Status", new HashMap<String, Object>() {{
                        put("request_sent_timestamp", ""+requestSentTimestamp);
                        put("response_received_timestamp", ""+responseReceivedTimestamp);
                        put("network_error_code","0");              // Network Error Code
                        put("http_response_code", ""+httpResponseCode);    // Http Response Code
                    }});
                }
            });
        }

        return taskSource.getTask();
    }

    public String getSecureApiUrl() {
        return secureApiUrl;
    }

    public String getProjectCode() {
        return projectCode;
    }
}
