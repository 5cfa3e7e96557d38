/*
 * Declares Room queries on the transferData table: one insert, two lists split by whether
 * transferStatus equals a given code, and updates that find their row by the fileUrl and folder
 * pair.
 */
package com.branezo.toolkit.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.branezo.toolkit.bean.TransferData;

import java.util.List;

/**
 * DAO for the download records; a file is found by its address and the folder it goes to.
 */
@Dao
public interface TransferDataDao {
    /**
     * No conflict strategy is given, so Room's default ABORT applies and a duplicate key makes the
     * insert fail.
     */
    @Insert
    void singleInsert(TransferData transferData);

    @Query("SELECT * FROM transferData WHERE fileUrl=:url AND folder=:folder")
    TransferData getByTypeAndUrl(String url, String folder);

    @Query("SELECT * FROM transferData WHERE transferStatus!=:status")
    List<TransferData> getProcessingList(int status);

    @Query("SELECT * FROM transferData WHERE transferStatus=:status")
    List<TransferData> getCompletedByType(int status);

    @Query("UPDATE transferData SET transferProgress=:percent, transferSize=:progressText, transferSpeed=:speed WHERE fileUrl=:url AND folder=:folder")
    void updateTransferProgress(int percent, String progressText, String speed, String url, String folder);

    @Query("UPDATE transferData SET transferStatus=:status WHERE fileUrl=:url AND folder=:folder")
    void updateTransferStatus(int status, String url, String folder);

    /**
     * Status, completion time and file size are written by one statement, so they change together;
     * if no row matches, nothing changes.
     */
    @Query("UPDATE transferData SET transferStatus=:status, transferCompletedTime=:completedTime, fileSize=:fileSize WHERE fileUrl=:url AND folder=:folder")
    void updateTransferStatusAndTime(int status, String completedTime, String url, String folder, String fileSize);
}
