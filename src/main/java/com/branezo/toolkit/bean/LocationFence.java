/*
 * Room entity, one row per alert id, describing a circular geofence by latitude, longitude and
 * radius, together with the action and notification of its alert. value marks whether the fence is
 * on, and status keeps whether the device was inside it, so that state is kept in the table across
 * restarts.
 */
package com.branezo.toolkit.bean;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Geofence of an alert. status 1 means the device is inside it; value 1 means the fence is on.
 */
@Entity(tableName = "LocationFence")
public class LocationFence {
    @PrimaryKey
    private int alertId;
    private String locationMonitor;
    /**
     * Boxed Double and Integer let a fence with no coordinates or radius be stored with null
     * columns.
     */
    private Double latitude;
    private Double longitude;
    private Integer radius;
    private String action;
    private String notification;
    private Integer value;
    /**
     * The table's column default is 0, so a row written without this column starts as not inside.
     */
    @ColumnInfo(defaultValue = "0")
    private int status;

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public String getLocationMonitor() {
        return locationMonitor;
    }

    public void setLocationMonitor(String locationMonitor) {
        this.locationMonitor = locationMonitor;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
