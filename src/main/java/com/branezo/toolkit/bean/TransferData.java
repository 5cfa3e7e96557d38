package com.branezo.toolkit.bean;

import androidx.room.Entity;

/**
 * Download record for one file of a file task: an upload record plus the task and the address.
 * transferStatus: 0 queued, 1 downloading, 2 paused, 3 complete, 4 error.
 */
@Entity(tableName = "transferData")
public class TransferData extends UploadFileData {
    /**
     * These two columns sit beside every column inherited from UploadFileData, all in the
     * transferData table.
     */
    private String taskId;
    private String fileUrl;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
