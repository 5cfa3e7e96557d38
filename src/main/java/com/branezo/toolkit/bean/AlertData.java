package com.branezo.toolkit.bean;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;

/**
 * One alert rule of the alert task (type 1 battery, 2 RAM, 3 ROM, 8 device time fence, 10 battery
 * drop): its thresholds in size, what to do when it fires (action "lock" locks the device) and the
 * notification text. value 1 means the rule is on.
 */
@Entity(tableName = "alertData")
public class AlertData {
    /**
     * alertId is the server's id and the primary key, so it is not generated and no two stored
     * rules may share it.
     */
    @PrimaryKey
    private int alertId;
    private Integer alertType;
    /**
     * size holds the rule's thresholds. Storing a List in a Room column needs a type converter on
     * the database.
     */
    private List<Long> size;
    private String action;
    private String notification;
    /**
     * value is an Integer, not an int, so an absent value stays null. Check for null before
     * unboxing.
     */
    private Integer value;

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public Integer getAlertType() {
        return alertType;
    }

    public void setAlertType(Integer alertType) {
        this.alertType = alertType;
    }

    public List<Long> getSize() {
        return size;
    }

    public void setSize(List<Long> size) {
        this.size = size;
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

    public boolean isLock() {
        // The match is exact and case-sensitive; a null or any other action means no lock.
        return "lock".equals(action);
    }

    @NonNull
    @Override
    public String toString() {
        return "AlertData{" +
                "alertId=" + alertId +
                ", alertType=" + alertType +
                ", size=" + size +
                ", action='" + action + '\'' +
                ", notification='" + notification + '\'' +
                ", value=" + value +
                '}';
    }
}
