/*
 * Read-only holder of a trace id, a cancel flag, a rating that defaults to 30 and a duration that
 * defaults to 600 (10*60); it declares only getters.
 */
package com.branezo.toolkit.bean;

public class PositionBean {

    private String traceId;
    private boolean cancel;
    private int rating = 30;
    private int duration = 10*60;

    public String getTraceId() {
        return traceId;
    }

    public int getRating() {
        return rating;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isCancel() {
        return cancel;
    }
}
