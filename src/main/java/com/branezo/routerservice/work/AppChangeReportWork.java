/*
 * Queues and posts a report of one package's removal, install or update. start puts the package
 * name, the change type, the extra value and the time of the call into the work input. body runs
 * later, through JsonPostWork once the device is online, and turns that input into JSON. For an
 * install or update it also adds the label and version that the package manager holds at that
 * moment. A removal reports its own time when one was given, otherwise the time it was queued.
 */
package com.branezo.routerservice.work;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.network.RetrofitHelper;

import org.json.JSONObject;

import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * One app's change (client/changeAppReport): type 0 removed, 1 installed, 2 updated. For a
 * removal the last argument is the removal time, otherwise the task that installed it (0 when the
 * user did).
 */
public class AppChangeReportWork extends JsonPostWork {
    private static final String PKG = "pkgName";
    private static final String TYPE = "type";
    private static final String EXTRA = "extra";
    private static final String TIME = "time";

    public AppChangeReportWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Type 0 is a removal, and for it timeOrTaskId is the removal time; for any other type the
     * same value is sent as taskId.
     */
    public static void start(String packageName, int type, long timeOrTaskId) {
        Data input = new Data.Builder().putString(PKG, packageName).putInt(TYPE, type)
                .putLong(EXTRA, timeOrTaskId).putLong(TIME, System.currentTimeMillis()).build();
        WorkManager.getInstance(ToolKitApp.getApplication()).enqueue(request(AppChangeReportWork.class, input, 0));
    }

    @Override
    protected String body() throws Exception {
        String pkg = getInputData().getString(PKG);
        int type = getInputData().getInt(TYPE, 0);
        long extra = getInputData().getLong(EXTRA, 0);
        // Worked cases: a removal with extra 1700 sends time 1700 and taskId 0; a removal with
        // extra 0 sends the queued time and taskId 0; an install with extra 42 sends the queued
        // time and taskId 42.
        JSONObject json = new JSONObject().put(PKG, pkg).put(TYPE, type)
                .put(TIME, type == 0 && extra > 0 ? extra : getInputData().getLong(TIME, 0))
                .put("taskId", type == 0 ? 0 : extra);
        // Only installs and updates read the package manager, because a removed package has
        // nothing left to read.
        if (type != 0) {
            PackageManager pm = getApplicationContext().getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(pkg, 0);
                json.put("appName", String.valueOf(info.applicationInfo.loadLabel(pm)))
                        .put("versionName", info.versionName)
                        .put("versionCode", info.getLongVersionCode());
            } catch (PackageManager.NameNotFoundException e) {
                // removed again before the report ran: the package name alone goes
            }
        }
        return json.toString();
    }

    @Override
    protected Call<?> post(RequestBody body) {
        return RetrofitHelper.instance().getApiService(ApiService.class).changeAppReport(body);
    }
}
