/*
 * Groups the CalendarListBean events of one day under that day's date string, as a plain holder
 * with getters and setters.
 */
package com.zenmeria.fgs.server.model;

import java.util.List;

/**
 * One day of a calendar month with its events.
 */
public class NewCalendarListBean {

    /**
     * "yyyy-MM-dd"
     */
    private String date;
    /**
     * Nothing here creates the list, so it is null until set.
     */
    private List<CalendarListBean> calendarList;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<CalendarListBean> getCalendarList() {
        return calendarList;
    }

    public void setCalendarList(List<CalendarListBean> calendarList) {
        this.calendarList = calendarList;
    }
}
