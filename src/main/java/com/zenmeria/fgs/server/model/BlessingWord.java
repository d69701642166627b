package com.zenmeria.fgs.server.model;

/**
 * A blessing word of a category grid; travels in Intents as part of a list.
 */
public class BlessingWord extends Data {

    /**
     * Kept as a long. It stays 0 when the answer carries no id, so 0 can't tell a real id from a
     * missing one.
     */
    private long blessingWordId;
    private String name;
    private String image;

    public long getBlessingWordId() {
        return blessingWordId;
    }

    public void setBlessingWordId(long blessingWordId) {
        this.blessingWordId = blessingWordId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
