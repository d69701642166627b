/*
 * Holds a per-hour count table for each weekday, parsed from JSON keys "1" (Monday) to "7"
 * (Sunday), and getCurrentFilterCount reads today's entry for the current hour.
 */
package com.zenmeria.starbeacon.devicemonitorsdk.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CrowdsourcingConfig {
    @SerializedName("1")
    private List<Integer> monday;
    @SerializedName("2")
    private List<Integer> tuesday;
    @SerializedName("3")
    private List<Integer> wednesday;
    @SerializedName("4")
    private List<Integer> thursday;
    @SerializedName("5")
    private List<Integer> friday;
    @SerializedName("6")
    private List<Integer> saturday;
    @SerializedName("7")
    private List<Integer> sunday;

    /**
     * Day and hour come from the Asia/Hong_Kong zone, not the device's zone. The switch matches
     * Calendar constants, where SUNDAY is 1, so it does not reuse the JSON numbering. Example:
     * Wednesday 14:30 there reads wednesday.get(14). A day absent from the JSON leaves its list
     * null and gives Integer.MAX_VALUE; otherwise the list is indexed by hour 0–23 and needs an
     * entry at the current hour.
     */
    public int getCurrentFilterCount() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
        c.setTimeInMillis(System.currentTimeMillis());
        int index = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        List<Integer> list = null;
        switch (index) {
            case Calendar.SUNDAY:
                list = sunday;
                break;
            case Calendar.MONDAY:
                list = monday;
                break;
            case Calendar.TUESDAY:
                list = tuesday;
                break;
            case Calendar.WEDNESDAY:
                list = wednesday;
                break;
            case Calendar.THURSDAY:
                list =  thursday;
                break;
            case Calendar.FRIDAY:
                list =  friday;
                break;
            case Calendar.SATURDAY:
                list = saturday;
                break;
        }
        if (list == null) {
            return Integer.MAX_VALUE;
        }
        return list.get(hour);
    }
}
