/*
 * Callbacks a BeaconManager client implements for Bluetooth state, errors and decoded beacons.
 */
package com.zenmeria.starbeacon.beaconsdk;

import java.util.Collection;

public interface BeaconManagerNotifier {

	void didChangeBluetoothPoweredState(boolean powerOn);
    void didError(BeaconManagerError error);
    void didRangeBeacons(Collection<Beacon> beaconList);

}
