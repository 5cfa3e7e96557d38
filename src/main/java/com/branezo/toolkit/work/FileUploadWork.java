package com.branezo.toolkit.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.UploadFileData;
import com.branezo.toolkit.download.UploadManager;
import com.branezo.toolkit.utils.EncryptUtils;
import com.branezo.toolkit.utils.FileUtils;
import com.branezo.toolkit.utils.LogUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads one file to the server (client/uploadFile) once the network is up.
 */
public class FileUploadWork extends Worker {

    private static final String PARA_FILE_PATH = "filePath";

    public FileUploadWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /** Starts the upload of the file after {@code delayMillis}; one upload a path at a time. */
    public static void start(long delayMillis, String filePath) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FileUploadWork.class)
                .setInputData(new Data.Builder().putString(PARA_FILE_PATH, filePath).build())
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(ToolKitApp.getApplication())
                .enqueueUniqueWork("FileUploadWork_" + filePath, ExistingWorkPolicy.REPLACE, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        String filePath = getInputData().getString(PARA_FILE_PATH);
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            LogUtils.e("FileUploadWork: no file " + filePath);
            return Result.failure();
        }
        UploadFileData data = new UploadFileData();
        data.setFolder(file.getParent());
        data.setFileName(file.getName());
        data.setFileSize(FileUtils.getFileSize(file.length()));
        data.setFileMd5(EncryptUtils.getFileMD5(filePath));
        data.setTransferStatus(UploadManager.UPLOAD_STATUS_UPLOADING);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileFolder", data.getFolder())
                .addFormDataPart("fileName", data.getFileName())
                .addFormDataPart("fileMD5", data.getFileMd5())
                .addFormDataPart("file", data.getFileName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        UploadManager.instance().start(body, filePath, data);
        return Result.success();
    }
}
