/*
 * Holds one travel note as the list answer gives it and as it is handed to the detail screen: id,
 * title, text, photo date string and photo address. It implements Serializable so
 * TravelsNoteFragment can put it in an Intent extra; its fields are an int and Strings, which
 * serialize as they are.
 */
package com.zenmeria.fgs.travelsNote;

import java.io.Serializable;

/**
 * A travel note (photo and text); travels in Intents.
 */
public class TravelsNoteBean implements Serializable {

    /**
     * Sent to the server as a string when the note is deleted.
     */
    private int id;
    private String title;
    private String textContent;
    private String photoDate;
    private String photoUrl;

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

    public String getPhotoDate() {
        return photoDate;
    }

    public void setPhotoDate(String photoDate) {
        this.photoDate = photoDate;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
