package com.branezo.toolkit.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Mobile-data alert: the flow size allowed per cycle and what to do past it.
 */
@Entity(tableName = "flowAlert")
public class FlowAlert {
    @PrimaryKey
    public int alertId;
    public String category;
    public String cycle;
    public String type;
    /**
     * size is a string; parse it before comparing it with usage.
     */
    public String size;
    public String action;
    public String notification;
}
