/*
 * Tests call resetSdk in setUp before any SDK class is used. Most then turn Bluetooth on and
 * install a RecordingProvider as the default analytics provider. Beacons built with beacon are
 * pushed through range, which first waits, using waitFor, until the SDK has registered a range
 * notifier with AltBeacon. waitFor is also the general polling loop, checking a condition between
 * runs of the main looper's due tasks.
 */
package com.zenmeria.starbeacon;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenmeria.starbeacon.analyticssdk.providers.AnalyticsProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Test support for the SDK: fresh singletons per test (the SDK keeps them in statics, which
 * outlive a Robolectric test), a Bluetooth device that is on, beacons handed to the range
 * notifiers, and a provider that records what analytics sends.
 */
public final class SdkTestSupport {
    /** The plain UUID of res/raw/starbeacon_configuration.json (the stand-in's guide beacons). */
    public static final String CONFIG_UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    private SdkTestSupport() {
    }

    /**
     * Nulling each instance field makes the next shared-instance call build a new object. The
     * flags return to a fixed start: deviceProfileChecked and launchLogged false,
     * lastStatusReportTime -1 and isForeground true. A name that no longer matches a field makes
     * getDeclaredField throw, so every test fails at setUp.
     */
    public static void resetSdk() throws Exception {
        setStatic("com.zenmeria.starbeacon.analyticssdk.AnalyticsManager", "instance", null);
        setStatic("com.zenmeria.starbeacon.analyticssdk.AnalyticsManager", "lifecycleHandler", null);
        setStatic("com.zenmeria.starbeacon.analyticssdk.AnalyticsManager", "deviceProfileChecked", false);
        setStatic("com.zenmeria.starbeacon.analyticssdk.AnalyticsManager", "lastStatusReportTime", -1L);
        setStatic("com.zenmeria.starbeacon.analyticssdk.AnalyticsManager", "isForeground", true);
        setStatic("com.zenmeria.starbeacon.analyticssdk.providers.AnalyticsProvider", "defaultProvider", null);
        setStatic("com.zenmeria.starbeacon.network.networksdk.NetworkManager", "sharedManager", null);
        setStatic("com.zenmeria.starbeacon.network.databundle.DataBundle", "sharedInstance", null);
        setStatic("com.zenmeria.starbeacon.beaconsdk.BeaconManager", "launchLogged", false);
        setStatic("com.zenmeria.starbeacon.devicemonitorsdk.DeviceMonitor", "sharedInstance", null);
        setStatic("com.zenmeria.starbeacon.devicemonitorsdk.Crowdsourcing", "instance", null);
        setStatic("com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal.BeaconCache", "instance", null);
        // AltBeacon's own singleton is cleared too, so a test's getInstanceForApplication gets a
        // manager without notifiers or regions left from earlier tests.
        setStatic("org.altbeacon.beacon.BeaconManager", "sInstance", null);
    }

    /**
     * Works only on static fields, because set(null, value) passes no instance. setAccessible
     * allows private fields, and a primitive field is unboxed from the wrapper passed in.
     */
    public static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void bluetoothOn(Context context) {
        // The shadow package manager reports BLE support and the default adapter reports STATE_ON.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
    }

    /**
     * Major and minor become decimal identifier strings; for example, major 25533 gives id2 25533.
     * Tx power is fixed at -59 for every beacon built here.
     */
    public static Beacon beacon(String uuid, int major, int minor, int rssi) {
        return new Beacon.Builder().setId1(uuid).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
                .setRssi(rssi).setTxPower(-59).build();
    }

    /**
     * Stands in for the Bluetooth device: each ranged region gets its beacons through every range
     * notifier registered with AltBeacon, once the SDK's BeaconManager has registered one.
     */
    public static void range(final org.altbeacon.beacon.BeaconManager altbeacon, Beacon... beacons) throws Exception {
        // Delivering before a notifier is registered would reach nobody, so this waits until the
        // list is non-empty.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !altbeacon.getRangingNotifiers().isEmpty();
            }
        });
        // Each ranged region gets only the beacons it matches, possibly none, and every notifier
        // receives each region's call. For example, with beacons for UUIDs A and B and one region
        // for A, each notifier gets one call carrying only the A beacon.
        for (Region region : altbeacon.getRangedRegions()) {
            List<Beacon> inRegion = new ArrayList<>();
            for (Beacon beacon : beacons) {
                if (region.matchesBeacon(beacon)) {
                    inRegion.add(beacon);
                }
            }
            for (RangeNotifier notifier : altbeacon.getRangingNotifiers()) {
                notifier.didRangeBeaconsInRegion(inRegion, region);
            }
        }
    }

    /** Waits up to 10 s, running the main looper's due tasks meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 000 ms of wall-clock time. The condition is checked before any idle,
        // so one that is already true returns without running the looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // idle runs only tasks already due on the main looper and does not move its clock. The
            // 20 ms sleep gives other threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Records every event the analytics layer hands to it. */
    public static class RecordingProvider extends AnalyticsProvider {
        /**
         * The lists are synchronized so events logged off the test thread can be recorded. names
         * and params grow together, so an index in names finds that event's parameters in params.
         */
        public final List<String> names = Collections.synchronizedList(new ArrayList<String>());
        public final List<Map<String, Object>> params = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

        @Override
        public void logEvent(String eventName, Map<String, Object> eventParams, int flags) {
            names.add(eventName);
            params.add(eventParams);
        }

        /**
         * Returns the parameters of the latest event with this name, or null if none was logged.
         * For example, after A, B, A it returns the second A's map.
         */
        public Map<String, Object> last(String eventName) {
            int i = names.lastIndexOf(eventName);
            return i < 0 ? null : params.get(i);
        }
    }
}
