/*
 * Holds one entry of the latest-news list as plain fields: title, body text, source site, a date
 * string, an image address, a page address and a type code. It only has getters and setters, so
 * any signing of the link for a lottery entry is done by the caller.
 */
package com.zenmeria.fgs.server.model;

/**
 * A news entry of the latest-news list.
 */
public class News {

    private String title;
    private String textContent;
    private String site;
    /**
     * Kept as the date text it was given and never parsed here.
     */
    private String infoDate;
    private String imageUrl;
    private String webUrl;
    /**
     * 2 for a lottery, which needs a signed link.
     */
    private int type;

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

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getInfoDate() {
        return infoDate;
    }

    public void setInfoDate(String infoDate) {
        this.infoDate = infoDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
