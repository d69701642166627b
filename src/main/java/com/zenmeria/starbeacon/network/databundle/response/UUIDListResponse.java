/*
 * Gson maps the JSON uuids array into UUID records beside the inherited errorCode; getUuids
 * returns null if the key is absent.
 */
package com.zenmeria.starbeacon.network.databundle.response;

import com.zenmeria.starbeacon.network.databundle.device.UUID;
import com.google.gson.annotations.SerializedName;

public class UUIDListResponse extends BaseResponse {
    public UUIDListResponse() {

    }

    public UUID[] getUuids() {
        return uuids;
    }

    @SerializedName(value = "uuids")
    private UUID[] uuids;
}
