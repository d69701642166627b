/*
 * Extends the SDK beacon with a numeric UID from server decoding and a timestamp set at
 * construction. BeaconCache stores these as decoded results and swaps in each newer scan reading
 * through updateInternalBeacon.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal;

import com.zenmeria.starbeacon.beaconsdk.Beacon;

public class RemoteBeacon extends Beacon {

    private long uid = 0;
    private long lastUpdateTimestamp = 0;

    public RemoteBeacon(org.altbeacon.beacon.Beacon beacon, long uid) {
        super(beacon);
        this.uid = uid;
        lastUpdateTimestamp = System.currentTimeMillis();
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    @Override
    public long getUID() {
        return uid;
    }

    public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public void setUID(long uid) {
        this.uid = uid;
    }

    public void updateInternalBeacon(org.altbeacon.beacon.Beacon internalBeacon) {
        // Replaces only the wrapped scan beacon; uid and lastUpdateTimestamp keep their values.
        this.internalBeacon = internalBeacon;
    }
}
