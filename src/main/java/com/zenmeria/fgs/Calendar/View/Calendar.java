package com.zenmeria.fgs.Calendar.View;

import java.io.Serializable;

/**
 * One day cell of the month and week views: the date, whether it is in the month shown and
 * whether it is today, and an optional scheme (a mark drawn under the day, with its colour).
 */
public class Calendar implements Serializable {

    private int year;
    /**
     * 1 to 12.
     */
    private int month;
    private int day;
    private boolean currentMonth;
    private boolean currentDay;
    /**
     * Empty when the day has no mark; "Types" marks a day with events of two kinds.
     */
    private String scheme = "";
    /**
     * An ARGB colour, meaningful only while scheme is not empty.
     */
    private int schemeColor;

    public Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    /**
     * Set only when a view fills its cells.
     */
    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        // Null is stored as empty, so getScheme and hasScheme never see null.
        this.scheme = scheme == null ? "" : scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    boolean hasScheme() {
        // Any non-empty string counts as a mark.
        return scheme.length() > 0;
    }

    /**
     * Same day, whatever the marks.
     */
    boolean isSameDay(Calendar other) {
        // Null gives false.
        return other != null && year == other.year && month == other.month && day == other.day;
    }
}
