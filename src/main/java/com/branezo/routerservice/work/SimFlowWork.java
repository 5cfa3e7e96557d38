/*
 * Collects mobile data usage for each SIM over the five days before the run and uploads it to the
 * server as one JSON report. doWork reads each slot's IMSI through SystemApi and queries
 * NetworkStatsUtils for five 24-hour windows, building one SimDailyFlow per window. The list goes
 * out as a {"data": [...]} body in a synchronous Retrofit call, and only an HTTP success yields
 * Result.success. startPeriod schedules a daily run for a device-owner app on a connected network,
 * and startSingle queues one run with no constraints.
 */
package com.branezo.routerservice.work;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.system.api.SystemApi;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.SimDailyFlow;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.NetworkStatsUtils;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SimFlowWork extends Worker {
    private static final String TAG = "SimFlowWork";

    /**
     * Number of past days reported per SIM, so two readable SIMs give up to ten records.
     */
    private static final int SIM_PERIOD = 5;

    public SimFlowWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        int simCount = NetworkUtils.getSimCount();
        if(simCount<=0){
            LogUtils.d(TAG +" no sim card");
            return Result.failure();
        }
        List<SimDailyFlow> simFlows = new ArrayList<>();
        SystemApi systemApi = SystemApi.getInstance(ToolKitApp.getApplication());
        for(int i =0;i< simCount;i++){
            // The try sits inside the loop, so an error on one slot drops only that slot's records
            // and the next slot is still tried.
            try {
                String imsi = systemApi.getImsi(i);
                // Stats are queried by IMSI, so a slot without one is skipped.
                if(!TextUtils.isEmpty(imsi)) {
                    for(int j=1;j<=SIM_PERIOD;j++){
                        // j runs from 1 to 5, so getDayBefore receives -1 through -5, and the
                        // result is used as the start of that day's window.
                        long startTimeLong = TimeUtils.getDayBefore(j*-1);
                        // The window ends one millisecond short of 24 hours, so consecutive days
                        // don't overlap: a start of 0 gives an end of 86,399,999.
                        long endTimeLong = (startTimeLong + 24*3600*1000) -1 ;
                        LogUtils.d("day= -"+j+" startTime=>"+startTimeLong+" endTime=>"+endTimeLong);
                        long traffic = NetworkStatsUtils.querySummary(imsi, startTimeLong, endTimeLong);
                        LogUtils.d("imsi->" + imsi  +" startTime->"+startTimeLong+ " day totalBytes==>" + traffic );
                        SimDailyFlow simFlow = new SimDailyFlow();
                        simFlow.setImsi(imsi);
                        simFlow.setStartTime(startTimeLong);
                        simFlow.setTotalBytes(traffic);
                        simFlows.add(simFlow);
                    }
                }
            }catch (Exception ex) {
                ex.printStackTrace();
                LogUtils.d("getImsi error-->" + ex.getMessage());
            }
        }
        
        if(simFlows.isEmpty()){
            return Result.failure();
        }
        JSONObject sumbitObj = new JSONObject();
        try {
            // Re-parsing Gson's text into a JSONArray nests the records as an array under "data"
            // instead of as a quoted string.
            JSONArray array = new JSONArray(GsonUtils.toJson(simFlows));
            sumbitObj.put("data", array);
        }catch (JSONException ex) {
            ex.printStackTrace();
            LogUtils.e("json error: " + ex.getMessage());
        }
        try {
            // execute() blocks on the worker's background thread, and a non-2xx response or any
            // thrown exception falls through to Result.failure.
            Response<?> response = RetrofitHelper.instance()
                    .getApiService(ApiService.class)
                    .reportFlow(
                            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), sumbitObj.toString())
                    ).execute();
            if(response.isSuccessful()){
                return Result.success();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return Result.failure();
    }

    public static void startPeriod() {
        // Nothing is enqueued unless this app is device owner.
        if(!DpcUtils.isDeviceOwner(ToolKitApp.getApplication())) {
            LogUtils.e("MDM is not device owner");
            return;
        }
        WorkManager mWorkManager = WorkManager.getInstance(ToolKitApp.getApplication());
        PeriodicWorkRequest myWorkRequest = new PeriodicWorkRequest.Builder(SimFlowWork.class, 24, TimeUnit.HOURS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        // KEEP leaves an existing run under this unique name untouched, so repeated calls don't
        // reset the 24-hour timer.
        mWorkManager.enqueueUniquePeriodicWork(TAG,ExistingPeriodicWorkPolicy.KEEP, myWorkRequest);
        LogUtils.d("TaskWork start------------------");
    }

    /**
     * Neither checks device owner nor requires a network, and the request is tagged rather than
     * uniquely named, so repeated calls queue separate runs.
     */
    public static void startSingle() {
        WorkManager mWorkManager = WorkManager.getInstance(ToolKitApp.getApplication());
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(SimFlowWork.class)
                .addTag(TAG)
                .setConstraints(new Constraints.Builder().build())
                .build();
        mWorkManager.enqueue(myWorkRequest);
    }
}
