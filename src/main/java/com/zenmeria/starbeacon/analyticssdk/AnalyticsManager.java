/*
 * Logs analytics events through the default provider and adds shared fields to each one: device
 * time, app foreground state and, once a network time sync has succeeded, NTP values. setup
 * creates one process-wide instance, registers it for activity lifecycle callbacks and starts a
 * background NTP query, and every logEvent call needs that instance. Lifecycle callbacks and a
 * 30-minute throttle decide when the device status event is sent. The first event after reporting
 * is allowed also sends the one-time profile and provider-mapping events. Identifiers are saved in
 * shared preferences and an event is sent only when they change.
 */
package com.zenmeria.starbeacon.analyticssdk;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import androidx.core.app.NotificationManagerCompat;

import com.zenmeria.starbeacon.analyticssdk.internal.ActivityLifecycleHandler;
import com.zenmeria.starbeacon.analyticssdk.internal.NTPTime;
import com.zenmeria.starbeacon.analyticssdk.providers.AnalyticsMultipleProvider;
import com.zenmeria.starbeacon.analyticssdk.providers.AnalyticsProvider;
import com.zenmeria.starbeacon.common.Base;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * Static entry points all work through the single instance made by setup, and this class receives
 * the pause, resume, start and stop callbacks from the lifecycle handler.
 */
public class AnalyticsManager extends Base implements ActivityLifecycleHandler.LifecycleListener  {

    /**
     * Passed unchanged to the provider's logEvent; logIdentifiers sends its event as FlagCritical
     * and the helpers here use FlagNormal.
     */
    public static final int FlagNormal = 0;
    public static final int FlagCritical = 1;

    private static AnalyticsManager instance;
    /**
     * Updated by the lifecycle callbacks and read by appendCommonParams to fill app_status.
     */
    private static boolean isForeground = true;
    /**
     * -1 means status reports are not allowed yet, 0 means the next check sends one, and any other
     * value is the wall-clock millisecond time of the last status report.
     */
    private static long lastStatusReportTime = -1;
    private static boolean debugEnabled;

    private static ActivityLifecycleHandler lifecycleHandler;
    /**
     * Set once the profile step has run, so it runs at most once per process even if the
     * preference write fails.
     */
    private static boolean deviceProfileChecked = false;

    private static String ntpTimestampSource;
    private static NTPTime ntpTime;
    /**
     * Tried in this order by syncNtpTime, and the first server that replies supplies the time.
     */
    private static final String[] ntpServers = new String[]{
            "stdtime.gov.hk",
            "1.hk.pool.ntp.org",
            "1.asia.pool.ntp.org",
            "2.asia.pool.ntp.org",
            "0.amazon.pool.ntp.org",
            "1.amazon.pool.ntp.org",
            "2.amazon.pool.ntp.org",
            "3.amazon.pool.ntp.org",
    };
    private static Gson gson = new Gson();
    /**
     * Keeps a second sync thread from starting while one is still running.
     */
    private static boolean ntpSyncing = false;

    /**
     * Events named here are dropped by logEvent while locationPrivacyEnabled is false.
     */
    private static List<String> locationEvents = new ArrayList<String>() {
        {
            add("ALIGHTING_Arrive_Platform");
            add("ALIGHTING_Depart_Platform");
            add("ALIGHTING_Move_In_Platform");
            add("ALIGHTING_MESSAGE_Send_Reminder");
            add("BEACON_MANAGER_Resolution_Status");
            add("DEVICE_MONITOR_Report_Beacon");
            add("PROXIMITY_Significant_Move");
            add("PROXIMITY_Enter_Coverage");
            add("PROXIMITY_Exit_Coverage");
        }
    };

