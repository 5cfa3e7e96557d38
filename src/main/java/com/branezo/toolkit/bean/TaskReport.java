/*
 * Builds the JSON body that reports a task's items back to a server. The body holds a task id, a
 * list of TaskData and a status. createRequestBody is the entry point; the other members are plain
 * accessors.
 */
package com.branezo.toolkit.bean;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TaskReport implements Serializable {

    @SerializedName("taskId")
    long taskId;
    @SerializedName("data")
    List<TaskData> data;
    @SerializedName("status")
    int status = 1;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public List<TaskData> getData() {
        return data;
    }

    public void setData(List<TaskData> data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Gson turns the caller's JSON array string into TaskData objects, which are paired with the
     * task id. The whole report is then serialized again, logged and wrapped as an OkHttp body
     * with a UTF-8 JSON media type. The list is passed through without checks, so whatever
     * GsonUtils.fromJson returns for a bad string ends up in the data field.
     */
    public static RequestBody createRequestBody(long taskId, String taskDatas){
        TaskReport report = new TaskReport();
        report.setTaskId(taskId);
        List<TaskData> taskDataList = GsonUtils.fromJson(taskDatas, new TypeToken<List<TaskData>>(){}.getType());
        report.setData(taskDataList);

        String postJson = GsonUtils.toJson(report);
        LogUtils.e("postJson=====>" + postJson);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postJson);
    }

    @Override
    public String toString() {
        return "TaskReport{" +
                "taskId=" + taskId +
                ", data=" + data +
                ", status=" + status +
                '}';
    }
}
