/*
 * Contract for turning raw AltBeacon scan results into SDK beacons and reporting the outcome
 * through a BeaconDecodeResultListener.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder;

import java.util.Collection;

public interface BeaconDecoder {

    void decodeBeacons(Collection<org.altbeacon.beacon.Beacon> beacons,
                       BeaconDecodeResultListener listener);

    boolean isVaildBeacon(org.altbeacon.beacon.Beacon beacon);
}
