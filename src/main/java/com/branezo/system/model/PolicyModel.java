/*
 * Holds one policy task as a plain bean: an id, an interface type, a status and the list of
 * PolicyDataModel items that make up the task, with no logic beyond getters and setters.
 */
package com.branezo.system.model;

import java.util.List;

/**
 * One stored policy task: a row of emm_policy_main with its policy items.
 */
public class PolicyModel {
    private String taskId;
    private String intfType;
    private int status;
    /**
     * Items of the task, in the list's own order; null until setData is called.
     */
    private List<PolicyDataModel> data;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getIntfType() {
        return intfType;
    }

    public void setIntfType(String intfType) {
        this.intfType = intfType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<PolicyDataModel> getData() {
        return data;
    }

    public void setData(List<PolicyDataModel> data) {
        this.data = data;
    }
}
