/*
 * Sends the FCM token together with the device id. start stores the id in the work input and
 * replaces any report still pending. body reads the token from shared preferences only when the
 * work runs, so the newest token is the one posted.
 */
package com.branezo.routerservice.work;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.utils.SPUtils;

import org.json.JSONObject;

import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Tells the server the device's FCM token (client/reportFcm), once the device is enrolled and a
 * token has arrived.
 */
public class PushRegisteWork extends JsonPostWork {
    private static final String TAG = "PushRegisteWork";
    private static final String DEVICE_ID = "deviceId";

    public PushRegisteWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start(String deviceId) {
        // Without a device id nothing is queued.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        WorkManager.getInstance(ToolKitApp.getApplication()).enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE,
                request(PushRegisteWork.class, new Data.Builder().putString(DEVICE_ID, deviceId).build(), 0));
    }

    @Override
    protected String body() throws Exception {
        String token = SPUtils.instance().getString("key_fcm_token");
        // With no token yet, returning null makes JsonPostWork end the work as a success without
        // posting; the token is sent only when start is called again after it arrives.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        return new JSONObject().put(DEVICE_ID, getInputData().getString(DEVICE_ID)).put("fcmId", token).toString();
    }

    @Override
    protected Call<?> post(RequestBody body) {
        return RetrofitHelper.instance().getApiService(ApiService.class).reportFcm(body);
    }
}
