/*
 * Enrolls the device, and at most one enrollment is queued or running at a time. enqueue queues a
 * request that needs a network under the unique name "enroll" with KEEP, so a call made while one
 * is pending or running is dropped. doWork posts the request that EnrollRequest builds. On success
 * it passes the response as JSON to the listener; on failure it passes an error text to
 * listener.fail and retries until the fifth run.
 */
package com.branezo.routerservice.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.EnrollRequest;
import com.branezo.toolkit.bean.EnrollResponse;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.recipe.IEnrollListener;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;

import retrofit2.Response;

/**
 * Enrolls the device with the server (client/enroll) with the enroll type and code the
 * provisioning stored, and hands the answer to the app's enroll listener, which keeps the
 * credentials. One enrollment runs at a time.
 */
public class ProvisionWork extends Worker {
    private static final int MAX_ATTEMPTS = 5;

    public ProvisionWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start() {
        enqueue(ProvisionWork.class);
    }

    /**
     * start and each subclass's start go through here, so every kind of enrollment shares the one
     * unique name.
     */
    static void enqueue(Class<? extends ProvisionWork> worker) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(ToolKitApp.getApplication())
                .enqueueUniqueWork("enroll", ExistingWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        IEnrollListener listener = ToolKitApp.getToolConfig().getEnrollListener();
        String error;
        try {
            Response<EnrollResponse> response = RetrofitHelper.instance().getApiService(ApiService.class)
                    .enrollSync(EnrollRequest.createRequestBody()).execute();
            EnrollResponse enrollResponse = response.body();
            // Success needs a parsed body whose success() is true; a 2xx with no body, or with a
            // refusing result, goes down the failure path.
            if (enrollResponse != null && enrollResponse.success()) {
                if (listener != null) {
                    listener.success(GsonUtils.toJson(enrollResponse));
                }
                return Result.success();
            }
            // A non-2xx answer has no parsed body here, which gives for example "enroll refused:
            // http 500, result null".
            error = "enroll refused: http " + response.code() + ", result "
                    + (enrollResponse == null ? null : enrollResponse.getResult());
        } catch (Exception e) {
            error = "enroll failed: " + e.getMessage();
        }
        LogUtils.e(getClass().getSimpleName() + " " + error, true);
        if (listener != null) {
            // The listener hears every failed run, including the ones that will be retried.
            listener.fail(error);
        }
        // getRunAttemptCount starts at 0, so counts 0 to 3 retry and count 4 fails: five runs in
        // all.
        return getRunAttemptCount() + 1 < MAX_ATTEMPTS ? Result.retry() : Result.failure();
    }
}
