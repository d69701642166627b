/*
 * Holds one UUID record as Gson reads it from JSON: the SerializedName keys id, encryptionMode,
 * uuidType, content and endpoint map onto the private fields. The int constants name the values
 * carried in the type and encryption mode fields.
 */
package com.zenmeria.starbeacon.network.databundle.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UUID implements Serializable {
    public static final int TypeProximity = 1;
    public static final int TypeWayfinding = 2;
    public static final int EncryptionModeNone = 0;
    public static final int EncryptionModeFPE = 1;
    /**
     * Same value as EncryptionModeFPE, so a mode of 1 matches both names.
     */
    public static final int EncryptionMode16BitFPE = 1;
    public static final int EncryptionMode24BitFPE = 2;

    public UUID() {
    }

    /**
     * Sets four of the five fields; endpoint stays null unless Gson fills it or copy is called.
     */
    public UUID(long identifier, String UUIDString, int type, int encryptionMode) {
        this.identifier = identifier;
        this.uuidString = UUIDString;
        this.type = type;
        this.encryptionMode = encryptionMode;
    }

    /**
     * Copies every field, endpoint included, from target into this instance; target must not be
     * null.
     */
    public void copy(UUID target) {
        this.identifier = target.identifier;
        this.uuidString = target.uuidString;
        this.type = target.type;
        this.encryptionMode = target.encryptionMode;
        this.endpoint = target.endpoint;
    }

    @SerializedName(value = "id")
    private long identifier;

    @SerializedName(value = "encryptionMode")
    private int encryptionMode;

    public int getEncryptionMode() {return encryptionMode;}

    @SerializedName(value = "uuidType")
    private int type;

    public int getType() {
        return type;
    }

    @SerializedName(value = "content")
    private String uuidString;

    public String getUUIDString() {
        return uuidString;
    }

    @SerializedName(value = "endpoint")
    private String endpoint;

    public String getEndpoint() {
        return endpoint;
    }

    public long getIdentifier() {
        return identifier;
    }
}
