/*
 * Drives the beacon SDK's NetworkManager under Robolectric and checks, through a recording
 * callback, when signals enter and leave and what analytics records. Each test joins the SDK in
 * start and feeds scans straight into the AltBeacon manager with SdkTestSupport.range. It then
 * moves the main looper's clock with idle, since no region event appears before the clock
 * advances. The assertions read the events list and the signals map that the callback fills.
 */
package com.zenmeria.starbeacon.network.networksdk;

import static com.zenmeria.starbeacon.SdkTestSupport.CONFIG_UUID;
import static com.zenmeria.starbeacon.SdkTestSupport.beacon;
import static com.zenmeria.starbeacon.SdkTestSupport.range;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenmeria.starbeacon.SdkTestSupport;
import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;
import com.zenmeria.starbeacon.analyticssdk.providers.AnalyticsProvider;
import com.zenmeria.starbeacon.network.networksdk.databundle.UUIDImporter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkManagerTest {
    /**
     * Enter and exit events in the order the callback received them, as "enter <UID>" or "exit
     * <UID>"; the other callbacks add nothing here.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The signal of each entered UID, kept from its enter callback only. The later RSSI-average
     * check reads this entry, so it passes only if this same object also takes the scans made
     * after the enter.
     */
    private final Map<Long, NetworkSignal> signals = new HashMap<>();
    private final SdkTestSupport.RecordingProvider analytics = new SdkTestSupport.RecordingProvider();

    private final NetworkCallback callback = new NetworkCallback() {
        @Override
        public void onNetworkEnterRegion(NetworkSignal signal) {
            events.add("enter " + signal.getUID());
            signals.put(signal.getUID(), signal);
        }

        @Override
        public void onNetworkExitRegion(NetworkSignal signal) {
            events.add("exit " + signal.getUID());
        }

        @Override
        public void onNetworkRangeUpdate(NetworkSignal signal) {
        }

        @Override
        public void onNetworkProximityMoveToRegion(NetworkSignal signal) {
        }

        @Override
        public void onEnterNetworkProximityCoverage(NetworkSignal signal) {
        }

        @Override
        public void onExitNetworkProximityCoverage(NetworkSignal signal) {
        }

        @Override
        public void onNetworkError(int errorCode) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // Runs before each test because start reaches the manager through getSharedManager, so one
        // test's start must not see another's.
        SdkTestSupport.resetSdk();
    }

    @Test
    public void rangedBeaconsEnterOnTheNextTickAndExitAfterTheSignalTimeout() throws Exception {
        // 12000 is the signal timeout in milliseconds, the 12 s that the later exit checks count
        // on.
        org.altbeacon.beacon.BeaconManager altbeacon = start(12000);

        // Two scans within one tick: the same beacon twice, and a second beacon.
        range(altbeacon, beacon(CONFIG_UUID, 1, 2, -60), beacon(CONFIG_UUID, 3, 4, -80));
        range(altbeacon, beacon(CONFIG_UUID, 1, 2, -70));
        // No event yet: the scans are only taken in, and the enters come from the tick that the
        // next idle runs.
        assertEquals(0, events.size());
        idle(1);
        // UID = major | minor << 16, each beacon once.
        assertEquals(Arrays.asList("enter 131073", "enter 262147"), sorted(events));

        idle(5);
        // Clock at 6 s: only the first beacon is scanned again; the second was last seen at 0 s.
        range(altbeacon, beacon(CONFIG_UUID, 1, 2, -65));
        // Clock at 13 s, past the second beacon's 12 s timeout counted from 0 s, but not the
        // first's, which now runs to 18 s.
        idle(7);
        // 12 s after its last scan the second beacon leaves; the first was seen again.
        assertEquals("exit 262147", events.get(events.size() - 1));
        // Two enters and one exit: the first beacon's second scan in the opening tick gave no
        // second enter.
        assertEquals(3, events.size());
        // -62.5 is the mean of -60 (first scan) and -65 (scan at 6 s); the mean of all three
        // readings would be -65.
        assertEquals(-62.5, signals.get(131073L).getRSSIAverage(), 0.001);
        // Clock at 19 s, past 6 s + 12 s, so the first beacon leaves as well.
        idle(6);
        assertEquals("exit 131073", events.get(events.size() - 1));
    }

    @Test
    public void highMinorKeepsAPositiveUidDistancesKeepPointsAndNoTimeoutNeverExpires() throws Exception {
        // The default locale is JVM-wide, so it is saved here and restored in finally for the
        // tests that follow.
        Locale locale = Locale.getDefault();
        // German formatting writes decimals with a comma, so any locale-dependent number
        // formatting in the distances would show up in the check below.
        Locale.setDefault(Locale.GERMANY);
        try {
            // A timeout of 0, which this test expects to mean that a signal never expires.
            org.altbeacon.beacon.BeaconManager altbeacon = start(0);
            // Minor 40000: 40000 << 16 = 2621440000 exceeds Integer.MAX_VALUE, so a UID built in
            // 32-bit int arithmetic would turn negative.
            range(altbeacon, beacon(CONFIG_UUID, 1, 40000, -60));
            idle(1);
            range(altbeacon, beacon(CONFIG_UUID, 1, 40000, -62));
            // 21 s in all without an exit event.
            idle(20);
            // UID = 1 | 40000 << 16; with a timeout of 0 the signal stays after its second scan.
            assertEquals(Arrays.asList("enter 2621440001"), events);
            String distances = (String) analytics.last("PROXIMITY_Significant_Move").get("distances");
            // The distances text is also the failure message, so a failing run shows what was
            // recorded.
            assertFalse(distances, distances.contains(","));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Joined as MyApplication.onCreate joins them, with the given signal timeout. */
    private org.altbeacon.beacon.BeaconManager start(int timeout) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.bluetoothOn(app);
        AnalyticsManager.setup(app);
        AnalyticsProvider.setDefaultAnalyticsProvider(analytics);
        NetworkManager manager = NetworkManager.getSharedManager(app);
        UUIDImporter.importUUIDList(app);
        manager.setCallback(callback);
        manager.setTimeout(timeout);
        manager.getBeaconManager().setBeaconDecoder(null);
        manager.startProximityUpdate();
        // The underlying AltBeacon manager is returned so that the tests can feed it scans with
        // range.
        return manager.getBeaconManager().getAltbeaconManager();
    }

    private static void idle(int seconds) {
        // Moves the paused main looper's clock forward and runs every task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, so events keeps the callback order that the later checks on its last entry
        // depend on.
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }
}
