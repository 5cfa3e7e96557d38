/*
 * Queues one upload job per call. The job waits for a connected network, then posts the task id
 * and the zip as a multipart form through the Retrofit string API. The reply body is parsed as an
 * ApiResult. A SUCCESS result logs, deletes the folder holding the zip and finishes; anything else
 * retries with exponential backoff until the run budget is spent.
 */
package com.branezo.toolkit.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.ApiResult;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.http.ResponseCode;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.utils.FileUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Sends the zipped log of a capture task to the server (client/logUpload) once the network is up,
 * retrying later if the server does not take it; once taken, the task's log folder is removed.
 */
public class LogReportWork extends Worker {

    private static final String PARA_TASK_ID = "taskId";
    private static final String PARA_ZIP_PATH = "zipPath";
    /**
     * Counts runs in all, the first included: getRunAttemptCount is 0 on the first run, so runs 0
     * to 3 may ask for a retry and run 4 fails.
     */
    private static final int MAX_ATTEMPTS = 5;

    public LogReportWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start(long taskId, String zipPath) {
        // Every run waits for a connected network; each retry waits roughly twice as long as the
        // one before, starting at one minute.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LogReportWork.class)
                .setInputData(new Data.Builder().putLong(PARA_TASK_ID, taskId).putString(PARA_ZIP_PATH, zipPath).build())
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .build();
        // This is a plain enqueue, not unique work, so two starts for the same task queue two
        // uploads.
        WorkManager.getInstance(ToolKitApp.getApplication()).enqueue(request);
    }

    @NonNull
    @Override
    public Result doWork() {
        long taskId = getInputData().getLong(PARA_TASK_ID, 0);
        String zipPath = getInputData().getString(PARA_ZIP_PATH);
        File zip = zipPath == null ? null : new File(zipPath);
        // Without the zip there is nothing to send, so the job fails at once instead of retrying.
        if (zip == null || !zip.isFile()) {
            LogUtils.e("LogReportWork: no log zip " + zipPath, true);
            return Result.failure();
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("taskId", String.valueOf(taskId))
                .addFormDataPart("file", zip.getName(), RequestBody.create(MediaType.parse("application/zip"), zip))
                .build();
        try {
            Response<String> response = RetrofitHelper.instance().getStrApiService(ApiService.class).logUpload(body).execute();
            // An HTTP error status skips parsing and is handled like a refusal.
            ApiResult<?> result = response.isSuccessful() ? GsonUtils.fromJson(response.body(), ApiResult.class) : null;
            if (result != null && result.getResult() == ResponseCode.SUCCESS) {
                LogUtils.d("LogReportWork: log of task " + taskId + " sent", true);
                // Removes the zip's whole parent folder, the zip included.
                FileUtil.deleteDir(zip.getParent());
                return Result.success();
            }
            LogUtils.e("LogReportWork: server refused the log of task " + taskId + ": " + response.code(), true);
        } catch (Exception e) {
            LogUtils.e("LogReportWork: " + e.getMessage(), true);
        }
        // Reached on a refusal and on any exception; both count against MAX_ATTEMPTS.
        return getRunAttemptCount() + 1 < MAX_ATTEMPTS ? Result.retry() : Result.failure();
    }
}
