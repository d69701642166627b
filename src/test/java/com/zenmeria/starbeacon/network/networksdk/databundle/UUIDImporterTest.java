package com.zenmeria.starbeacon.network.networksdk.databundle;

import static com.zenmeria.starbeacon.SdkTestSupport.CONFIG_UUID;
import static com.zenmeria.starbeacon.SdkTestSupport.beacon;
import static com.zenmeria.starbeacon.SdkTestSupport.range;
import static com.zenmeria.starbeacon.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.zenmeria.fgs.TestBackend;
import com.zenmeria.starbeacon.SdkTestSupport;
import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;
import com.zenmeria.starbeacon.analyticssdk.providers.AnalyticsProvider;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.RemoteDecoder;
import com.zenmeria.starbeacon.network.databundle.DataBundle;
import com.zenmeria.starbeacon.network.networksdk.NetworkManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UUIDImporterTest {
    /**
     * The UUID that the test expects at identifier 2 of the server's list, written in lower case.
     */
    private static final String BUNDLE_UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.bluetoothOn(app);
    }

    @Test
    public void importRegistersTheConfiguredUuidsAndTheBundleRefreshedFromTheSdkServer() throws Exception {
        // First start: the UUID list is refreshed from the SDK's server and kept on disk.
        startAnalytics();
        final DataBundle bundle = DataBundle.getSharedDataBundle(app);
        bundle.setBaseUrl(server.getSdkUrl());
        bundle.refresh();
        // The refresh completes later; the checks below wait until the bundle's requesting flag
        // drops, or they would read the list before any response.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !bundle.requesting;
            }
        });
        assertEquals(2, bundle.getUUIDList().size());
        // Compared in lower case so that a difference in case between getUUIDString and the
        // constant does not fail the check.
        assertEquals(BUNDLE_UUID, bundle.getUUIDByIdentifier(2).getUUIDString().toLowerCase());

        // Next start, joined as MyApplication.onCreate joins them: the kept list and the raw
        // configuration's plain UUID are ranged; the list's UUIDs get the remote decoder.
        SdkTestSupport.resetSdk();
        startAnalytics();
        NetworkManager manager = NetworkManager.getSharedManager(app);
        UUIDImporter.importUUIDList(app);
        manager.getBeaconManager().setBeaconDecoder(null);
        manager.startProximityUpdate();

        org.altbeacon.beacon.BeaconManager altbeacon = manager.getBeaconManager().getAltbeaconManager();
        Set<String> ranged = new HashSet<>();
        // getId1 of each ranged region is its UUID. The values are collected in a set, so a UUID
        // ranged in more than one region counts once.
        for (Region region : altbeacon.getRangedRegions()) {
            ranged.add(region.getId1().toString());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(CONFIG_UUID, BUNDLE_UUID)), ranged);
        assertTrue(manager.getBeaconManager().getBeaconDecoder(UUID.fromString(BUNDLE_UUID)) instanceof RemoteDecoder);
        // The remote decoder has what it needs to take a scan (it cannot resolve it without sign-in).
        range(altbeacon, beacon(BUNDLE_UUID, 25533, 0, -60));
        // The first start's refresh ended without an error.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataBundle")) {
            // Any error-level log under the DataBundle tag fails the test, with that log's message
            // as the failure text.
            assertTrue(item.msg, item.type != Log.ERROR);
        }
    }

    private void startAnalytics() {
        AnalyticsManager.setup(app);
        // A fresh RecordingProvider for each start, so the two starts record separately.
        AnalyticsProvider.setDefaultAnalyticsProvider(new SdkTestSupport.RecordingProvider());
    }
}