    private String preferencesName = "AnalyticsManager";
    private String deviceId;
    private String membershipId;
    private String notificationToken;
    private String customId1;
    private String customId2;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Raw EXTRA_LEVEL value from the battery broadcast, not scaled by EXTRA_SCALE, and 0 until the
     * first broadcast arrives.
     */
    private int batteryLevel;
    private SharedPreferences preferences;
    private LocationManager locationManager = null;
    /**
     * Defaults to true, which lets location events through; false makes logEvent drop the events
     * named in locationEvents.
     */
    private boolean locationPrivacyEnabled = true;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // The extra defaults to 0 if the intent does not carry it.
            batteryLevel =  intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
    };

    /**
     * A non-null map is filled in place and returned, so callers and later debug logging see the
     * added keys; a null map is replaced with a new HashMap.
     */
    private static Map<String, Object> appendCommonParams(Map<String, Object> params) {

        if (params == null) params = new HashMap<>();

        // Whole seconds, for example 12,345,678 ms becomes 12,345.
        long deviceTimestamp = System.currentTimeMillis() / 1000;
        if (AnalyticsManager.ntpTime != null) {
            long ntpTimestamp = AnalyticsManager.ntpTime.now();
            params.put("ntp_timestamp_source", ntpTimestampSource);
            // The device value minus ntpTime.now(), so it is positive when the device clock reads
            // ahead of the synced time.
            params.put("ntp_timestamp_offset", deviceTimestamp - ntpTimestamp);
            params.put("ntp_timestamp", ntpTimestamp);
        }
        else {
            // Before any sync succeeds the ntp_* keys are left out, and a sync is started so later
            // events can carry them.
            if (instance.context != null)
                syncNtpTime(instance.context);
        }

        params.put("device_timestamp", deviceTimestamp);
        params.put("app_status", isForeground ? "active" : "background");

        return params;
    }

    /**
     * Queries the servers on a background thread and stores the first reply in ntpTime, which
     * getNTPTimestamp and appendCommonParams read. The call does nothing while a sync is running
     * or once a result exists.
     */
    private static void syncNtpTime(final Context context) {

        if (!ntpSyncing && ntpTime == null) {

            // Set before the thread starts, so calls made during the network request return at
            // once.
            ntpSyncing = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    NTPUDPClient timeClient = new NTPUDPClient();
                    // Each server gets up to 2,000 ms to reply before the client moves to the next
                    // one.
                    timeClient.setDefaultTimeout(2 * 1000);
                    // try each server in turn until one answers
                    for (String server : AnalyticsManager.ntpServers) {
                        try
                        {
                            long requestTime = System.currentTimeMillis();
                            long requestTicks = SystemClock.elapsedRealtime();
                            TimeInfo timeInfo = timeClient.getTime(InetAddress.getByName(server));
                            long responseTicks = SystemClock.elapsedRealtime();
                            // Wall time is derived from elapsed ticks rather than read again. For
                            // example, a request at 1,000,000 ms with ticks going from 5,000 to
                            // 5,300 gives 1,000,300.
                            long responseTime = requestTime + (responseTicks - requestTicks);
                            AnalyticsManager.ntpTime = new NTPTime(timeInfo, responseTicks, responseTime);
                            break;
                        }
                        catch (IOException e) {
                            continue;
                        }
                    }
                    timeClient.close();
                    // Cleared even when every server failed, which leaves ntpTime null so the next
                    // logEvent or appendCommonParams call tries again.
                    AnalyticsManager.ntpSyncing = false;
                }
            });
            thread.start();
        }
    }

    /**
     * Hands the event to the default provider and also writes it to the Logger. A map already
     * filled by appendCommonParams shows its common fields in that log line, and a null map logs
     * only the name.
     */
    private static void dispatchEvent(String eventName, Map<String, Object> params, int flag) {
        AnalyticsProvider.defaultAnalyticsProvider().logEvent(eventName, appendCommonParams(params), flag);
        Logger.d(params == null ? "eventName: " + eventName  : "eventName: " + eventName + ", params: " + Arrays.toString(params.entrySet().toArray()));
    }

    private static boolean isLocationEvent(String eventName) {
        return locationEvents.contains(eventName);
    }

    /**
     * Sends the device profile, the provider id mapping and a first status report the first time
     * it is called after status reporting has been allowed.
     */
    private static void logDeviceInfoOnce() {

        Context context = instance.context;
        if (context == null)
            return;

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager acInfo = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if(acInfo!=null) {
            acInfo.getMemoryInfo(memoryInfo);
        }

        // Returns before deviceProfileChecked is set, so events logged in the first 3 seconds
        // after start leave this step to a later event.
        if (lastStatusReportTime == -1)
            return;

        if (!deviceProfileChecked) {

            // Set before any event is sent, so the dispatch calls below cannot bring control back
            // into this block.
            deviceProfileChecked = true;

            // The preference flag keeps the profile event to once per install while the app data
            // is kept, not just once per process.
            if (instance.preferences != null && !instance.preferences.getBoolean("DeviceProfileLoggedKey", false)) {

                DisplayMetrics metrics = null;

                if (Resources.getSystem() != null)
                    metrics = Resources.getSystem().getDisplayMetrics();

                File data = Environment.getDataDirectory();
                StatFs stat = new StatFs(data.getPath());

                Map<String, Object> params = new HashMap<String, Object>();

                if (metrics != null) {
                    params.put("screen_width", metrics.widthPixels);
                    params.put("screen_height", metrics.heightPixels);
                }

                long availableStorage = stat.getAvailableBytes();

                params.put("storage_capacity", availableStorage);
                params.put("memory_capacity", memoryInfo.totalMem);
                params.put("device_os_platform", "Android");
                params.put("device_model", Build.MODEL);
                params.put("device_manufacturer", Build.MANUFACTURER);

                dispatchEvent("ANALYTICS_Device_Profile", appendCommonParams(params), FlagNormal);

                instance.preferences.edit().putBoolean("DeviceProfileLoggedKey", true).commit();
            }

            // Only a multiple provider is asked for its child providers. Their client id names and
            // ids are sent as one JSON string under service_id_mapping.
            if (AnalyticsProvider.defaultAnalyticsProvider() instanceof AnalyticsMultipleProvider) {

                AnalyticsMultipleProvider multipleProvider = (AnalyticsMultipleProvider)AnalyticsProvider.defaultAnalyticsProvider();

                Map<String, Object> mapping = new HashMap<String, Object>();

                for (AnalyticsProvider provider : multipleProvider.getProviders()) {
                    mapping.put(provider.getClientIdName(), provider.getClientId());
                }

                String json = gson.toJson(mapping);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("service_id_mapping", json);

                dispatchEvent("ANALYTICS_Service_Id_Mapping", appendCommonParams(params), FlagNormal);
            }

            // always log status once at start
            logDeviceStatus();
        }
    }

    /**
     * Sends a snapshot of permission, storage, memory, battery, locale, Wi-Fi and notification
     * state, throttled by lastStatusReportTime.
     */
    private static void logDeviceStatus() {

        Context context = instance.context;
        if (context == null)
            return;

        long currentTimestamp = System.currentTimeMillis();
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager acInfo = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if(acInfo!=null) {
            acInfo.getMemoryInfo(memoryInfo);
        }

        // The report is sent when the state is 0 or at least 1,800,000 ms (30 minutes) have
        // passed. For example, after a report at time T, a resume at T+20 minutes sends nothing
        // and one at T+31 minutes sends a report. Math.abs also lets a clock moved back by 30
        // minutes or more trigger a report.
        if (lastStatusReportTime != -1 && (lastStatusReportTime == 0 || Math.abs(currentTimestamp - lastStatusReportTime) >= (1 * 1000 * 60 * 30))) {

            lastStatusReportTime = currentTimestamp;

            AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);

            Map<String, Object> params = new HashMap<String, Object>();

            String servicePermission = "granted";
            // Below API 23 the value stays "granted", because runtime permission checks exist only
            // from M onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                servicePermission = "denied";

            params.put("service_permission", servicePermission);

            try {

                long availableStorage;

                File data = Environment.getDataDirectory();
                StatFs stat = new StatFs(data.getPath());

                // Free bytes are block size times available blocks, for example 4,096 × 1,000,000
                // = 4,096,000,000.
                availableStorage = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

                params.put("available_storage", availableStorage);
            }
            catch (Exception e) {
                // On failure the key is still present, with a null value.
                params.put("available_storage", null);
            }

            // Sent as "1" when any spoken-feedback service is enabled, matching wifi_is_on.
            if (accessibilityManager != null)
                params.put("voice_over_is_on", accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isEmpty() ? "0" : "1");

            params.put("available_memory", memoryInfo.availMem);
            params.put("battery_level", instance.batteryLevel);

            if (TimeZone.getDefault() != null && TimeZone.getDefault().getID() != null)
                params.put("device_timezone", TimeZone.getDefault().getID().toString());

            params.put("device_os_version", Build.VERSION.RELEASE);

            if (Locale.getDefault() != null)
                params.put("device_language", Locale.getDefault().toString());

            if (wifiManager != null)
                params.put("wifi_is_on", wifiManager.isWifiEnabled() ? "1" : "0");

            // "1" or "0", the same encoding as wifi_is_on.
            params.put("push_is_enabled", NotificationManagerCompat.from(instance.context).areNotificationsEnabled() ? "1" : "0");

            dispatchEvent("ANALYTICS_Device_Status", appendCommonParams(params), FlagNormal);
        }
    }

    /**
     * commit writes synchronously on the calling thread, and a null identifier is stored as a null
     * string.
     */
    private void saveIdentifiers() {

        instance.preferences.edit()
                .putString("SBNDeviceId", this.deviceId)
                .putString("SBNNotificationToken", this.notificationToken)
                .putString("SBNMembershipId", this.membershipId)
                .putString("SBNCustomId1", this.customId1)
                .putString("SBNCustomId2", this.customId2)
                .commit();
    }

    /**
     * Returns the first non-loopback address found across all interfaces in enumeration order,
     * formatted by Formatter.formatIpAddress, and logs it. Returns null when none is found or when
     * enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = Formatter.formatIpAddress(inetAddress.hashCode());
                        Log.i("[SBN]AnalyticsSDK", "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Get the NTP-synchronised timestamp.
     * @return the NTP timestamp, or 0 if no NTP time is available yet
     */
    public static long getNTPTimestamp() {
        if (ntpTime == null)
            return 0;
        return ntpTime.now();
    }

    public static boolean isDebug() {
        return debugEnabled;
    }
    /**
     * Reads through the instance, so it needs setup to have run first.
     */
    public static boolean isEnableLocationPrivacy() {
        return instance.locationPrivacyEnabled;
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public static void logEvent(String eventName, int flag) {
        logEvent(eventName, null, flag);
    }

    public static void logEvent(String eventName, Map<String, Object> params) {
        logEvent(eventName, params, FlagNormal);
    }

    /**
     * setup must have run and eventName must not be null. When location privacy is off, location
     * events return silently before the provider check, so they never throw for a missing
     * provider. The common fields are added to params in place before dispatch.
     */
    public static void logEvent(String eventName, Map<String, Object> params, int flag) {

        if (instance.context == null) {
            throw new NullPointerException("Please make sure you has run 'AnalyticsManager.setup(Context)' with correct Context object before logging event.");
        }
        if (eventName == null)
            throw new NullPointerException("eventName should not be null.");

        if (!instance.locationPrivacyEnabled && isLocationEvent(eventName))
            return;

        if (AnalyticsProvider.defaultAnalyticsProvider() == null)
            throw new NullPointerException("Analytics Provider Not Found on System. ");

        // The sync starts first, so a fast reply can reach this event. logDeviceInfoOnce may send
        // its profile, mapping and status events before the event asked for.
        syncNtpTime(instance.context);
        logDeviceInfoOnce();
        dispatchEvent(eventName, appendCommonParams(params), flag);

        if (debugEnabled)
            Log.d("[SBN]AnalyticsSDK", String.format("Event[%s] - Param:\n%s\n", eventName, (params != null) ? Arrays.toString(params.entrySet().toArray()) : "null"));
    }

    public static void logIdentifiers(String deviceId, String notificationToken, String membershipId) {
        logIdentifiers(deviceId, notificationToken, membershipId, null, null);
    }

    public static void logIdentifiers(String deviceId, String notificationToken, String membershipId, String customId1) {
        logIdentifiers(deviceId, notificationToken, membershipId, customId1, null);
    }

    /**
     * TextUtils.equals treats two nulls as equal but null and "" as different. So with a stored
     * null, passing "" sends an event whose fields look unchanged, because nulls are also sent as
     * "". Calling again with the same values, even after a restart, sends nothing, because the
     * constructor loads the saved values.
     */
    public static void logIdentifiers(String deviceId, String notificationToken, String membershipId, String customId1, String customId2) {

        boolean same =
                TextUtils.equals(instance.deviceId, deviceId) &&
                TextUtils.equals(instance.notificationToken, notificationToken) &&
                TextUtils.equals(instance.membershipId, membershipId) &&
                TextUtils.equals(instance.customId1, customId1) &&
                TextUtils.equals(instance.customId2, customId2);

        if (!same) {

            Map<String, Object> params = new HashMap<String, Object>();
            // Nulls become "" so every key is present in the event.
            params.put("device_id", deviceId == null ? "" : deviceId);
            params.put("membership_id", membershipId == null ? "" : membershipId);
            params.put("notification_token", notificationToken == null ? "" : notificationToken);
            params.put("custom_id1", customId1 == null ? "" : customId1);
            params.put("custom_id2", customId2 == null ? "" : customId2);

            logEvent("ANALYTICS_App_Identifiers", params, FlagCritical);

            instance.deviceId = deviceId;
            instance.notificationToken = notificationToken;
            instance.membershipId = membershipId;
            instance.customId1 = customId1;
            instance.customId2 = customId2;

            // Memory and preferences are updated only after the event has been handed off, and the
            // same values on the next call are then skipped.
            instance.saveIdentifiers();
        }
    }

    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setEnableLocationPrivacy(boolean value) {
        instance.locationPrivacyEnabled = value;
    }

    /**
     * A repeat call returns at once, even with a different context. The launch event is sent only
     * when a provider exists, so setup does not hit logEvent's provider exception. That event
     * comes while status reporting is still blocked, so it sends no profile.
     */
    public static void setup(Context context) {

        if (instance != null)
            return;

        // The application context is kept, so the stored context lasts as long as the process, and
        // the cast below needs it to be an Application.
        context = context.getApplicationContext();
        instance = new AnalyticsManager(context);

        lifecycleHandler = new ActivityLifecycleHandler(instance);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleHandler);

        syncNtpTime(context);

        if (AnalyticsProvider.defaultAnalyticsProvider() != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("module", "SBNAnalyticsSDK");
            params.put("module_version", "1.0.17");
            logEvent("ALL_Launch", params);
        }
    }

    @Override
    public void onApplicationPaused() {
        isForeground = false;
    }

    @Override
    public void onApplicationResumed() {
        isForeground = true;
        // Status is sent on resume only when the throttle in logDeviceStatus allows it.
        logDeviceStatus();
    }

    @Override
    public void onApplicationStarted() {
        // app start'ed
        isForeground = true;

        // after 3 seconds, allow device status to be reported
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves -1 to 0 so the next status check reports. A value that is already set is
                // left unchanged, so a later start does not reset the 30-minute window.
                if (lastStatusReportTime == -1)
                    lastStatusReportTime = 0;
            }
        }, 1000 * 3);
    }

    @Override
    public void onApplicationStopped() {
        // app stop'ed
        isForeground = false;
    }

    /**
     * Runs only from setup. It registers the battery receiver, and because ACTION_BATTERY_CHANGED
     * is sticky, batteryLevel is filled soon after registration.
     */
    private AnalyticsManager(Context context) {

        super(context);

        this.context = context;
        this.preferences = context.getSharedPreferences(this.preferencesName, Context.MODE_PRIVATE);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The battery level reported with the device status comes from this receiver.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Loading the saved identifiers here is what lets logIdentifiers skip unchanged values
        // across restarts.
        this.deviceId = this.preferences.getString("SBNDeviceId", null);
        this.membershipId = this.preferences.getString("SBNMembershipId", null);
        this.notificationToken = this.preferences.getString("SBNNotificationToken", null);
        this.customId1 = this.preferences.getString("SBNCustomId1", null);
        this.customId2 = this.preferences.getString("SBNCustomId2", null);
    }
}
