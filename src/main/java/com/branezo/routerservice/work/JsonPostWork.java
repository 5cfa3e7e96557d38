package com.branezo.routerservice.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.branezo.toolkit.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * A report worker: builds its JSON body when it runs and posts it to its endpoint once the device
 * is online. A failed post is tried again a few times, a body it cannot build is dropped.
 */
abstract class JsonPostWork extends Worker {
    /**
     * This counts every run, including the first. runAttemptCount starts at 0, so runs 1 to 4 may
     * retry and a fifth failure gives up.
     */
    private static final int MAX_ATTEMPTS = 5;

    JsonPostWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /** The JSON to post, or null when there is nothing to report. */
    protected abstract String body() throws Exception;

    protected abstract Call<?> post(RequestBody body);

    @NonNull
    @Override
    public Result doWork() {
        String tag = getClass().getSimpleName();
        try {
            String json = body();
            if (json == null) {
                return Result.success();
            }
            LogUtils.d(tag + " post: " + json);
            // A 2xx answer counts as success whatever its body holds.
            Response<?> response = post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).execute();
            if (response.isSuccessful()) {
                return Result.success();
            }
            // A non-2xx answer falls through to the same retry limit as a network error.
            LogUtils.e(tag + " http " + response.code());
        } catch (IOException e) {
            // An IOException thrown by body() itself, such as a failed file read, also lands here
            // and is retried like a failed post.
            LogUtils.e(tag + " post failed: " + e.getMessage());
        } catch (Exception e) {
            LogUtils.e(tag + " body failed: " + e.getMessage());
            // Any other exception while building the body fails at once, with no retry.
            return Result.failure();
        }
        return getRunAttemptCount() + 1 < MAX_ATTEMPTS ? Result.retry() : Result.failure();
    }

    static OneTimeWorkRequest request(Class<? extends JsonPostWork> worker, Data input, long delaySeconds) {
        return new OneTimeWorkRequest.Builder(worker)
                .setInputData(input)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
    }
}
