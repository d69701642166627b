/*
 * Gson request body that groups major/minor pairs under one UUID, serialized as "u" and "mm". Each
 * pair becomes a two-element array, so adding (1, 2) and then (1, 3) gives "mm":[[1,2],[1,3]].
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UUIDRequest {

    @SerializedName("u")
    private String uuid;
    @SerializedName("mm")
    private List<List<Integer>> majorMinorPairs = new ArrayList<>();

    public UUIDRequest(String uuid) {
        this.uuid = uuid;
    }

    public void addMajorMinor(int major, int minor) {
        List<Integer> pairs = new ArrayList<>();
        pairs.add(major);
        pairs.add(minor);
        this.majorMinorPairs.add(pairs);
    }
}
