package com.branezo.toolkit.bean;

import java.util.List;

/**
 * Body of client/checkUploadFile: the files of a folder, by name and MD5, that the device could
 * upload; the server answers with the ones it still needs.
 */
public class CheckUploadFileRequest {
    private String fileFolder;
    /**
     * taskId is a long here, while PolicyModel keeps it as a string, so convert it when building
     * the request.
     */
    private long taskId;
    private List<UploadFileParam> uploadFileParam;

    public void setFileFolder(String fileFolder) {
        this.fileFolder = fileFolder;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setUploadFileParam(List<UploadFileParam> uploadFileParam) {
        this.uploadFileParam = uploadFileParam;
    }

    /**
     * This class only has setters; it exists to be written into the request body.
     */
    public static class UploadFileParam {
        private String fileName;
        private String fileMD5;

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileMD5(String fileMD5) {
            this.fileMD5 = fileMD5;
        }
    }
}
