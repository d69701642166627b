/*
 * SDK beacon whose UID is decrypted from its major and minor values with a key and a UID width.
 * The decrypted value is computed on the first getUID call and reused afterwards.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving.internal;

import com.zenmeria.starbeacon.beaconsdk.Beacon;
import com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving.FPEDecoder;

public class FPEBeacon extends Beacon {
    private byte[] decrytionKey;

    private boolean decoded;
    private long decodedUID;

    private int uidType;

    public FPEBeacon(org.altbeacon.beacon.Beacon beaconData) {
        super(beaconData);
    }

    public FPEBeacon(org.altbeacon.beacon.Beacon beaconData, byte[] decrytionKey) {
        super(beaconData);
        this.decrytionKey = decrytionKey;

        // This constructor always uses the 16-bit UID width.
        this.uidType = FPEDecoder.UID_TYPE_16BITS;
    }

    public FPEBeacon(org.altbeacon.beacon.Beacon beaconData, byte[] decrytionKey, int uidType) {
        super(beaconData);
        this.decrytionKey = decrytionKey;

        this.uidType = uidType;
    }


    @Override
    public long getUID() {
        // The timestamp is taken only on the first call, so a beacon kept past midnight still
        // reports the UID decoded for the earlier day.
        if (!decoded) {
            long timestamp = System.currentTimeMillis() / 1000;
            decodedUID = FPEDecrypt.decrypt(decrytionKey, getMajor(), getMinor(), timestamp, uidType);
            decoded = true;
        }

        return decodedUID;
    }
}
