/*
 * Wraps an AltBeacon so that its UID is decrypted from its major and minor values instead of being
 * read directly.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving24bits.internal;

import com.zenmeria.starbeacon.beaconsdk.Beacon;

public class FPE24BitsBeacon extends Beacon {

    private byte[] decrytionKey;

    public FPE24BitsBeacon(org.altbeacon.beacon.Beacon altBeacon) {
        super(altBeacon);
    }

    public FPE24BitsBeacon(org.altbeacon.beacon.Beacon altBeacon, byte[] decrytionKey) {
        super(altBeacon);
        this.decrytionKey = decrytionKey;
    }

    @Override
    public long getUID() {
        // The UID is recomputed on each call from the current Unix time in seconds, so the result
        // depends on the day of the call. The one-argument constructor leaves the key null.
        long currentTimeStamp = System.currentTimeMillis() / 1000;

        return FPE24BitsDecrypt.decrypt(decrytionKey,
                getMajor(),
                getMinor(),
                currentTimeStamp);
    }
}
