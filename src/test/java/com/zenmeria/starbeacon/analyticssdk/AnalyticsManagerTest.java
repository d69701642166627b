/*
 * Robolectric tests of the SDK's analytics manager. Each test resets the SDK singletons, calls
 * AnalyticsManager.setup with the application, and installs a default provider before logging. The
 * first routes an event through App Center and reads it back from App Center's local log database
 * with storedLog. The second uses a RecordingProvider and drives activity lifecycles to check the
 * app_status value added to each event and the device status event that follows the start delay.
 */
package com.zenmeria.starbeacon.analyticssdk;

import static com.zenmeria.starbeacon.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Looper;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.zenmeria.starbeacon.SdkTestSupport;
import com.zenmeria.starbeacon.analyticssdk.providers.AnalyticsProvider;
import com.zenmeria.starbeacon.analyticssdk.providers.AppCenterProvider;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the SDK is touched, so no singleton or provider carries over from
        // an earlier test.
        SdkTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loggedEventReachesAppCenterSetAsDefaultProvider() throws Exception {
        // App Center is started for this test only (the app never starts it) and sends nothing;
        // what it accepts is stored in its log database.
        AppCenter.setNetworkRequestsAllowed(false);
        AppCenter.start(app, "00000000-0000-0000-0000-000000000000", Analytics.class);
        AnalyticsManager.setup(app);
        // The default provider is set after setup, as in each test here; the reset cleared any
        // earlier one.
        AnalyticsProvider.setDefaultAnalyticsProvider(AppCenterProvider.getSharedInstance());

        Map<String, Object> params = new HashMap<>();
        params.put("scenic_id", 101);
        // FlagCritical is the flag compared below with the stored priority.
        AnalyticsManager.logEvent("TEST_Visit", params, AnalyticsManager.FlagCritical);

        // The row does not exist right after logEvent, so the database is polled until a log
        // containing the event name appears.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedLog("TEST_Visit") != null;
            }
        });
        String log = storedLog("TEST_Visit");
        // The SDK's critical flag becomes App Center's critical priority (2).
        assertTrue(log.startsWith("2 "));
        // Parameter values are stored as strings: the integer 101 is expected as "101". app_status
        // active is present although the test passed only scenic_id.
        assertTrue(log.contains("{\"type\":\"string\",\"name\":\"scenic_id\",\"value\":\"101\"}"));
        assertTrue(log.contains("{\"type\":\"string\",\"name\":\"app_status\",\"value\":\"active\"}"));
    }

    @Test
    public void lifecycleSetsAppStatusAndReportsDeviceStatusAfterTheStartDelay() throws Exception {
        // The sticky battery intent with level 42 is the source of the battery_level asserted at
        // the end.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        AnalyticsManager.setup(app);
        SdkTestSupport.RecordingProvider provider = new SdkTestSupport.RecordingProvider();
        AnalyticsProvider.setDefaultAnalyticsProvider(provider);

        // Each event carries the state at the moment it was logged: active while the first
        // activity is started, background after it is paused and stopped.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        AnalyticsManager.logEvent("TEST_Foreground");
        first.pause().stop();
        AnalyticsManager.logEvent("TEST_Background");
        assertEquals("active", provider.last("TEST_Foreground").get("app_status"));
        assertEquals("background", provider.last("TEST_Background").get("app_status"));
        // No device status within the 3 s after the app started.
        assertNull(provider.last("ANALYTICS_Device_Status"));

        // Advancing the main looper 3 s passes the start delay. A newly started activity then
        // returns the app to the foreground, and the device status event is expected with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Robolectric.buildActivity(Activity.class).setup();
        Map<String, Object> status = provider.last("ANALYTICS_Device_Status");
        // battery_level comes back as the Integer 42, while voice_over_is_on is the String "0".
        assertEquals(42, status.get("battery_level"));
        // No spoken-feedback service is on.
        assertEquals("0", status.get("voice_over_is_on"));
        assertEquals("active", status.get("app_status"));
    }

    /**
     * Finds the first App Center log whose JSON contains the event name and returns its priority,
     * a space and the JSON, such as "2 {...}". It returns null when the file is absent, no row
     * matches, or the query throws (for example, before the table exists), so waitFor can retry.
     */
    private String storedLog(String eventName) {
        File file = app.getDatabasePath("com.microsoft.appcenter.persistence");
        if (!file.exists()) {
            return null;
        }
        // Opened read-only, with the cursor and the database closed in finally on every path.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // A LIKE match on the raw JSON text with % on both sides, so the pattern also matches
            // longer names that contain this one.
            Cursor cursor = db.rawQuery("SELECT priority, log FROM logs WHERE log LIKE ?", new String[]{"%" + eventName + "%"});
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) + " " + cursor.getString(1) : null;
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            db.close();
        }
    }
}
