/*
 * Value object for one event inside a calendar day, listed by NewCalendarListBean: a date range as
 * yyyy-MM-dd strings, a title, an action type with its header text, body text, an image address
 * and the page to open. It has no logic, and every field is read and written through its getter
 * and setter. Any parsing of the date strings, such as checking whether a day falls between
 * startDate and endDate, is left to the caller.
 */
package com.zenmeria.fgs.server.model;

/**
 * One event of a calendar day.
 */
public class CalendarListBean {

    /**
     * "yyyy-MM-dd"
     */
    private String startDate;
    /**
     * "yyyy-MM-dd"; the same as startDate for a one-day event.
     */
    private String endDate;
    private String title;
    /**
     * A plain int with no range checked here; it reads 0 until set.
     */
    private int actionType;
    /**
     * Header of the events of this action type.
     */
    private String actionTypeDesc;
    /**
     * Body text of the event, kept as given with no trimming or length limit.
     */
    private String textContent;
    /**
     * Kept as a string; nothing here checks it or turns it into a Uri.
     */
    private String imageUrl;
    /**
     * Page opened when the event is tapped.
     */
    private String webUrl;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionTypeDesc() {
        return actionTypeDesc;
    }

    public void setActionTypeDesc(String actionTypeDesc) {
        this.actionTypeDesc = actionTypeDesc;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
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
}
