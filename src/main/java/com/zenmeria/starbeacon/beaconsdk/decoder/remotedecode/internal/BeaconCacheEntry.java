/*
 * Holds one cache record: a scanned beacon used as the lookup key, an optional decoded SDK beacon,
 * and an absolute expiry time in epoch milliseconds. Instances are Java-serialized as part of
 * BeaconCache's persisted list.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal;

import java.io.Serializable;

import org.altbeacon.beacon.Beacon;

public class BeaconCacheEntry implements Serializable {
    private Beacon beacon = null;
    private long createdTimestamp = 0;
    private long expiryTimestamp = 0;

    private com.zenmeria.starbeacon.beaconsdk.Beacon decodedBeacon = null;

    public BeaconCacheEntry(Beacon beacon, com.zenmeria.starbeacon.beaconsdk.Beacon decodedBeacon) {
        // The default expiry is one hour, 3,600,000 ms after now.
        this(beacon, decodedBeacon, System.currentTimeMillis() + 3600000);
    }

    public BeaconCacheEntry(Beacon beacon, com.zenmeria.starbeacon.beaconsdk.Beacon decodedBeacon, long expiryTime) {
        this.beacon = beacon;
        this.decodedBeacon = decodedBeacon;
        this.createdTimestamp = System.currentTimeMillis();
        this.expiryTimestamp = expiryTime;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public com.zenmeria.starbeacon.beaconsdk.Beacon getDecodedBeacon() {
        return decodedBeacon;
    }

    public boolean isExpired() {
        // Because the test is >=, an entry counts as expired from its exact expiry millisecond on.
        return (System.currentTimeMillis() >= expiryTimestamp);
    }
}
