/*
 * Holds one practice clock record: an id, an app page id, a title, an activation time string and a
 * status. It implements Serializable directly rather than extending Data, so it does not have the
 * cast helper.
 */
package com.zenmeria.fgs.server.model;

import java.io.Serializable;

public class PracticeClockBean implements Serializable{

    private int id;
    private int appPageId;
    private String title;
    /**
     * Stored as an unparsed string with no set format.
     */
    private String activedTime;
    /**
     * An int that reads 0 until set, and no status values are defined here.
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppPageId() {
        return appPageId;
    }

    public void setAppPageId(int appPageId) {
        this.appPageId = appPageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActivedTime() {
        return activedTime;
    }

    public void setActivedTime(String activedTime) {
        this.activedTime = activedTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
