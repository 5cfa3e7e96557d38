/*
 * Room entity with a generated row id, so each lock or unlock is stored as a new row rather than
 * an update of an earlier one. alertId and alertType tie the row to the alert that caused it, lock
 * holds 1 or 0, and lockTime holds the time recorded with it.
 */
package com.branezo.toolkit.bean;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A lock an alert put on the device (lock 1) or lifted (lock 0), keyed by alert id and type.
 */
@Entity(tableName = "lockRecord")
public class LockRecord {
    /**
     * With autoGenerate, an id of 0 on insert lets Room assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private int alertId;
    private int alertType;
    /**
     * 1 for a lock put on, 0 for a lock lifted.
     */
    private int lock;
    private long lockTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public long getLockTime() {
        return lockTime;
    }

    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "LockRecord{" +
                "id=" + id +
                ", alertId=" + alertId +
                ", alertType=" + alertType +
                ", lock=" + lock +
                ", lockTime=" + lockTime +
                '}';
    }
}
