/*
 * Callback for one decode pass: onSuccess gets decoded SDK beacons plus rejected raw beacons
 * (which callers may pass as null), and onFailure gets only the raw beacons that were not decoded.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder;

import java.util.Collection;

import com.zenmeria.starbeacon.beaconsdk.Beacon;

public interface BeaconDecodeResultListener {
    void onSuccess(Collection<Beacon> validBeacons, Collection<org.altbeacon.beacon.Beacon> invalidBeacons);
    void onFailure(Collection<org.altbeacon.beacon.Beacon> invalidBeacons);

}
