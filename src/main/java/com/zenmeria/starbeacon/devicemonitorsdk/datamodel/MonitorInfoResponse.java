/*
 * Gson target for a response body carrying a "devices" array and a "uuids" array. Each getter
 * returns the parsed list itself, or null when its key was missing.
 */
package com.zenmeria.starbeacon.devicemonitorsdk.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MonitorInfoResponse {
    @SerializedName("devices")
    private ArrayList<Device> deviceList;
    @SerializedName("uuids")
    private ArrayList<UUID> uuidList;

    public ArrayList<Device> getDeviceList() {
        return deviceList;
    }

    public ArrayList<UUID> getUuidList() {
        return uuidList;
    }
}
