/*
 * Records one file transfer both as a Room row in the uploadFileData table and as JSON through
 * Gson's @SerializedName keys. Room assigns the _Id key on insert because autoGenerate is set. The
 * other fields describe the file (folder, name, size, md5) and the state of the transfer (status,
 * progress, transferred size, speed, completion time).
 */
package com.branezo.toolkit.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity(tableName = "uploadFileData")
public class UploadFileData implements Serializable {

    @PrimaryKey(autoGenerate = true)
    private int _Id;

    @SerializedName("folder")
    private String folder;
    @SerializedName("fileName")
    private String fileName;
    /**
     * Sizes, speed and completion time are kept as strings, so no unit or format is enforced here;
     * parse them wherever arithmetic is needed.
     */
    @SerializedName("fileSize")
    private String fileSize;
    @SerializedName("fileMd5")
    private String fileMd5;
    @SerializedName("transferCompletedTime")
    private String transferCompletedTime;
    /**
     * A raw int status; no status codes are defined in this class.
     */
    @SerializedName("transferStatus")
    private int transferStatus;
    /**
     * Progress is stored as given; no range check happens here.
     */
    @SerializedName("transferProgress")
    private int transferProgress;    //传输进度
    @SerializedName("transferSize")
    private String transferSize;     //传输大小
    @SerializedName("transferSpeed")
    private String transferSpeed;

    public int get_Id() {
        return _Id;
    }

    /**
     * The field is private, so Room writes the key through this setter when it loads a row.
     */
    public void set_Id(int id) {
        _Id = id;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getTransferCompletedTime() {
        return transferCompletedTime;
    }

    public void setTransferCompletedTime(String transferCompletedTime) {
        this.transferCompletedTime = transferCompletedTime;
    }

    public int getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(int transferStatus) {
        this.transferStatus = transferStatus;
    }

    public int getTransferProgress() {
        return transferProgress;
    }

    public void setTransferProgress(int transferProgress) {
        this.transferProgress = transferProgress;
    }

    public String getTransferSize() {
        return transferSize;
    }

    public void setTransferSize(String transferSize) {
        this.transferSize = transferSize;
    }

    public String getTransferSpeed() {
        return transferSpeed;
    }

    public void setTransferSpeed(String transferSpeed) {
        this.transferSpeed = transferSpeed;
    }
}
