/*
 * Queues a delayed one-time WorkManager job per file path. When the job runs, it fills an
 * UploadFileData record with the file's folder, name, size and MD5 and hands UploadManager a
 * multipart form of the file. The path travels in the job's input data and is also the unique work
 * name.
 */
package com.branezo.toolkit.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.UploadFileData;
import com.branezo.toolkit.download.UploadManager;
import com.branezo.toolkit.utils.EncryptUtils;
import com.branezo.toolkit.utils.FileUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads one file to the server through UploadManager, after a delay; a new start for the same
 * file replaces the one still waiting.
 */
public class FileUploadWork extends Worker {
    private static final String KEY_FILE_PATH = "file_path";

    public FileUploadWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * @param delay    milliseconds to wait first
     * @param filePath the file to upload
     */
    public static void start(long delay, String filePath) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FileUploadWork.class)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(new Data.Builder().putString(KEY_FILE_PATH, filePath).build())
                .build();
        // Because the path is the unique name, a second start for the same path within the delay
        // replaces the waiting job and restarts its delay; different paths queue side by side.
        WorkManager.getInstance(ToolKitApp.getApplication())
                .enqueueUniqueWork(filePath, ExistingWorkPolicy.REPLACE, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        String filePath = getInputData().getString(KEY_FILE_PATH);
        File file = filePath == null ? null : new File(filePath);
        // A missing path, or a path that is not a regular file such as a deleted file or a folder,
        // ends the job as failed, with no retry.
        if (file == null || !file.isFile()) {
            return Result.failure();
        }
        UploadFileData data = new UploadFileData();
        data.setFolder(file.getParent());
        data.setFileName(file.getName());
        data.setFileSize(FileUtils.getFileSize(file.length()));
        data.setFileMd5(EncryptUtils.getFileMD5(filePath));
        // The record given to UploadManager starts in the uploading state.
        data.setTransferStatus(UploadManager.UPLOAD_STATUS_UPLOADING);
        // The fileFolder and fileMD5 fields come from the record just filled; the file part
        // carries the file's bytes as octet-stream.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileFolder", data.getFolder())
                .addFormDataPart("fileMD5", data.getFileMd5())
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        UploadManager.instance().start(body, filePath, data);
        // success only means the form was handed to UploadManager; the upload's outcome is not
        // checked here.
        return Result.success();
    }
}
