package com.zenmeria.starbeacon.devicemonitorsdk;

import android.util.Pair;

import com.zenmeria.starbeacon.beaconsdk.Beacon;
import com.zenmeria.starbeacon.devicemonitorsdk.datamodel.Device;
import com.zenmeria.starbeacon.devicemonitorsdk.datamodel.DeviceProfile;

import java.util.ArrayList;
import java.util.Map;

public interface DeviceMonitorNotifier {
    /** called before request for monitor info */
    void onSessionStart();
    /** called after request for monitor info */
    void onSessionStop(Map<Long, DeviceProfile> reportedBeacons);

    /** called after monitor info is received */
    void onMonitorInfoReceived();

    /**
     * called if monitor info request weren't successful
     * @param responseCode response code from server
     */
    void onMonitorInfoError(int responseCode);

    /**
     * called when a beacon is detected. The developer should indicate the receipt of
     * the beacon in the UI
     * @param reportedBeacons ArrayList of Pair<Devices, Beacons>
     */
    void onBeaconReported(ArrayList<Pair<Device, Beacon> > reportedBeacons);

    /**
     * called whenever the device start to range beacons
     */
    void onMonitorStart();

    /**
     * called whenever the device stop to range beacons
     */
    void onMonitorStop();
}
