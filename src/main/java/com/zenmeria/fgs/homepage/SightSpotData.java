package com.zenmeria.fgs.homepage;

import java.io.Serializable;

/**
 * A landing banner image; travels in fragment arguments.
 */
public class SightSpotData implements Serializable {

    /**
     * Must stay Serializable to travel in arguments.
     */
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
