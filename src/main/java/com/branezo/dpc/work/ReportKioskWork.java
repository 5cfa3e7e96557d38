/*
 * start packs the state into the work input and enqueues it under the unique name TAG; WorkManager
 * later calls doWork, which reads the state back, posts it as the JSON body {"state": n} and turns
 * the outcome into a work result, so the state travels only through the input data.
 */
package com.branezo.dpc.work;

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
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.utils.LogUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Reports the kiosk state to the server (client/reportKiosk): 0 kiosk off, 1 single app, 2
 * multiple apps. Runs once a network is there; a newer state replaces a report not sent yet, and a
 * failed send is retried.
 */
public class ReportKioskWork extends Worker {
    private static final String TAG = "ReportKioskWork";
    /**
     * Same key in the work input data and in the JSON body sent to the server.
     */
    private static final String KEY_STATE = "state";

    public ReportKioskWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A request built without the key reads as 0 and reports kiosk off.
        int state = getInputData().getInt(KEY_STATE, 0);
        try {
            JSONObject body = new JSONObject().put(KEY_STATE, state);
            // execute() blocks on the worker thread, since the return value of doWork must hold
            // the outcome.
            Response<?> response = RetrofitHelper.instance().getApiService(ApiService.class)
                    .reportKiosk(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                    .execute();
            // A non-2xx status falls through to retry, like a network failure.
            if (response.isSuccessful()) {
                return Result.success();
            }
            LogUtils.e(TAG + " report failed: " + response.code());
        } catch (JSONException | java.io.IOException e) {
            LogUtils.e(TAG + " report failed: " + e.getMessage());
        }
        return Result.retry();
    }

    public static void start(int state) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ReportKioskWork.class)
                .setInputData(new Data.Builder().putInt(KEY_STATE, state).build())
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        // REPLACE cancels a pending report of the same name, so start(1) then start(0) before a
        // network comes up sends only 0.
        WorkManager.getInstance(ToolKitApp.getApplication()).enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, request);
    }
}
