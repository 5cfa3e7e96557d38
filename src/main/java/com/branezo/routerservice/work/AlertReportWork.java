package com.branezo.routerservice.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.branezo.routerservice.bean.GeoFenceReport;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.AlertData;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.utils.DeviceUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Alert report (client/alertLogReport): which alert fired (alertId, alertType), the threshold it
 * crossed (size) and what was measured, with the time it fired.
 */
public class AlertReportWork extends JsonPostWork {
    private static final String BODY = "body";
    /** Alert type of a geofence alert, as AlertHandler unlocks it. */
    private static final int TYPE_GEO_FENCE = 4;

    public AlertReportWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /** Battery level fell to the threshold size. */
    public static void startBattery(int size, AlertData alertData) {
        Map<String, Object> body = alert(alertData);
        body.put("size", size);
        // The level is read when the alert is queued, not when the post finally runs.
        body.put("batteryLevel", DeviceUtils.getBatteryLevel());
        start(body);
    }

    /** Battery dropped by the first configured size within the hour. */
    public static void startBatteryPower(AlertData alertData) {
        // Only the first configured size is used. An empty size list throws here, on the caller's
        // thread, and no report is queued.
        startBattery(alertData.getSize().get(0).intValue(), alertData);
    }

    /** Free RAM or storage fell below the threshold size of total. */
    public static void startStorage(long size, long total, AlertData alertData) {
        Map<String, Object> body = alert(alertData);
        body.put("size", size);
        body.put("total", total);
        start(body);
    }

    /** The device left every geofence; customId is the fence's alert id. */
    public static void startGeoFence(GeoFenceReport report, String customId) {
        // Built without alert(): the id comes from the fence and the time from the report rather
        // than the clock.
        Map<String, Object> body = new HashMap<>();
        body.put("alertId", customId);
        body.put("alertType", TYPE_GEO_FENCE);
        body.put("latitude", report.getLatitude());
        body.put("longitude", report.getLongitude());
        body.put("site", report.getSite());
        body.put("time", report.getTimestamp());
        start(body);
    }

    private static Map<String, Object> alert(AlertData alertData) {
        Map<String, Object> body = new HashMap<>();
        body.put("alertId", alertData.getAlertId());
        body.put("alertType", alertData.getAlertType());
        // This is the time the report is queued. A delayed or retried post still carries it.
        body.put("time", System.currentTimeMillis());
        return body;
    }

    private static void start(Map<String, Object> body) {
        // The JSON is serialized here and body() returns it unchanged, so every value is fixed at
        // queue time. This is not unique work, so each alert queues its own request.
        WorkManager.getInstance(ToolKitApp.getApplication()).enqueue(
                request(AlertReportWork.class, new Data.Builder().putString(BODY, new JSONObject(body).toString()).build(), 0));
    }

    @Override
    protected String body() {
        return getInputData().getString(BODY);
    }

    @Override
    protected Call<?> post(RequestBody body) {
        return RetrofitHelper.instance().getStrApiService(ApiService.class).alertLogReport(body);
    }
}
