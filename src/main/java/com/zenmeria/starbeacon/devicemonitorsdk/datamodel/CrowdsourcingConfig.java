package com.zenmeria.starbeacon.devicemonitorsdk.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Hourly filter counts keyed by ISO weekday, "1" for Monday through "7" for Sunday; each list is
 * indexed by hour of day, 0 to 23.
 */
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
     * Picks today's list in Hong Kong time and returns the entry for the current hour; an absent
     * list for the day means no limit.
     */
    public int getCurrentFilterCount() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
        c.setTimeInMillis(System.currentTimeMillis());
        // Calendar numbers days from Sunday as 1, unlike the JSON keys, so the switch remaps them:
        // DAY_OF_WEEK 2 selects the "1" list.
        int index = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        List<Integer> list = null;
        switch (index) {
            case 1:
                list = sunday;
                break;
            case 2:
                list = monday;
                break;
            case 3:
                list = tuesday;
                break;
            case 4:
                list = wednesday;
                break;
            case 5:
                list =  thursday;
                break;
            case 6:
                list =  friday;
                break;
            case 7:
                list = saturday;
                break;
        }
        if (list == null) {
            return Integer.MAX_VALUE;
        }
        // A list with fewer than 24 entries throws IndexOutOfBoundsException at the later hours.
        return list.get(hour);
    }
}
