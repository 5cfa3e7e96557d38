/*
 * Serializable container that pairs a task id with a list of AppUsageStatsBean entries under the
 * JSON keys taskId and data, the same shape TaskReport uses for task items.
 */
package com.branezo.toolkit.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TaskUsageStatsReport implements Serializable {

    @SerializedName("taskId")
    long taskId;
    @SerializedName("data")
    List<AppUsageStatsBean> data;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public List<AppUsageStatsBean> getData() {
        return data;
    }

    public void setData(List<AppUsageStatsBean> data) {
        this.data = data;
    }
}
