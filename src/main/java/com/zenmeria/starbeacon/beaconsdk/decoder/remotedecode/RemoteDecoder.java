/*
 * Resolves scanned beacons into beacon ids by posting their UUID, major and minor values to a
 * lookup service, and caches each answer. decodeBeacons is the entry point: it splits the scan
 * through the beacon cache, gets an access token when an AzureADManager is set, and chains
 * resolveBeacons with bolts tasks. resolveBeacons builds one JSON request per call, sends it with
 * OkHttp, pairs each returned id with the beacon in the same position, and logs an analytics
 * event. The outcome is posted to the listener on the main looper. setContext must run before
 * decodeBeacons, because resolveBeacons reads the context and filterBeacons needs the cache that
 * setContext creates.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;
import com.zenmeria.starbeacon.analyticssdk.providers.AnalyticsMultipleProvider;
import com.zenmeria.starbeacon.analyticssdk.providers.AnalyticsProvider;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecodeResultListener;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecoder;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal.BeaconCache;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal.RemoteBeacon;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal.UUIDRequest;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal.UUIDResponse;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.altbeacon.beacon.Beacon;

public class RemoteDecoder implements BeaconDecoder {

    /**
     * Read only once, when httpClient is built on the next line, so it sets the connect timeout
     * alone; changing it later does not affect the client.
     */
    private long timeoutSeconds = 30;
    private OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Gson gson = new Gson();
    /**
     * Set once a server lookup starts and cleared in the completion continuation, so scans that
     * arrive while a lookup is in flight are dropped rather than queued.
     */
    private boolean decoding = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private AzureADManager azureADManager = null;
    private Context context;
    private BeaconCache beaconCache;
    /**
     * Filled by the token continuation in decodeBeacons and read by resolveBeacons; it keeps its
     * last value between calls.
     */
    private String authHeader;
    /**
     * Together with the two strings below, these are reset and filled by each resolveBeacons call,
     * then read later by the HTTP callbacks for the analytics event.
     */
    private int beaconCount;
    private String encryptedMajors;
    private String encryptedMinors;

    public RemoteDecoder(AzureADManager manager) {
        azureADManager = manager;
    }

    public RemoteDecoder() {
    }

    /**
     * The identifier is ignored, and azureADManager stays null, so requests go out without auth
     * headers.
     */
    @Deprecated
    public RemoteDecoder(String identifier) {
    }

    /**
     * Turns the presence of a manager into a task, so that a faulted task marks the no-manager
     * path in decodeBeacons.
     */
    private Task<AzureADManager> getAzureADManagerTask() {
        if (azureADManager != null) {
            return Task.forResult(azureADManager);
        } else {
            return Task.forError(new Exception());
        }
    }

    /**
     * Returns a task that completes with the decoded beacons followed by knownBeacons, or faults
     * with the HTTP status as the message when the status is 300 or above.
     */
    private Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>> resolveBeacons(final Collection<Beacon> serverBeacons, final List<com.zenmeria.starbeacon.beaconsdk.Beacon> knownBeacons) {
        final TaskCompletionSource<List<com.zenmeria.starbeacon.beaconsdk.Beacon>> taskCompletionSource = new TaskCompletionSource<>();

        // Groups beacons by proximity UUID, keeping scan order inside each group, because the
        // response lists ids per UUID in the same order as the request.
        Map<UUID, List<Beacon>> uuidBeaconListMap = new HashMap<>();
        for (Beacon beacon : serverBeacons) {
            UUID uuid = beacon.getId1().toUuid();
            List<Beacon> beaconList;

            if (uuidBeaconListMap.containsKey(uuid)) {
                beaconList = uuidBeaconListMap.get(beacon.getId1().toUuid());
            } else {
                beaconList = new ArrayList<>();
                uuidBeaconListMap.put(uuid, beaconList);
            }
            beaconList.add(beacon);
        }

        // Builds one UUIDRequest per UUID group. For example, beacons with majors 1 and 2 under
        // UUID A and major 3 under UUID B give two requests, a beaconCount of 3 and
        // encryptedMajors of "1,2,3".
        List<UUIDRequest> uuidRequests = new ArrayList<>();
        beaconCount = 0;
        encryptedMajors = "";
        encryptedMinors = "";
        for (Map.Entry<UUID, List<Beacon>> entry : uuidBeaconListMap.entrySet()) {
            List<Beacon> beaconList = entry.getValue();
            UUIDRequest uuidRequest = new UUIDRequest(entry.getKey().toString());

            for (Beacon beacon : beaconList) {
                uuidRequest.addMajorMinor(beacon.getId2().toInt(), beacon.getId3().toInt());
                beaconCount++;
                // Commas go only between values, so the first value has no leading separator.
                if (encryptedMajors.length() > 0) {
                    encryptedMajors += ",";
                }
                encryptedMajors += toBase32(beacon.getId2().toInt());
                if (encryptedMinors.length() > 0) {
                    encryptedMinors += ",";
                }
                encryptedMinors += toBase32(beacon.getId3().toInt());

                Logger.d("UID resolution request, encrypted uid: " + beacon.getId2().toInt() + "" + beacon.getId3().toInt());
            }

            uuidRequests.add(uuidRequest);
        }

        // Whole seconds since the epoch, the unit used for all the timestamps sent in the
        // analytics event.
        final long requestSentTimestamp = System.currentTimeMillis() / 1000;
        String jsonString = gson.toJson(uuidRequests);
        RequestBody requestBody = RequestBody.create(JSON, jsonString);

        // Fallback root used when no manager is set; otherwise the manager's secure API URL
        // replaces it.
        String apiRoot = "https://resolver-dev-api.example";
        if (azureADManager != null) {
            apiRoot = azureADManager.getSecureApiUrl();
        }
        String urlString = String.format("%s/api/resolution/v2/lookup", apiRoot);
        Request.Builder requestBuilder = new Request.Builder()
                .url(urlString)
                .post(requestBody);
        // The auth and subscription headers need both a manager and a token. On the no-manager
        // path only the client headers below are sent.
        if (azureADManager != null && authHeader != null) {
            requestBuilder = requestBuilder.addHeader("Content-Type", "application/json")
                    .addHeader("Ocp-Apim-Subscription-Key", azureADManager.getSubscriptionKey())
                    .addHeader("Authorization", authHeader)
                    .addHeader("Resource", azureADManager.getResourceId())
                    .addHeader("project-api-version", azureADManager.getProjectCode() + "-v2");
        }
        // A fresh random id for each request, sent with the client's current time in seconds and
        // the NTP timestamp from AnalyticsManager.
        requestBuilder.addHeader("SBN-Client-Request-Id", UUID.randomUUID().toString());
        requestBuilder.addHeader("SBN-Client-Request-Timestamp", "" + System.currentTimeMillis() / 1000);
        requestBuilder.addHeader("SBN-Client-Request-Ntp-Timestamp", "" + AnalyticsManager.getNTPTimestamp());

        AnalyticsProvider analyticsProvider = AnalyticsProvider.defaultAnalyticsProvider();
        // A multiple provider is unpacked so that each inner provider can add its own client id
        // header.
        if (analyticsProvider instanceof AnalyticsMultipleProvider) {
            for (AnalyticsProvider provider : ((AnalyticsMultipleProvider) analyticsProvider).getProviders()) {
                addClientIdHeader(provider, requestBuilder);
            }
        } else {
            addClientIdHeader(analyticsProvider, requestBuilder);
        }

        String appPackageName = context.getApplicationContext().getPackageName();
        String appVersionName = null;
        try {
            // If the package is not found, the version stays null, and String.format writes it as
            // "null" in the user agent.
            appVersionName = context.getPackageManager().getPackageInfo(appPackageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String os = (android.os.Build.VERSION.RELEASE == null) ? "unknown" : "Android " + android.os.Build.VERSION.RELEASE;
        String manufacturer = (android.os.Build.MANUFACTURER == null) ? "unknown" : android.os.Build.MANUFACTURER;
        String device = (android.os.Build.MODEL == null) ? "unknown" : android.os.Build.MODEL;
        // Produces a string shaped like "pkg/1.2 (Android; Android 13; Maker/Model)". It is sent
        // both as the standard User-Agent and as the SBN copy.
        String userAgentString = String.format("%s/%s (Android; %s; %s/%s)", appPackageName, appVersionName, os, manufacturer, device);
        requestBuilder.addHeader("User-Agent", userAgentString);
        requestBuilder.addHeader("SBN-Client-User-Agent", userAgentString);
        Request request = requestBuilder.build();

        Call call = httpClient.newCall(request);
        // The request runs on OkHttp's threads, so both callbacks complete the task off the main
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.d("UID resolution failed");

                final long responseReceivedTimestamp = System.currentTimeMillis() / 1000;

                // On transport failure the exception's class name fills http_response_code, and
                // the server-side timestamps are recorded as "0".
                final String errorCode = e.getClass().getCanonicalName();

                AnalyticsManager.logEvent("BEACON_MANAGER_Resolution_Status", new HashMap<String, Object>() {
                    {
                        put("request_sent_timestamp", requestSentTimestamp + "");
                        put("request_received_timestamp", "0");
                        put("response_sent_timestamp", "0");
                        put("response_received_timestamp", "" + responseReceivedTimestamp);
                        put("network_error_code", "0");
                        put("http_response_code", errorCode);
                        put("request_beacon_count", "" + beaconCount);
                        put("decrypted_beacon_count", "" + 0);
                        put("encrypted_majors", encryptedMajors);
                        put("encrypted_minors", encryptedMinors);
                    }
                });

                // Fails with no message, so this path never matches the "401" retry in
                // decodeBeacons.
                taskCompletionSource.setError(new Exception());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so the response is consumed on every
                // path. A connection lost while reading it is a transport failure.
                String payload;
                try {
                    payload = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                final int responseCode = response.code();

                // Statuses of 300 or above fault the task with the code as its message and log no
                // analytics event; decodeBeacons matches that message against "401" to refresh the
                // token.
                if (responseCode >= 300) {
                    Exception exception = new Exception("" + responseCode);
                    taskCompletionSource.setError(exception);
                } else {
                    // Server timing headers default to "0" when absent, so the event always has
                    // these fields.
                    final String requestReceivedTimestamp = response.header("sbn-rs-start-time", "0");
                    final String responseSentTimestamp = response.header("sbn-rs-end-time", "0");
                    final long responseReceivedTimestamp = System.currentTimeMillis() / 1000;

                    // One hour by default. A max-age of 0, or none (reported as -1), keeps that
                    // default; any other max-age replaces it.
                    int cacheSeconds = 60 * 60;
                    if (response.cacheControl() != null && response.cacheControl().maxAgeSeconds() > 0) {
                        cacheSeconds = response.cacheControl().maxAgeSeconds();
                    }

                    int decryptedBeaconCount = 0;

                    try {
                        // Any parse error, bad UUID string or other exception in this block lands
                        // in the catch below, which faults the task; the analytics event is still
                        // logged afterwards with the count reached so far.
                        UUIDResponse uuidResponses[] = gson.fromJson(payload, UUIDResponse[].class);
                        List<com.zenmeria.starbeacon.beaconsdk.Beacon> resultBeacons = new ArrayList<>();
                        for (UUIDResponse uuidResponse : uuidResponses) {
                            UUID uuid = UUID.fromString(uuidResponse.getUuidString());
                            List<Beacon> beaconList = uuidBeaconListMap.get(uuid);
                            // Ids are paired with beacons by position, so a UUID whose id count
                            // differs from the number of beacons sent is skipped whole, and none
                            // of its beacons are cached or returned.
                            if (beaconList.size() != uuidResponse.getUidList().size()) {
                                continue;
                            }
                            for (int index = 0; index < uuidResponse.getUidList().size(); index++) {
                                Beacon originalBeacon = beaconList.get(index);
                                // A null id means the server could not resolve that beacon. It is
                                // cached as invalid for cacheSeconds, so the cache can keep it out
                                // of later lookups.
                                if (uuidResponse.getUidList().get(index) == null) {
                                    if (originalBeacon != null) {
                                        cacheInvalidBeacon(originalBeacon, cacheSeconds);
                                        Logger.d("UID resolution response, invalid beacon");
                                    }
                                } else {
                                    // The resolved id wraps the scanned beacon in a RemoteBeacon,
                                    // which is cached as valid and added to the results.
                                    long uid = (int) uuidResponse.getUidList().get(index);
                                    RemoteBeacon beacon = new RemoteBeacon(originalBeacon, uid);
                                    cacheValidBeacon(beacon, cacheSeconds);
                                    if (originalBeacon != null) {
                                        resultBeacons.add(beacon);
                                    }
                                    decryptedBeaconCount++;
                                    Logger.d("UID resolution response, decrypted uid:" + beacon.getUID());
                                }
                            }
                        }

                        // Beacons the cache already knew are appended after the newly decoded
                        // ones, so the listener gets one combined list.
                        resultBeacons.addAll(knownBeacons);

                        taskCompletionSource.setResult(resultBeacons);
                    } catch (Exception e) {
                        Logger.d("UID resolution failed");
                        e.printStackTrace();
                        taskCompletionSource.setError(e);
                    }

                    // A final copy is needed because the anonymous map initializer below can only
                    // capture effectively final locals.
                    final int finalDecryptedBeaconCount = decryptedBeaconCount;
                    AnalyticsManager.logEvent("BEACON_MANAGER_Resolution_Status", new HashMap<String, Object>() {
                        {
                            put("request_sent_timestamp", requestSentTimestamp + "");
                            put("request_received_timestamp", requestReceivedTimestamp + "");
                            put("response_sent_timestamp", responseSentTimestamp + "");
                            put("response_received_timestamp", "" + responseReceivedTimestamp);
                            put("network_error_code", "0");
                            put("http_response_code", responseCode + "");
                            put("request_beacon_count", "" + beaconCount);
                            put("decrypted_beacon_count", finalDecryptedBeaconCount + "");
                            put("encrypted_majors", encryptedMajors);
                            put("encrypted_minors", encryptedMinors);

                            Headers headers = response.headers();
                            for (String name : headers.names()) {
                                // Every response header whose name starts with "SBN-", in any
                                // case, is copied into the event under its own name.
                                if (name.toUpperCase().indexOf("SBN-") == 0) {
                                    put(name, response.header(name));
                                }
                            }
                        }
                    });
                }
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Thirty-two symbols, digits first and then letters, indexed by a value from 0 to 31.
     */
    private static String[] digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V"};

    /**
     * Writes the absolute value in base 32 with the digits table and puts back the sign. For
     * example, 1000 gives 1000 % 32 = 8, so "8", and 1000 / 32 = 31, which gives "V", so the
     * result is "V8"; -5 gives "-5".
     */
    private String toBase32(long number) {
        String result = "";
        long positiveNumber = number;
        if (positiveNumber < 0) {
            positiveNumber *= -1;
        }
        while (positiveNumber > 31) {
            result = digits[(int) (positiveNumber % 32)] + result;
            positiveNumber /= 32;
        }
        result = digits[(int) positiveNumber] + result;
        if (number < 0) {
            result = "-" + result;
        }
        return result;
    }

    /**
     * Delegates to the cache, which returns the beacons that still need the server and fills the
     * second collection with beacons it already knows; without a cache it returns null.
     */
    private Collection<Beacon> filterBeacons(Collection<Beacon> nativeBeaconCollection, Collection<com.zenmeria.starbeacon.beaconsdk.Beacon> filteredBeaconCollection, Collection<Beacon> unfilteredBeaconCollection) {
        if (beaconCache != null) {
            return beaconCache.filterBeaconsForServerDecode(nativeBeaconCollection, filteredBeaconCollection, unfilteredBeaconCollection);
        }

        return null;
    }

    /**
     * Only two recognised client id names map to headers; providers with any other name, or with a
     * null name or id, add nothing.
     */
    private void addClientIdHeader(AnalyticsProvider analyticsProvider, Request.Builder requestBuilder) {
        if (analyticsProvider.getClientIdName() != null && analyticsProvider.getClientId() != null) {
            if (analyticsProvider.getClientIdName().equals("app_center_client_id")) {
                requestBuilder.addHeader("SBN-Client-Appcenter-Install-ID", analyticsProvider.getClientId());
            } else if (analyticsProvider.getClientIdName().equals("pinpoint_client_id")) {
                requestBuilder.addHeader("SBN-Client-AWS-Pinpoint-Client-ID", analyticsProvider.getClientId());
            }
        }
    }

    /**
     * The cache wrappers do nothing until setContext has created the cache, so lookups still work
     * but nothing is remembered.
     */
    private void cacheValidBeacon(RemoteBeacon beacon, int seconds) {
        if (beaconCache != null) {
            beaconCache.addValidBeaconIntoCache(beacon, seconds);
        }
    }

    private void cacheInvalidBeacon(Beacon beacon, int expires) {
        if (beaconCache != null) {
            beaconCache.addInvaildBeaconIntoCache(beacon, expires);
        }
    }

    @Override
    public boolean isVaildBeacon(Beacon beacon) {
        return true;
    }

    @Override
    public void decodeBeacons(final Collection<Beacon> nativeBeaconCollection, final BeaconDecodeResultListener beaconDecodeResultListener) {
        // With no listener there is nobody to report to, so the call returns before any work or
        // state change.
        if (beaconDecodeResultListener == null) {
            return;
        }

        if (nativeBeaconCollection == null || nativeBeaconCollection.size() == 0) {
            // Unlike the later outcomes, an empty scan is reported at once on the caller's thread
            // instead of being posted to the main looper.
            beaconDecodeResultListener.onFailure(nativeBeaconCollection);
            return;
        }
        if (decoding) {
            return;
        }

        final List<com.zenmeria.starbeacon.beaconsdk.Beacon> filteredBeaconCollection = new ArrayList<>();
        final Collection<Beacon> unfilteredBeaconCollection = new ArrayList<>();
        final Collection<Beacon> serverBeacons = filterBeacons(nativeBeaconCollection, filteredBeaconCollection, unfilteredBeaconCollection);

        // Nothing to send and nothing known means failure; known beacons alone succeed with a null
        // second argument, and no request is made in either case.
        if (serverBeacons.size() == 0 && filteredBeaconCollection.size() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    beaconDecodeResultListener.onFailure(serverBeacons);
                }
            });
            return;
        } else if (serverBeacons.size() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    beaconDecodeResultListener.onSuccess(filteredBeaconCollection, null);
                }
            });
            return;
        }
        // Set only after the early returns, so the flag is raised just for scans that actually
        // reach the server.
        decoding = true;

        // Stores the token for resolveBeacons to read, then starts the lookup; it is reached only
        // after a token task succeeds.
        bolts.Continuation<String, bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>>> continuation = new bolts.Continuation<String, bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>>>() {
            @Override
            public bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>> then(bolts.Task<String> azureADAccessTokenTask) {
                authHeader = azureADAccessTokenTask.getResult();
                return resolveBeacons(serverBeacons, filteredBeaconCollection);
            }
        };

        // Fetch a new token from the endpoint when no local token exists or the server answers 401
        bolts.Continuation<String, bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>>> localAccessTokenContinuation = new bolts.Continuation<String, bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>>>() {
            @Override
            public bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>> then(bolts.Task<String> localAzureADAccessTokenTask) throws Exception {
                bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>> resolveBeaconTask = null;

                // A faulted local token means none is stored, so a new one is fetched and the
                // lookup starts only if that fetch succeeds.
                if (localAzureADAccessTokenTask.isFaulted()) {
                    resolveBeaconTask = azureADManager.obtainAzureADAccessTokenFromEndpoint().onSuccessTask(continuation);
                } else {
                    resolveBeaconTask = continuation.then(localAzureADAccessTokenTask);
                    resolveBeaconTask = resolveBeaconTask.continueWithTask(new bolts.Continuation<List<com.zenmeria.starbeacon.beaconsdk.Beacon>, bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>>>() {
                        @Override
                        public bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>> then(bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>> resolveBeaconTask) {
                            // A 401 from the first attempt fetches a fresh token and retries once;
                            // any other outcome is passed through unchanged.
                            if (resolveBeaconTask.isFaulted() && resolveBeaconTask.getError().getMessage().equals("401")) {
                                return azureADManager.obtainAzureADAccessTokenFromEndpoint().onSuccessTask(continuation);
                            } else {
                                return resolveBeaconTask;
                            }
                        }
                    });
                }

                return resolveBeaconTask;
            }
        };

        // The single exit for every server path: it posts the result or failure to the main looper
        // and clears the decoding flag so the next scan can go ahead.
        bolts.Continuation<List<com.zenmeria.starbeacon.beaconsdk.Beacon>, Object> resolveBeaconCompletionContinuation = new bolts.Continuation<List<com.zenmeria.starbeacon.beaconsdk.Beacon>, Object>() {
            @Override
            public Object then(final bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>> resolveBeaconTask) {
                if (resolveBeaconTask.isFaulted()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            beaconDecodeResultListener.onFailure(serverBeacons);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            beaconDecodeResultListener.onSuccess(resolveBeaconTask.getResult(), serverBeacons);
                        }
                    });
                }
                decoding = false;
                return null;
            }
        };

        getAzureADManagerTask().continueWithTask(new bolts.Continuation<AzureADManager, bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>>>() {
            @Override
            public bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>> then(bolts.Task<AzureADManager> azureADManagerTask) {
                bolts.Task<List<com.zenmeria.starbeacon.beaconsdk.Beacon>> resolveBeaconTask = null;

                // With no manager the lookup runs directly, without a token step.
                if (azureADManagerTask.isFaulted()) {
                    resolveBeaconTask = resolveBeacons(serverBeacons, filteredBeaconCollection);
                } else {
                    AzureADManager azureADManager = azureADManagerTask.getResult();

                    bolts.Task<String> getLocalAzureADAccessTokenTask = azureADManager.getLocalAzureADAccessToken();
                    resolveBeaconTask = getLocalAzureADAccessTokenTask.continueWithTask(localAccessTokenContinuation);
                }

                return resolveBeaconTask;
            }
        }).continueWith(resolveBeaconCompletionContinuation);
    }

    /**
     * Also gets the shared BeaconCache for this context, which filterBeacons and both cache
     * wrappers depend on.
     */
    public void setContext(Context context) {
        this.context = context;
        beaconCache = BeaconCache.getInstance(context);
    }
}
