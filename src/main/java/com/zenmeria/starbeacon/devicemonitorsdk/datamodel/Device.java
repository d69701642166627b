/*
 * Gson-mapped device record holding a floor, a name, x/y position, a serial number and two
 * uid/UUID-id pairs. getDeviceProfiles turns those pairs into a two-slot DeviceProfile array: slot
 * 0 comes from the wayfinding UUID id and slot 1 from the zonal-push UUID id. The class is
 * Serializable, so DeviceProfile must be too.
 */
package com.zenmeria.starbeacon.devicemonitorsdk.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Device implements Serializable {
    @SerializedName("floor_name")
    private String floorName;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("x")
    private float x;
    @SerializedName("y")
    private float y;
    @SerializedName("serial_no")
    private String serialNumber;
    @SerializedName("primary_UID")
    private int primary_uid;
    @SerializedName("secondary_UID")
    private int secondary_uid;


    /**
     * A value of 0 in either UUID-id field means that profile is absent; getDeviceProfiles then
     * fills its slot with a (0, 0) profile.
     */
    @SerializedName("ble_way_finding_uuid_id")
    private long ble_way_finding_uuid_id;
    @SerializedName("ble_zonal_push_uuid_id")
    private long ble_zonal_push_uuid_id;

    /**
     * No SerializedName, so Gson reads it under its field name. When the JSON lacks that key, it
     * stays null and getDeviceProfiles derives it.
     */
    private DeviceProfile[] deviceProfiles;


    public String getFloorName() {
        return floorName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
    public String getSerialNumber() {
        return serialNumber;
    }

    public Device() {

    }

    public Device(long id, String floorName, String deviceName, float x, float y, float z, long uuidId, String serialNumber, int bulkCode, long ble_way_finding_uuid_id, long ble_zonal_push_uuid_id, int primary_uid, int secondary_uid, DeviceProfile[] deviceProfiles) {

        this.floorName = floorName;
        this.deviceName = deviceName;
        this.x = x;
        this.y = y;
        this.serialNumber = serialNumber;
        this.ble_way_finding_uuid_id = ble_way_finding_uuid_id;
        this.ble_zonal_push_uuid_id = ble_zonal_push_uuid_id;
        this.primary_uid = primary_uid;
        this.secondary_uid = secondary_uid;
        this.deviceProfiles = deviceProfiles;
    }
    /**
     * Overwrites the scalar fields from another instance so that existing references to this
     * object see the new values.
     */
    public void copy(Device device) {
        this.floorName = device.floorName;
        this.deviceName = device.deviceName;
        this.x = device.x;
        this.y = device.y;
        this.serialNumber = device.serialNumber;
        this.ble_way_finding_uuid_id = device.ble_way_finding_uuid_id;
        this.ble_zonal_push_uuid_id = device.ble_zonal_push_uuid_id;
        this.primary_uid = device.primary_uid;
        this.secondary_uid = device.secondary_uid;
    }


    /**
     * Builds the array only on the first call and keeps it in the field, so later calls return the
     * same array. The zonal slot uses primary_uid when there is no wayfinding id, so the first
     * present profile always takes the primary uid. Example: primary 10, secondary 20, wayfinding
     * 0, zonal 5 gives [(0,0), (10,5)]; wayfinding 3, zonal 5 gives [(10,3), (20,5)].
     */
    public DeviceProfile[] getDeviceProfiles() {

        if(deviceProfiles == null) {
            deviceProfiles = new DeviceProfile[2];
            if (ble_way_finding_uuid_id == 0) {
                deviceProfiles[0] = new DeviceProfile(0, 0);
            } else {
                deviceProfiles[0] = new DeviceProfile(primary_uid, ble_way_finding_uuid_id);
            }


            if (ble_zonal_push_uuid_id == 0) {
                deviceProfiles[1] = new DeviceProfile(0, 0);
            } else {
                deviceProfiles[1] = new DeviceProfile((ble_way_finding_uuid_id == 0) ? primary_uid : secondary_uid, ble_zonal_push_uuid_id);
            }

        }
        return deviceProfiles;
    }
}
