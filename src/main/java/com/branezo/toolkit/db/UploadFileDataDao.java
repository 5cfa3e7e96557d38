/*
 * Declares the Room queries for upload records keyed by folder plus fileName;
 * UploadFileDataDao_Impl implements each one, running every write in a transaction.
 */
package com.branezo.toolkit.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.branezo.toolkit.bean.UploadFileData;

import java.util.List;

/**
 * DAO for the upload records; a file is found by its folder and name.
 */
@Dao
public interface UploadFileDataDao {
    /**
     * Uses Room's default ABORT conflict strategy, so a constraint clash throws.
     */
    @Insert
    void insert(UploadFileData uploadFileData);

    @Query("SELECT * FROM uploadFileData WHERE folder=:folder AND fileName=:fileName")
    UploadFileData getByFilePath(String folder, String fileName);

    /**
     * Rows whose status differs from the argument; getCompletedList returns the complement for
     * non-NULL statuses.
     */
    @Query("SELECT * FROM uploadFileData WHERE transferStatus!=:status")
    List<UploadFileData> getProcessingList(int status);

    @Query("SELECT * FROM uploadFileData WHERE transferStatus=:status")
    List<UploadFileData> getCompletedList(int status);

    /**
     * Changes every row with that folder and fileName, not only the one getByFilePath returns.
     */
    @Query("UPDATE uploadFileData SET transferStatus=:status WHERE folder=:folder AND fileName=:fileName")
    void updateStatus(int status, String folder, String fileName);

    @Query("UPDATE uploadFileData SET transferProgress=:progress, transferSize=:transferSize, transferSpeed=:transferSpeed WHERE folder=:folder AND fileName=:fileName")
    void updateProgress(int progress, String transferSize, String transferSpeed, String folder, String fileName);
}
