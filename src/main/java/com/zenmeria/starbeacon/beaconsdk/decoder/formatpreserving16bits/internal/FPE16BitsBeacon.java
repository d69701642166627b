/*
 * Beacon wrapper that decrypts its UID from major and minor with a 16-bit format-preserving key.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving16bits.internal;

import com.zenmeria.starbeacon.beaconsdk.Beacon;

public class FPE16BitsBeacon extends Beacon{
    private byte[] decrytionKey;

    public FPE16BitsBeacon(org.altbeacon.beacon.Beacon beaconData) {
        super(beaconData);
    }

    public FPE16BitsBeacon(org.altbeacon.beacon.Beacon beaconData, byte[] decrytionKey) {
        super(beaconData);
        this.decrytionKey = decrytionKey;
    }

    @Override
    public long getUID() {
        // Decrypts again on every call using the current time, so the result can change across a
        // day boundary.
        long timestamp = System.currentTimeMillis()/1000;
        return FPE16BitsDecrypt.decrypt(decrytionKey, getMajor(), getMinor(), timestamp);
    }
}
