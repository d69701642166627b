/*
 * Decodes format-preserving encrypted beacons with a key given as hex text or raw bytes. A
 * BeaconCache, created per decoder from a SHA-256 of the key, first splits incoming beacons into
 * ones already resolved from cache, ones recorded as failed, and ones still to decode. Beacons
 * still to decode are wrapped in FPEBeacon objects that decrypt lazily when their UID is read,
 * then stored back into the cache. Every listener callback is posted to the main looper, so
 * results arrive on the UI thread after decodeBeacons returns.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenmeria.starbeacon.beaconsdk.Beacon;
import com.zenmeria.starbeacon.beaconsdk.BeaconCache;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecodeResultListener;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecoder;
import com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving.internal.FPEBeacon;
import com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving.internal.FPEDecrypt;
import com.zenmeria.starbeacon.common.Base;
import com.zenmeria.starbeacon.corefoundation.utils.Hash;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FPEDecoder extends Base implements BeaconDecoder {
    /**
     * Holds 16 bytes when built from hex text; when built from a byte array, it holds that
     * caller's array itself, not a copy.
     */
    private byte[] decryptionKey;
    private BeaconCache beaconCache;
    private Context context;
    /**
     * Bound to the main looper, so every callback below runs on the UI thread whatever thread
     * calls decodeBeacons.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, Cache> cacheMap = new HashMap<>();

    /**
     * Either UID_TYPE_16BITS or UID_TYPE_24BITS; FPEDecrypt treats any other value as 16 bits.
     */
    private int uidType;

    public static final int UID_TYPE_16BITS = 0;
    public static final int UID_TYPE_24BITS = 1;

    public FPEDecoder(String key, Context context) {
        this(key, UID_TYPE_16BITS, context);
    }

    public FPEDecoder(String key, int uidType, Context context) {
        super(context);
        this.context = context;

        // The cache receives a hash of the key text rather than the key itself; if hashing throws,
        // the exception is swallowed and the initial value is used.
        String keyHash = "";
        try {
            keyHash = Hash.SHA256(key);
        } catch (Exception e) {}
        beaconCache = new BeaconCache(context, keyHash);

        // The native hex2bin fills this fixed 16-byte buffer from the hex key.
        byte[] decryptionKey = new byte[16];
        FPEDecrypt.hex2bin(key, decryptionKey);

        this.decryptionKey = decryptionKey;
        this.uidType = uidType;
    }

    public FPEDecoder(byte[] data, Context context) {
        this(data, context, UID_TYPE_16BITS);
    }

    public FPEDecoder(byte[] data, Context context, int uidType) {
        super(context);
        this.context = context;

        String keyHash = "";
        try {
            // The raw key bytes are turned into a String with the platform charset before hashing,
            // so the hash follows that conversion.
            keyHash = Hash.SHA256(new String(data));
        } catch (Exception e) {}
        beaconCache = new BeaconCache(context, keyHash);

        decryptionKey = data;
        this.uidType = uidType;
    }

    @Override
    public void decodeBeacons(final Collection<org.altbeacon.beacon.Beacon> beacons,
                              final BeaconDecodeResultListener listener) {
        // With no listener nothing is filtered, decoded or cached.
        if (listener != null) {
            final Collection<Beacon> results = new ArrayList<>();
            final Collection<org.altbeacon.beacon.Beacon> invalidBeacons = new ArrayList<>();
            final Collection<Beacon> cachedDecodeBeacons = new ArrayList<>();
            final Collection<org.altbeacon.beacon.Beacon> failedBeacons = new ArrayList<>();

            // Returns the beacons still needing decryption, and is given the two lists so the
            // cache can fill them with cached results and failed beacons.
            Collection<org.altbeacon.beacon.Beacon> serverDecodeBeacons = filterBeaconsForServerDecode(beacons, cachedDecodeBeacons, failedBeacons);

            // Nothing new and nothing cached means only failures remain, so onFailure is sent
            // instead of onSuccess.
            if (serverDecodeBeacons.size() == 0 && cachedDecodeBeacons.size() == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(failedBeacons);
                    }
                });
                return;
            }

            // All beacons were resolved from cache, so no FPEBeacon is built and the invalid
            // collection is null.
            if (serverDecodeBeacons.size() == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(cachedDecodeBeacons, null);
                    }
                });
                return;
            }

            // Each new beacon is cached right after it is wrapped; actual decryption waits until
            // getUID is called on it.
            for (org.altbeacon.beacon.Beacon b: serverDecodeBeacons) {
                if (isVaildBeacon(b)) {
                    FPEBeacon bb = new FPEBeacon(b, decryptionKey, uidType);
                    results.add(bb);
                    addValidBeaconIntoCache(bb);
                } else {
                    invalidBeacons.add(b);
                    addInvalidBeaconIntoCache(b);
                }
            }

            // Cached results are appended after the newly wrapped ones, so the listener gets both
            // in one list.
            results.addAll(cachedDecodeBeacons);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(results, invalidBeacons);
                }
            });
        }
    }

    private void addInvalidBeaconIntoCache(org.altbeacon.beacon.Beacon beacon) {
        if (beaconCache != null) {
            beaconCache.addInvalidBeaconIntoCache(beacon);
        }
    }

    private void addValidBeaconIntoCache(Beacon beacon) {
        if (beaconCache != null) {
            beaconCache.addValidBeaconIntoCache(beacon);
        }
    }

    /**
     * When the cache or the input is null, an empty list comes back, which with no cached entries
     * leads decodeBeacons into the onFailure branch.
     */
    private Collection<org.altbeacon.beacon.Beacon> filterBeaconsForServerDecode(
            Collection<org.altbeacon.beacon.Beacon> beacons,
            Collection<Beacon> cachedBeacons,
            Collection<org.altbeacon.beacon.Beacon> failedBeacons) {

        Collection<org.altbeacon.beacon.Beacon> result = new ArrayList<>();
        if (beaconCache != null && beacons != null) {
            result = beaconCache.filterBeaconsForServerDecode(beacons, cachedBeacons, failedBeacons);
        }

        return result;
    }


    @Override
    public boolean isVaildBeacon(org.altbeacon.beacon.Beacon beacon) {
        // completed FPE beacon vaild checking here, like majoy, namespace id should must in vaild range...
        return true;
    }

    private class Cache {
        FPEBeacon beacon;
        // encoded beacon is changed by date
        long timestamp;
    }

}
