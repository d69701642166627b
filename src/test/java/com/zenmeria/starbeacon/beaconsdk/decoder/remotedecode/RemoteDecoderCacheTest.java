/*
 * Robolectric test of the remote decoder's cache of resolved beacons. Two entries are stored, then
 * the cache singleton is dropped so the next instance is read back from its file. A RemoteDecoder
 * decodes a cached beacon without the server. toServer then counts which scanned beacons the cache
 * would still send to the server, first for the entry stored with lifetime -1, and then as entries
 * are added after the size limit is lowered through reflection.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode;

import static com.zenmeria.starbeacon.SdkTestSupport.beacon;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenmeria.starbeacon.SdkTestSupport;
import com.zenmeria.starbeacon.beaconsdk.Beacon;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecodeResultListener;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal.BeaconCache;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal.RemoteBeacon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteDecoderCacheTest {
    /**
     * One UUID for every beacon here; entries differ only by major and minor.
     */
    private static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void resolvedBeaconsAreKeptOnDiskAndReusedUntilExpiryOrEviction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BeaconCache cache = BeaconCache.getInstance(app);
        // Stored with the default lifetime, and still expected to be valid when read back.
        cache.addValidBeaconIntoCache(new RemoteBeacon(beacon(UUID, 1, 2, -60), 4242L));
        // Stored with lifetime -1; the check below expects this entry to count as expired.
        cache.addValidBeaconIntoCache(new RemoteBeacon(beacon(UUID, 3, 4, -60), 4343L), -1);

        // Next start: the cache is read back from its file, and the remote decoder answers a
        // resolved beacon from it with the new scan's RSSI, without asking the server.
        SdkTestSupport.setStatic(BeaconCache.class.getName(), "instance", null);
        // With the singleton cleared, the decoder's cache lookup goes through a new instance
        // loaded from the file.
        RemoteDecoder decoder = new RemoteDecoder(new AzureADManager(app));
        decoder.setContext(app);
        final List<Beacon> decoded = new ArrayList<>();
        // The scan reports beacon 1/2 at RSSI -70, while it was cached at -60. The expected result
        // keeps UID 4242 and takes the new -70.
        decoder.decodeBeacons(Collections.singletonList(beacon(UUID, 1, 2, -70)), new BeaconDecodeResultListener() {
            @Override
            public void onSuccess(Collection<Beacon> validBeacons, Collection<org.altbeacon.beacon.Beacon> invalidBeacons) {
                decoded.addAll(validBeacons);
            }

            @Override
            public void onFailure(Collection<org.altbeacon.beacon.Beacon> invalidBeacons) {
            }
        });
        // Idling lets any callback posted to the main looper run before decoded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, decoded.size());
        assertEquals(4242L, decoded.get(0).getUID());
        assertEquals(-70, decoded.get(0).getRssi());

        // An expired entry sends its beacon to the server again.
        cache = BeaconCache.getInstance(app);
        // A result of 1 means beacon 3/4 is no longer answered from the cache.
        assertEquals(1, toServer(cache, beacon(UUID, 3, 4, -70)));

        // Past its limit (1000, lowered here) the cache drops its oldest entry.
        Field limit = BeaconCache.class.getDeclaredField("maxCacheSize");
        limit.setAccessible(true);
        // Limit 1: after the first add beyond it, beacon 1/2 is still answered from the cache;
        // after the second, it goes to the server again.
        limit.setInt(cache, 1);
        cache.addValidBeaconIntoCache(new RemoteBeacon(beacon(UUID, 5, 6, -60), 5555L));
        assertEquals(0, toServer(cache, beacon(UUID, 1, 2, -70)));
        cache.addValidBeaconIntoCache(new RemoteBeacon(beacon(UUID, 7, 8, -60), 7777L));
        assertEquals(1, toServer(cache, beacon(UUID, 1, 2, -70)));
    }

    /**
     * Passes one scanned beacon, with new lists for cached results and for the rest, and returns
     * the size of the list bound for the server: 0 for a beacon answered from the cache, 1 here
     * otherwise.
     */
    private static int toServer(BeaconCache cache, org.altbeacon.beacon.Beacon scanned) {
        return cache.filterBeaconsForServerDecode(Collections.singletonList(scanned), new ArrayList<Beacon>(),
                new ArrayList<org.altbeacon.beacon.Beacon>()).size();
    }
}
