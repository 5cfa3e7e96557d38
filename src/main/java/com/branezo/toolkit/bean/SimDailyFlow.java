package com.branezo.toolkit.bean;

/**
 * Mobile data one SIM used on one day (startTime is the day's first millisecond), in bytes.
 */
public class SimDailyFlow {
    private String imsi;
    /**
     * startTime is the first millisecond of a day, so each SIM gets one entry per day, with
     * totalBytes as that day's sum.
     */
    private long startTime;
    private long totalBytes;

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
