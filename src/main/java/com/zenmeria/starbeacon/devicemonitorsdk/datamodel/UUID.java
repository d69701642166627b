/*
 * Gson-mapped UUID record: a numeric id, the UUID text, a type and an encryption mode, plus an
 * optional endpoint. The constants give the values that type and encryptionMode are compared
 * against.
 */
package com.zenmeria.starbeacon.devicemonitorsdk.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UUID implements Serializable {
    /**
     * none encryption, using normal uuid
     */
    public static final int EncryptionModeNone = 0;
    /**
     * format preserving encryption
     */
    public static final int EncryptionModeFPE = 1;
    /**
     * 16 bits format preserving encryption
     */
    public static final int EncryptionMode16BitFPE = 1;
    /**
     * 24 bits format preserving encryption
     */
    public static final int EncryptionMode24BitFPE = 2;

    /**
     * Values for the type field, read from the JSON key "uuid_type".
     */
    public static final int TypeProximity = 1;
    public static final int TypeWayfinding = 2;
    /**
     * Key used to find this record, for example when Device refers to a UUID by its id.
     */
    @SerializedName("id")
    private long identifier;
    @SerializedName("content")
    private String uuidString;
    @SerializedName("uuid_type")
    private int type;
    @SerializedName("encryption_mode")
    private int encryptionMode;

    @SerializedName("endpoint")
    private String endpoint;

    public UUID() {

    }

    /**
     * Leaves endpoint null; only Gson parsing or copy sets it.
     */
    public UUID(long id, String uuidString, int type, int encryptionMode) {
        this.identifier = id;
        this.uuidString = uuidString;
        this.type = type;
        this.encryptionMode = encryptionMode;
    }

    /**
     * Overwrites all five fields, endpoint included, so callers holding this instance see the new
     * data without a new lookup.
     */
    public void copy(UUID uuid) {
        this.identifier = uuid.identifier;
        this.uuidString = uuid.uuidString;
        this.type = uuid.type;
        this.encryptionMode = uuid.encryptionMode;
        this.endpoint = uuid.endpoint;
    }
    public long getIdentifier() {
        return identifier;
    }

    public String getUUIDString() {
        return uuidString;
    }

    public int getType() {
        return type;
    }

    public int getEncryptionMode() {
        return encryptionMode;
    }

    public String getEndpoint() {
        return endpoint;
    }

}
