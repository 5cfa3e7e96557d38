/*
 * Parses the server's task reply from a JSON string with org.json: a result code, a task id, an
 * md5 string and a list of task items. Each list element is handed to TaskData.parseJson.
 * sortTaskList then orders the parsed items by value through TaskData.compareTo, so parseJson has
 * to fill the list before sorting means anything.
 */
package com.branezo.toolkit.bean;

import com.google.gson.annotations.SerializedName;
import com.branezo.toolkit.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskResponse implements Serializable {

    @SerializedName("result")
    private Integer result;
    @SerializedName("taskId")
    private Long taskId;
    @SerializedName("md5")
    private String md5;
    @SerializedName("data")
    private List<TaskData> data;

    /**
     * Missing top-level keys fall back to opt* defaults, 0 or an empty string. A missing or empty
     * data array gives an empty list, not null. The method returns null only when the string is
     * not valid JSON or an array entry is not an object, since both raise JSONException.
     */
    public static TaskResponse parseJson(String jsonStr) {
        try {
            TaskResponse response = new TaskResponse();
            JSONObject jsonObject = new JSONObject(jsonStr);

            response.setResult(jsonObject.optInt("result"));
            response.setTaskId(jsonObject.optLong("taskId"));
            response.setMd5(jsonObject.optString("md5"));

            List<TaskData> taskDataList = new ArrayList<>();

            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length(); i ++){
                    // getJSONObject throws on an entry that is not an object. That aborts the
                    // whole parse and returns null instead of skipping the entry.
                    JSONObject dataObj = jsonArray.getJSONObject(i);
                    TaskData taskData = TaskData.parseJson(dataObj);
                    // TaskData.parseJson returns null only when it catches an exception; such
                    // entries are left out of the list.
                    if (taskData != null){
                        taskDataList.add(taskData);
                    }
                }
            }

            response.setData(taskDataList);
            return response;
        }catch (JSONException e){
            e.printStackTrace();
            LogUtils.e("parse data error==>" + e.getMessage() + " ,jsonStr : " + jsonStr);
        }

        return null;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public List<TaskData> getData() {
        return data;
    }

    public void setData(List<TaskData> data) {
        this.data = data;
    }

    /**
     * Sorts the list in place, ascending by each item's value. For example, values 1, 0, 1 become
     * 0, 1, 1, and equal items keep their order because Collections.sort is stable. A null or
     * empty list is left as it is.
     */
    public void sortTaskList(){
        if (data != null && data.size() != 0){
            Collections.sort(data);
        }
    }

    @Override
    public String toString() {
        return "TaskResponse{" +
                "result=" + result +
                ", taskId=" + taskId +
                ", md5='" + md5 + '\'' +
                ", data=" + data +
                '}';
    }
}
