/*
 * Reports ranged beacons to analytics at a throttled rate. A JSON config is fetched over HTTP from
 * a URL named in a raw resource, or from a static fallback URL. Once it has loaded, every Nth
 * non-empty ranging callback logs each beacon as an event, with N taken from the config. The
 * counter lives in per-configuration shared preferences, so it persists across restarts. Callbacks
 * arrive only after attachToBeaconManager registers this object, and dispatch unregisters it.
 */
package com.zenmeria.starbeacon.devicemonitorsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;
import com.zenmeria.starbeacon.beaconsdk.Beacon;
import com.zenmeria.starbeacon.beaconsdk.BeaconManager;
import com.zenmeria.starbeacon.beaconsdk.BeaconManagerError;
import com.zenmeria.starbeacon.beaconsdk.BeaconManagerNotifier;
import com.zenmeria.starbeacon.devicemonitorsdk.datamodel.CrowdsourcingConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class Crowdsourcing implements BeaconManagerNotifier {
    /**
     * Used only when the raw-resource lookup or parsing fails; being static, it applies to every
     * instance.
     */
    private static String CrowdsourcingConfigURL;
    private static final String TAG = "Crowdsourcing";
    private static final String CounterKey = "SBNCrowdsourcingCounterKey";
    private SharedPreferences preference;
    /**
     * Backs getDefaultCrowdsourcing; the public constructor can still create other instances, each
     * with its own preferences file.
     */
    private static Crowdsourcing instance;
    private OkHttpClient client = new OkHttpClient();
    private CrowdsourcingConfig config;
    private Gson gson = new Gson();
    /**
     * Prevents overlapping fetches. It is set before the request and cleared on each exit: no
     * usable URL, request failure, or a handled response.
     */
    private boolean loading = false;
    private BeaconManager beaconManager;
    public String configurationName;
    private Context context;

    public Crowdsourcing(String configurationName, Context context) {
        // For example, "starbeacon_configuration" gives the preferences file
        // "starbeacon_configuration_crowdsourcing_preference".
        String tag = configurationName + "_crowdsourcing_preference";
        preference = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        this.configurationName = configurationName;
        this.context = context;
        // The fetch is asynchronous, so config stays null until the response has been parsed.
        updateConfig();
    }

    public static Crowdsourcing getDefaultCrowdsourcing(Context context) {
        if (instance == null) {
            instance = new Crowdsourcing("starbeacon_configuration", context);
        }

        return instance;
    }

    private void updateConfig() {
        if (loading) {
            return;
        }
        loading = true;

        HttpUrl url;
        try {
            // Looks for a file named after configurationName in res/raw; getIdentifier returns 0
            // when none exists, which sends control to the fallback URL.
            int resourceId = context.getResources().getIdentifier(configurationName, "raw", context.getApplicationContext().getPackageName());
            if (resourceId == 0) {
                throw new Exception("config file not found under \"raw\"");
            }
            InputStream in = context.getResources().openRawResource(resourceId);
            String configStr = IOUtils.toString(in, Charset.defaultCharset());
            // Expects the path services, crowdsouring, configUrl; a missing key makes the JSON
            // lookup throw, which also leads to the fallback.
            JSONObject jsonObject = new JSONObject(configStr);
            JSONObject servicesJSON = jsonObject.getJSONObject("services");
            JSONObject crowdsouringJSON = servicesJSON.getJSONObject("crowdsouring");
            String configUrlString = crowdsouringJSON.getString("configUrl");
            if (TextUtils.isEmpty(configUrlString)) {
                throw new Exception("configUrl URL is not found");
            }
            url = HttpUrl.parse(configUrlString);
            if (url == null) {
                throw new Exception("configUrl URL format issue");
            }
        } catch (Exception e) {
            // Any failure reading the resource falls back to the static URL. Without a usable
            // one nothing is fetched, and a later ranging callback tries again.
            url = CrowdsourcingConfigURL == null ? null : HttpUrl.parse(CrowdsourcingConfigURL);
            if (url == null) {
                loading = false;
                return;
            }
        }

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // OkHttp runs these callbacks on its own threads, so config and loading are written away
        // from the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loading = false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only a successful body is parsed; an error status, a lost connection or a body
                // that is no config leaves config unset, and it is logged.
                try {
                    String resp = response.body().string();
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                    config = gson.fromJson(resp, CrowdsourcingConfig.class);
                } catch (IOException | JsonParseException e) {
                    Log.e(TAG, "Crowdsourcing config not loaded", e);
                }
                loading = false;
            }
        });
    }

    public void attachToBeaconManager(BeaconManager beaconManager) {
        // Only one manager at a time: a second attach is logged and ignored until dispatch clears
        // the first.
        if (this.beaconManager != null) {
            Log.e(TAG, "Attached other beacon manager already!");
            return;
        }

        this.beaconManager = beaconManager;
        this.beaconManager.addNotifier(this);
    }

    public void dispatch() {
        if (beaconManager != null) {
            beaconManager.removeNotifier(this);
            beaconManager = null;
        }
    }

    @Override
    public void didRangeBeacons(Collection<Beacon> beacons) {
        // Nothing is counted until a config exists. Each callback retries the fetch, and the
        // loading flag turns the retry into a no-op while a fetch is in flight.
        if (config == null) {
            updateConfig();
            return;
        }

        if (beacons == null || beacons.size() == 0) {
            return;
        }

        // With a filter count of 3, the stored counter goes 1, then 2. The third non-empty
        // callback reaches 3, logs every beacon in that batch and stores 0.
        int count = preference.getInt(CounterKey, 0);
        count++;
        if (count >= getFilterCount()) {
            for (Beacon beacon : beacons) {
                logBeacon(beacon);
            }
            count = 0;
        }

        // commit writes the count synchronously on every non-empty callback, so the position in
        // the cycle survives a process restart.
        preference.edit().putInt(CounterKey, count).commit();
    }

    @Override
    public void didChangeBluetoothPoweredState(boolean on) {
    }

    @Override
    public void didError(BeaconManagerError error) {
    }

    private int getFilterCount() {
        if (config == null) {
            // A missing config gives a threshold the counter cannot reach in practice, so nothing
            // is logged.
            return Integer.MAX_VALUE;
        }

        return config.getCurrentFilterCount();
    }

    /**
     * Each beacon becomes one analytics event carrying its major, minor, UUID string and UID.
     */
    private void logBeacon(Beacon beacon) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("encrypted_major", beacon.getMajor());
        attributes.put("encrypted_minor", beacon.getMinor());
        attributes.put("uuid", beacon.getUUID().toString());
        attributes.put("beacon_id", beacon.getUID());
        AnalyticsManager.logEvent("DEVICE_MONITOR_Report_Beacon", attributes);
    }

    public static String getCrowdsourcingConfigURL() {
        return CrowdsourcingConfigURL;
    }

    public static void setCrowdsourcingConfigURL(String crowdsourcingConfigURL) {
        CrowdsourcingConfigURL = crowdsourcingConfigURL;
    }
}
