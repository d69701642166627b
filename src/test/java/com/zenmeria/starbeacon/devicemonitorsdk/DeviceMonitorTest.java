/*
 * Robolectric tests of the device monitor, crowdsourcing and the SDK's beacon manager against the
 * test backend. setUp resets the SDK singletons, turns Bluetooth on, and routes analytics into the
 * RecordingProvider held in a field, which the crowdsourcing checks read. Beacons reach the SDK
 * only through SdkTestSupport.range, which calls AltBeacon's range notifiers directly.
 * scansUntilReported repeats that until a crowdsourcing report is logged. bluetoothReceivers
 * counts receivers for Bluetooth state changes, to check that a manager unregisters what it
 * registered.
 */
package com.zenmeria.starbeacon.devicemonitorsdk;

import static com.zenmeria.starbeacon.SdkTestSupport.CONFIG_UUID;
import static com.zenmeria.starbeacon.SdkTestSupport.beacon;
import static com.zenmeria.starbeacon.SdkTestSupport.range;
import static com.zenmeria.starbeacon.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.zenmeria.fgs.TestBackend;
import com.zenmeria.starbeacon.SdkTestSupport;
import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;
import com.zenmeria.starbeacon.analyticssdk.providers.AnalyticsProvider;
import com.zenmeria.starbeacon.beaconsdk.Beacon;
import com.zenmeria.starbeacon.beaconsdk.BeaconManager;
import com.zenmeria.starbeacon.devicemonitorsdk.datamodel.Device;
import com.zenmeria.starbeacon.devicemonitorsdk.datamodel.DeviceProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.altbeacon.beacon.Identifier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceMonitorTest {
    private BackendServer server;
    private Application app;
    /**
     * JUnit builds a new test instance per method, so each test has its own recorder; setUp
     * installs it as the default provider.
     */
    private SdkTestSupport.RecordingProvider analytics = new SdkTestSupport.RecordingProvider();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.bluetoothOn(app);
        AnalyticsManager.setup(app);
        AnalyticsProvider.setDefaultAnalyticsProvider(analytics);
    }

    @Test
    public void sessionFetchesDevicesAndUuidsAndReportsEachRangedDeviceOnce() throws Exception {
        final List<String> notes = Collections.synchronizedList(new ArrayList<String>());
        DeviceMonitor monitor = DeviceMonitor.getSharedInstance(app);
        // baseUrl and notifier are set on the shared instance before the session starts, so
        // requests go to the test backend and every callback is recorded.
        monitor.baseUrl = server.getSdkUrl();
        // Each callback appends one note. The final assertion compares the whole sequence, so both
        // the order and the number of callbacks matter.
        monitor.notifier = new DeviceMonitorNotifier() {
            @Override
            public void onSessionStart() {
                notes.add("session start");
            }

            @Override
            public void onSessionStop(Map<Long, DeviceProfile> reportedBeacons) {
                notes.add("session stop " + reportedBeacons.keySet());
            }

            @Override
            public void onMonitorInfoReceived() {
                notes.add("info");
            }

            @Override
            public void onMonitorInfoError(int responseCode) {
                notes.add("error " + responseCode);
            }

            @Override
            public void onBeaconReported(ArrayList<Pair<Device, Beacon>> reportedBeacons) {
                for (Pair<Device, Beacon> pair : reportedBeacons) {
                    // One note per reported device, made of its serial number and the beacon UID.
                    notes.add("reported " + pair.first.getSerialNumber() + " " + pair.second.getUID());
                }
            }

            @Override
            public void onMonitorStart() {
                notes.add("monitor start");
            }

            @Override
            public void onMonitorStop() {
                notes.add("monitor stop");
            }
        };

        // The expected order is session start, info, then monitor start, so waiting for monitor
        // start means the device and UUID lists have arrived.
        monitor.startSessionWithSiteId("fgs", 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notes.contains("monitor start");
            }
        });
        // The backend is expected to serve two devices and two UUIDs.
        assertEquals(2, monitor.getDeviceList().size());
        assertEquals(2, monitor.getUuidList().size());

        // UID 25533 is the first seed device's primary UID; 999 is no device.
        org.altbeacon.beacon.BeaconManager altbeacon = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(app);
        // First scan: 25533 yields one report, while 999 matches no device and yields none.
        range(altbeacon, beacon(CONFIG_UUID, 25533, 0, -60), beacon(CONFIG_UUID, 999, 0, -70));
        // A second sighting of 25533 at -62 must add no note, because each device is reported once
        // per session.
        range(altbeacon, beacon(CONFIG_UUID, 25533, 0, -62));
        monitor.stopSession();
        // stopSession yields monitor stop, then session stop carrying the set of reported UIDs,
        // [25533].
        assertEquals(java.util.Arrays.asList("session start", "info", "monitor start", "reported SB-0001 25533",
                "monitor stop", "session stop [25533]"), notes);
    }

    @Test
    public void crowdsourcingReportsRangedBeaconsEveryConfiguredNumberOfScans() throws Exception {
        // The config URL is set before the default instance is obtained, so that instance fetches
        // its config from the test backend.
        Crowdsourcing.setCrowdsourcingConfigURL(server.getSdkUrl() + "crowdsourcing/config");
        Crowdsourcing crowdsourcing = Crowdsourcing.getDefaultCrowdsourcing(app);
        BeaconManager beaconManager = new BeaconManager(app);
        crowdsourcing.attachToBeaconManager(beaconManager);
        beaconManager.startUpdate(Collections.singletonList(Identifier.parse(CONFIG_UUID)));

        // Not every scan is reported (the stand-in asks for every 5th or 10th), and the count restarts.
        assertTrue(scansUntilReported(beaconManager) > 1);
        assertEquals(0, app.getSharedPreferences("starbeacon_configuration_crowdsourcing_preference", 0)
                .getInt("SBNCrowdsourcingCounterKey", -1));
        Map<String, Object> report = analytics.last("DEVICE_MONITOR_Report_Beacon");
        // The report carries the UUID string and the major as the Long beacon_id 25533.
        assertEquals(CONFIG_UUID, report.get("uuid"));
        assertEquals(25533L, report.get("beacon_id"));
    }

    @Test
    public void crowdsourcingFetchesItsConfigAgainAfterNoUrlAndAfterAnErrorPage() throws Exception {
        // The raw configuration names no config URL, and none is set yet.
        Crowdsourcing.setCrowdsourcingConfigURL(null);
        Crowdsourcing crowdsourcing = new Crowdsourcing("starbeacon_configuration", app);
        // didRangeBeacons(null) runs while the URL points at the error page. The working URL is
        // only set afterwards.
        Crowdsourcing.setCrowdsourcingConfigURL(server.getSdkUrl() + "crowdsourcing/none");
        crowdsourcing.didRangeBeacons(null);
        Crowdsourcing.setCrowdsourcingConfigURL(server.getSdkUrl() + "crowdsourcing/config");
        BeaconManager beaconManager = new BeaconManager(app);
        crowdsourcing.attachToBeaconManager(beaconManager);
        beaconManager.startUpdate(Collections.singletonList(Identifier.parse(CONFIG_UUID)));
        // A report arriving shows the config was fetched again after both the missing URL and the
        // error page. scansUntilReported fails the test if 99 scans bring no report.
        scansUntilReported(beaconManager);
    }

    @Test
    public void beaconManagerReleasesItsBluetoothReceiverWhenBluetoothIsOff() throws Exception {
        List<Identifier> uuids = Collections.singletonList(Identifier.parse(CONFIG_UUID));
        BeaconManager beaconManager = new BeaconManager(app);
        Crowdsourcing.getDefaultCrowdsourcing(app).attachToBeaconManager(beaconManager);
        // Receivers for ACTION_STATE_CHANGED that exist before the update starts form the
        // baseline.
        int before = bluetoothReceivers();
        // Bluetooth goes off while updating, then the update stops.
        beaconManager.startUpdate(uuids);
        // The shadow adapter is switched off, the state-change broadcast is sent explicitly, and
        // the looper is idled so the manager's receiver handles it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Once stopped, the count must be back at the baseline.
        beaconManager.stopUpdate();
        assertEquals(before, bluetoothReceivers());
        // A start with Bluetooth off fails and keeps nothing registered.
        assertFalse(beaconManager.startUpdate(uuids));
        assertEquals(before, bluetoothReceivers());
    }

    /**
     * Ranges one 25533 beacon per loop until a DEVICE_MONITOR_Report_Beacon event is recorded, and
     * returns the number of scans. The assert fails on the 100th, so at most 99 scans run. The 20
     * ms pause gives work on other threads time to log the event.
     */
    private int scansUntilReported(BeaconManager beaconManager) throws Exception {
        int scans = 0;
        while (analytics.last("DEVICE_MONITOR_Report_Beacon") == null) {
            assertTrue(++scans < 100);
            range(beaconManager.getAltbeaconManager(), beacon(CONFIG_UUID, 25533, 0, -60));
            Thread.sleep(20);
        }
        return scans;
    }

    /**
     * Counts receivers registered on the application whose filter includes ACTION_STATE_CHANGED,
     * whoever registered them.
     */
    private int bluetoothReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                count++;
            }
        }
        return count;
    }
}
