/*
 * Plain data holder for a scenic spot, its numeric id and display name; the adapter shows the name
 * as a group row.
 */
package com.zenmeria.fgs.lotus;

/**
 * A scenic spot with lotus flower series.
 */
public class LotusLocationGroupBean {

    private int scenicId;
    private String scenicName;

    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }
}
