/*
 * Reports the whole list of user apps. start queues the report under one unique name and replaces
 * any request still pending, so a burst of calls within the delay ends in a single post. That post
 * carries the list as it is read when the work runs.
 */
package com.branezo.routerservice.work;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.network.RetrofitHelper;

import org.json.JSONArray;
import org.json.JSONObject;


import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Installed-app list report (client/appListReport): every app the user installed or updated, as
 * it stands when the work runs.
 */
public class AppsReportWork extends JsonPostWork {
    private static final String TAG = "AppsReportWork";

    public AppsReportWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * REPLACE cancels a pending request and starts the delay again, so the latest call decides
     * when the report goes.
     */
    public static void start(long delaySeconds) {
        WorkManager.getInstance(ToolKitApp.getApplication()).enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE,
                request(AppsReportWork.class, Data.EMPTY, delaySeconds));
    }

    @Override
    protected String body() throws Exception {
        PackageManager pm = getApplicationContext().getPackageManager();
        JSONArray apps = new JSONArray();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            // Skips packages with no application info and system apps that were never updated;
            // updated system apps stay in the list.
            if (app == null || ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
                continue;
            }
            apps.put(new JSONObject().put("appPkgName", info.packageName)
                    .put("appName", String.valueOf(app.loadLabel(pm)))
                    .put("appVersion", info.versionName)
                    .put("appCode", (int) info.getLongVersionCode()));
        }
        // Always posted as {"data": [...]}, with an empty array when no app qualifies; body never
        // returns null here.
        return new JSONObject().put("data", apps).toString();
    }

    @Override
    protected Call<?> post(RequestBody body) {
        return RetrofitHelper.instance().getStrApiService(ApiService.class).appListReport(body);
    }
}
