package com.branezo.toolkit.bean;

import java.util.List;

/**
 * Time ranges of a device time fence. name holds the weekday numbers the ranges apply to.
 */
public class TimeFence {
    private String name;
    /**
     * With no initializer and no setter, timeVal stays null unless deserialization fills it, so
     * check it before iterating.
     */
    private List<TimeVal> timeVal;

    public String getName() {
        return name;
    }

    public List<TimeVal> getTimeVal() {
        return timeVal;
    }

    /**
     * Same shape as the app fence's range.
     */
    public static class TimeVal extends AppTimeFence.TimeVal {
    }
}
