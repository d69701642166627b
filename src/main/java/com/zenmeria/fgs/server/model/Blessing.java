/*
 * Plain holder for one blessing: a name, a date in milliseconds, an image address and the
 * BlessingWord entries listed under it, read and written only through getters and setters with no
 * checks.
 */
package com.zenmeria.fgs.server.model;

import java.util.List;

/**
 * A blessing with its words.
 */
public class Blessing {

    private String name;
    /**
     * Time in milliseconds.
     */
    private long date;
    private String image;
    /**
     * Nothing here creates this list, so it stays null until it is set.
     */
    private List<BlessingWord> blesswordInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<BlessingWord> getBlesswordInfo() {
        return blesswordInfo;
    }

    public void setBlesswordInfo(List<BlessingWord> blesswordInfo) {
        this.blesswordInfo = blesswordInfo;
    }
}
