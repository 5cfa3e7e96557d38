/*
 * Room entity, one row per alert id, that pairs a list of time ranges with the action and
 * notification text of its alert. The class only carries data; what counts as being inside a
 * range, and when the action runs, is decided by the code that reads it.
 */
package com.branezo.toolkit.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;

/**
 * Device time fence of an alert: outside its time ranges the alert's action applies. value 1 means
 * the fence is on.
 */
@Entity(tableName = "DeviceTimeFence")
public class DeviceTimeFence {
    /**
     * Keyed by alert id, so each alert has at most one fence row.
     */
    @PrimaryKey
    private int alertId;
    private String action;
    private String notification;
    private Integer value;
    /**
     * Held as a list of objects, so Room can store it only through a type converter.
     */
    private List<TimeFence> timeFence;

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public List<TimeFence> getTimeFence() {
        return timeFence;
    }

    public void setTimeFence(List<TimeFence> timeFence) {
        this.timeFence = timeFence;
    }
}
