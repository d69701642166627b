/*
 * Data holder for one inbox message, filled through its setters and read through its getters; no
 * field is checked or converted.
 */
package com.zenmeria.fgs.Notification;

/**
 * A message of the user's inbox.
 */
public class UserNotification {

    private int id;
    private String title;
    /**
     * Body text of the message, kept apart from the title.
     */
    private String textContent;
    /**
     * Display text.
     */
    private String createdTime;
    /**
     * 0 unread, 1 read.
     */
    private int status;
    /**
     * 1 and 2 news, 3 practice.
     */
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Takes any int; the field's comment defines only 0 and 1.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    /**
     * Also unchecked; the field's comment describes only 1, 2 and 3.
     */
    public void setType(int type) {
        this.type = type;
    }
}
