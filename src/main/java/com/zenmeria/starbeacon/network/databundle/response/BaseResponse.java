/*
 * Base for Gson-parsed responses; errorCode keeps its initial -1 when the JSON has no errorCode
 * key.
 */
package com.zenmeria.starbeacon.network.databundle.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    public BaseResponse(){}

    public int getErrorCode() {
        return errorCode;
    }

    @SerializedName(value = "errorCode")
    private int errorCode = -1;
}
