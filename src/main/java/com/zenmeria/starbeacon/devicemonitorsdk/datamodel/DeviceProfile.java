/*
 * Pairs a uid with the identifier of a UUID record. copy overwrites both values in place, and the
 * class is Serializable so it can be stored inside a serialized Device.
 */
package com.zenmeria.starbeacon.devicemonitorsdk.datamodel;

import java.io.Serializable;

public class DeviceProfile implements Serializable {
    private long uid;
    private long uuidIdentifier;

    public DeviceProfile() {

    }
    /**
     * The second argument is a UUID record identifier, such as Device's wayfinding or zonal-push
     * id, not a UUID string.
     */
    public DeviceProfile(long uid, long uuidIdentifier) {
        this.uid = uid;
        this.uuidIdentifier = uuidIdentifier;
    }

    public void copy(DeviceProfile deviceProfile) {
        this.uid = deviceProfile.uid;
        this.uuidIdentifier = deviceProfile.uuidIdentifier;
    }

    public long getUid() {
        return uid;
    }

    public long getUuidIdentifier() {
        return uuidIdentifier;
    }
}
