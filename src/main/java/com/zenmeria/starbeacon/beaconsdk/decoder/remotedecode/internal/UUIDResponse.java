/*
 * Gson target for a decode reply that reads "uid" into an integer list and "u" into the UUID
 * string; a key absent from the JSON leaves its field null.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UUIDResponse {
    @SerializedName("uid")
    private List<Integer> uidList;
    @SerializedName("u")
    private String uuidString;

    public List<Integer> getUidList() {
        return uidList;
    }

    public String getUuidString() {
        return uuidString;
    }
}
