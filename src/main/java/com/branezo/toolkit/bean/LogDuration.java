package com.branezo.toolkit.bean;

/**
 * How long the log capture task records, in minutes.
 */
public class LogDuration {
    /**
     * duration is in minutes, not milliseconds, so convert it before scheduling.
     */
    private int duration;

    public int getDuration() {
        return duration;
    }
}
