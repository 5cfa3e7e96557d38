/*
 * Runs the device's server work on WorkManager in three modes chosen by the PARA_TAG input: a
 * push-triggered task fetch, an hourly identity check, and otherwise a data sync. The static
 * starters build requests that differ in tag, input data, network constraint and uniqueness, and
 * doWork dispatches on that tag. Both network paths post JSON synchronously through Retrofit,
 * stamp the last sync time and hand a successful TaskResponse to observers over LiveDataBus
 * "action_data". The identity path compares stored IMEIs and serial with current values and, on a
 * confirmed change or an earlier lock flag, pins the device into this app's kiosk.
 */
package com.branezo.routerservice.work;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.KioskActivity;
import com.branezo.hpush.PushSDK;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.AppInfo;
import com.branezo.toolkit.bean.DataSyncRequest;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.TaskResponse;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.http.ResponseCode;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.utils.ActivityCollector;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.DeviceUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WorkManager creates instances, and all input arrives through getInputData, so each starter must
 * supply the keys its doWork branch reads.
 */
public class TaskWork extends Worker {

    public static final long DEFAULT_TASK_ID = 0L;
    /**
     * Fallback polling period in minutes, used when the stored check cycle can't be read.
     */
    public static final int DEFAULT_CHECK_PERIOD = 60;
    /**
     * Unique name of the periodic sync and tag of the one-off sync requests; as a PARA_TAG value
     * it selects the sync branch, which any unrecognized tag also reaches.
     */
    private static final String WORKNAME = "check_periodic";
    /**
     * Input-data keys written by the starters and read back in doWork.
     */
    private static final String PARA_TAG = "para_tag";
    private static final String PARA_TASK_ID = "para_task_id";
    private static final String PARA_INTFTYPE = "para_intftype";
    /**
     * Tag values that route doWork to the push and identity branches.
     */
    private static final String TAG_WORKNAME_PUSH = "check_push";
    private static final String TAG_WORKNAME_IMEI = "check_imei";

    public TaskWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * checkPeriod is only a flag: 1 cancels work tagged WORKNAME, writes the period back and
     * replaces the periodic request, while any other value keeps an existing schedule; the period
     * always comes from getLoopPeriod.
     */
    public static void startPeriod(int checkPeriod) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .build();
        int period = getLoopPeriod();
        // WorkManager raises periods below 15 minutes to its 15-minute minimum, and task id 0
        // marks a poll rather than a specific task.
        PeriodicWorkRequest myWorkRequest = new PeriodicWorkRequest.Builder(TaskWork.class, period, TimeUnit.MINUTES)
                .setInputData(new Data.Builder().putLong(PARA_TASK_ID, DEFAULT_TASK_ID).putString(PARA_TAG, WORKNAME).build())
                .setConstraints(constraints).build();
        if(checkPeriod == 1) {
            WorkManager.getInstance(ToolKitApp.getApplication()).cancelAllWorkByTag(WORKNAME);
            PrefManager.getInstance().setCheckCycle(period);
            WorkManager.getInstance(ToolKitApp.getApplication()).enqueueUniquePeriodicWork(WORKNAME, ExistingPeriodicWorkPolicy.REPLACE, myWorkRequest);
        }else {
            WorkManager.getInstance(ToolKitApp.getApplication()).enqueueUniquePeriodicWork(WORKNAME, ExistingPeriodicWorkPolicy.KEEP, myWorkRequest);
        }
        LogUtils.d("TaskWork start------------------");
    }


    /**
     * The period must be saved before startPeriod(1), because startPeriod reads it back through
     * getLoopPeriod: reStartPeriod(30) stores 30 and replaces the schedule with a 30-minute one.
     */
    public static void reStartPeriod(int checkPeriod) {
        LogUtils.d("TaskWork reStart------------------" + checkPeriod);
        WorkManager.getInstance(ToolKitApp.getApplication()).cancelAllWorkByTag(WORKNAME);
        PrefManager.getInstance().setCheckCycle(checkPeriod);
        TaskWork.startPeriod(1);
    }

    /**
     * typeArr travels as PARA_INTFTYPE and handlePushData posts it as intfType; each call enqueues
     * a separate run with no network requirement.
     */
    public static void startSingle(long taskId, String typeArr) {
        LogUtils.d("请求任务接口--->" + taskId);
        WorkManager mWorkManager = WorkManager.getInstance(ToolKitApp.getApplication());
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(TaskWork.class).setInputData(new Data.Builder()
                        .putLong(PARA_TASK_ID, taskId)
                        .putString(PARA_TAG, TAG_WORKNAME_PUSH)
                        .putString(PARA_INTFTYPE, typeArr)
                        .build()
                ).addTag(TAG_WORKNAME_PUSH)
                .setConstraints(new Constraints.Builder().build())
                .build();
        mWorkManager.enqueue(myWorkRequest);
    }

    /**
     * Tagged WORKNAME, so startPeriod(1) also cancels it, and it may run offline, in which case
     * handleSyncData catches and logs the call's error.
     */
    public static void dataSync(long taskId) {
        WorkManager mWorkManager = WorkManager.getInstance(ToolKitApp.getApplication());
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(TaskWork.class).setInputData(new Data.Builder()
                        .putLong(PARA_TASK_ID, taskId)
                        .putString(PARA_TAG, WORKNAME)
                        .build()
                ).addTag(WORKNAME)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build())
                .build();
        mWorkManager.enqueue(myWorkRequest);
    }

    /**
     * Same as dataSync except that WorkManager holds it until a network connection exists.
     */
    public static void dataSyncWithConnected(long taskId) {
        WorkManager mWorkManager = WorkManager.getInstance(ToolKitApp.getApplication());
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(TaskWork.class).setInputData(new Data.Builder()
                .putLong(PARA_TASK_ID, taskId)
                .putString(PARA_TAG, WORKNAME)
                .build()
        ).addTag(WORKNAME)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        mWorkManager.enqueue(myWorkRequest);
    }

    //每小时执行一次
    public static void imeiCheck() throws ClassNotFoundException {
        LogUtils.d("imeiCheck");
        // The check runs once at once on the caller's thread, then the hourly request takes over;
        // REPLACE restarts that schedule on each call, and with zero initial delay a worker run
        // can follow almost immediately.
        TaskWork.handleImei();
        WorkManager.getInstance(ToolKitApp.getApplication()).enqueueUniquePeriodicWork(
                TAG_WORKNAME_IMEI,
                ExistingPeriodicWorkPolicy.REPLACE,
                new PeriodicWorkRequest.Builder(TaskWork.class, 1, TimeUnit.HOURS)
                        .setInputData(new Data.Builder()
                                .putLong(PARA_TASK_ID, DEFAULT_TASK_ID)
                                .putString(PARA_TAG, TAG_WORKNAME_IMEI)
                                .build()
                        )
                        .setInitialDelay(0, TimeUnit.MINUTES)
                        .build()
        );
    }

    /**
     * Stored check cycle in minutes, or 60 if reading preferences throws.
     */
    public static int getLoopPeriod() {
        try {
            return PrefManager.getInstance().getCheckCycle();
        }catch (Exception ex) {
            ex.printStackTrace();
            return DEFAULT_CHECK_PERIOD;
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // A missing tag gives null, which matches neither named tag and so takes the sync branch.
        String tag = getInputData().getString(PARA_TAG);
        try {
            if (TextUtils.equals(tag, TAG_WORKNAME_PUSH)) {
                LogUtils.d("TaskWork trigger by push doWork------------------" + Thread.currentThread().getName(), true);
                // The stored flag marks which fetch feeds the next action_data value, false for
                // push and true for polling, while the identity branch leaves it unchanged.
                cacheDataSyncInfo(false);
                //唤醒动作
                handlePushData();
            } else if (TextUtils.equals(tag, TAG_WORKNAME_IMEI)) {
                LogUtils.d("TaskWork trigger by imei doWork------------------" + Thread.currentThread().getName(), true);
                handleImei();
            } else {
                LogUtils.d("TaskWork doWork------------------" + Thread.currentThread().getName(), true);
                //定时轮询
                cacheDataSyncInfo(true);
                handleSyncData();
            }
        } catch (JSONException | ClassNotFoundException e) {
            e.printStackTrace();
            return Result.failure();
        }
        return Result.success();
    }

    /**
     * Persisted through SPUtils so the value outlives this run.
     */
    private void cacheDataSyncInfo(boolean isDataSync) {
        SPUtils.instance().put("key_is_data_sync_command", isDataSync);
    }

    private void handleSyncData() throws JSONException {
        try {
            // The periodic request carries id 0, while dataSync and dataSyncWithConnected pass a
            // real task id.
            long taskId = getInputData().getLong(PARA_TASK_ID, DEFAULT_TASK_ID);
            String jsonString = DataSyncRequest.createPostJson(taskId);
            String mode = SPUtils.instance().getString("kiosk_mode_key");
            // Kiosk fields are added only in single-app kiosk mode and only when checkKiosk finds
            // the app still installed.
            if(TextUtils.equals(mode,"kiosk_mode_single")) {
                AppInfo kioskAppInfo = checkKiosk();
                if(kioskAppInfo != null) {
                    //If there is no kiosk app, reporting kiosk information is prohibited
                    JSONObject jsonObj = new JSONObject(jsonString);
                    jsonObj.put("kioskAppName", kioskAppInfo.getAppName());
                    jsonObj.put("kioskCode", kioskAppInfo.getAppCode());
                    jsonObj.put("kioskVersion", kioskAppInfo.getAppVersion());
                    jsonObj.put("kioskPackageName", kioskAppInfo.getAppPkgName());
                    jsonString = jsonObj.toString();
                }
            }
            retrofit2.Response<String> response = RetrofitHelper.instance()
                    .getStrApiService(ApiService.class)
                    .dataSyncStr(
                            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString)
                    ).execute();
            // Any 2xx stamps the sync time before the body is parsed, so a later result or data
            // check that ends the run still leaves it updated.
            if (response.code() >= 200 && response.code() < 300) {
                SPUtils.instance().put("last_sync_data_time", System.currentTimeMillis());
                TaskResponse taskResponse = TaskResponse.parseJson(response.body());
                // A null parse, a non-success result or an empty task list ends the run with
                // nothing posted.
                if (null == taskResponse || taskResponse.getResult() != ResponseCode.SUCCESS) {
                    LogUtils.e("TaskWork handleSyncData result error: taskResponse is empty ");
                    return;
                }
                if (taskResponse.getData() == null || taskResponse.getData().isEmpty()) {
                    LogUtils.d("taskResponse data is empty");
                    return;
                }

                String sp_data_snd5 = SPUtils.instance().getString("sync_data_md5");
                // The server's md5 overwrites the stored one on every successful response that
                // carries data.
                SPUtils.instance().put("sync_data_md5", taskResponse.getMd5());//每次都保存最近的数据

                if (taskResponse.getResult() == ResponseCode.SUCCESS) {
                    // postValue is the LiveData call meant for background threads and delivers the
                    // response to observers on the main thread.
                    LiveDataBus.get().with("action_data", TaskResponse.class).postValue(taskResponse);
                } else {
                    LogUtils.e("TaskWork response result error:" + taskResponse.getResult(), true);
                }
            } else {
                LogUtils.e("TaskWork handleSyncData error,code-->" + response.code() + "; msg->" + response.body());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("TaskWork execute error:" + e.getMessage(), true);
        }
    }

    /**
     * Returns null when no single kiosk is recorded, its package name is empty, the app is no
     * longer installed, or any package lookup throws; otherwise it fills label, package name,
     * versionName and versionCode.
     */
    private AppInfo checkKiosk()throws PackageManager.NameNotFoundException{
        KioskApp kioskApp = TabcontrolDb.getInstance().getKioskAppDao().getSingleKiosk();
        //检查kiosk app是否还在
        if( null == kioskApp || TextUtils.isEmpty(kioskApp.getPkgName())
                || ! AppUtils.isAppInstalled(kioskApp.getPkgName())) {
            return null;
        }
        try {
            PackageManager pm = ToolKitApp.getApplication().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(kioskApp.getPkgName(), PackageManager.GET_META_DATA);
            AppInfo appInfo = new AppInfo();
            String appName = applicationInfo.loadLabel(pm).toString();
            appInfo.setAppPkgname(applicationInfo.packageName);
            appInfo.setAppName(appName);
            PackageInfo packageInfo = pm.getPackageInfo(kioskApp.getPkgName(),0);
            appInfo.setAppVersion(packageInfo.versionName);
            appInfo.setAppCode(packageInfo.versionCode);
            return appInfo;
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private void handlePushData() throws JSONException {
        JSONObject obj = new JSONObject();
        try {
            long taskId = getInputData().getLong(PARA_TASK_ID, DEFAULT_TASK_ID);
            String typeArr = getInputData().getString(PARA_INTFTYPE);
            // JSONObject.put with a null value removes the key, so a run started without a type
            // sends no intfType.
            obj.put("taskId", taskId);
            obj.put("intfType", typeArr);
            retrofit2.Response<String> response = RetrofitHelper.instance()
                    .getStrApiService(ApiService.class)
                    .controlStr(
                            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString())
                    ).execute();
            if (response.code() >= 200 && response.code() < 300) {
                SPUtils.instance().put("last_sync_data_time", System.currentTimeMillis());
                TaskResponse taskResponse = TaskResponse.parseJson(response.body());
                if (null == taskResponse || taskResponse.getResult() != ResponseCode.SUCCESS) {
                    LogUtils.e("taskResponse is empty");
                    return;
                }
                if (taskResponse.getData() == null || taskResponse.getData().isEmpty()) {
                    LogUtils.d("taskResponse data is empty");
                    return;
                }
                if (taskResponse.getResult() == ResponseCode.SUCCESS) {
                    LogUtils.d("TaskWork response success,send live data message--");
                    // The server's task id is stored, and the task list sorted, before observers
                    // receive the response.
                    SPUtils.instance().put("data_task_id", taskResponse.getTaskId());
                    taskResponse.sortTaskList();
                    LiveDataBus.get().with("action_data", TaskResponse.class).postValue(taskResponse);
                } else {
                    LogUtils.e("TaskWork response result error:" + taskResponse.getResult(), true);
                }
            } else {
                LogUtils.e("TaskWork handlePushData error,code-->" + response.code() + "; msg->" + response.body());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("TaskWork execute error:" + e.getMessage(), true);
        }
    }

    /**
     * 对比一个身份标识（IMEI1/IMEI2/SN）是否已变更：仅当历史值与当前值都非空
     * 且两者不相等时才视为变更。
     */
    private static boolean identityChanged(String saved, String current, String what) {
        if (TextUtils.isEmpty(saved) || TextUtils.isEmpty(current)) {
            LogUtils.d("identityChanged(" + what + ") 无法比对: saved=[" + saved + "] current=[" + current + "]");
            return false;
        }
        boolean changed = !TextUtils.equals(saved, current);
        if (changed) {
            LogUtils.e(what + " 已变更: saved=[" + saved + "] current=[" + current + "]", true);
        }
        return changed;
    }

    /**
     * Values are compared only when both are non-empty, so an unread cache never counts as a
     * change: saved IMEI1 empty and current IMEI1 present gives false.
     */
    private static void handleImei() throws ClassNotFoundException {
        String imei1 = SPUtils.instance().getString("sp_key_imei1");
        String imei2 = SPUtils.instance().getString("sp_key_imei2");
        String sn = SPUtils.instance().getString("sp_key_sn");
        String currentImei1 = DeviceUtils.getImei(0);
        String currentImei2 = DeviceUtils.getImei(1);
        String currentSn = DeviceUtils.getSerial();
        boolean isIMEILock = SPUtils.instance().getBoolean("imei_lock");
        LogUtils.d("initImei1 = " + imei1 + " initImei2 = " + imei2 + "initSn = " + sn +
                " curImei1 = " + currentImei1 + " curImei2 = " + currentImei2 + " curSn = " + currentSn +
                " isIMEILock = " + isIMEILock);

        //只有身份确凿变更（非缓存为空导致的误判）或历史上已被锁定过，才需要继续执行
        boolean identityMismatch = identityChanged(imei1, currentImei1, "IMEI1")
                || identityChanged(imei2, currentImei2, "IMEI2")
                || identityChanged(sn, currentSn, "SN");
        // Without a confirmed change the run continues only if an earlier run set imei_lock, so
        // once set, later runs keep relocking until the kiosk is found showing.
        if (!identityMismatch && !isIMEILock) {
            return;
        }

        boolean isLockExist = ActivityCollector.isActivityExist(KioskActivity.class);
        boolean isLockMode = TextUtils.equals(SPUtils.instance().getString("current_kiosk_key"), "kiosk_mode_lock");
        LogUtils.d("isLockExist = " + isLockExist + " isLockMode = " + isLockMode);
        // Lock mode is active and KioskActivity is alive, so the device is already locked and
        // nothing more is done.
        if (isLockMode && isLockExist) {
            return;
        }

        LogUtils.d("lock execute----");
        //锁定IMEI 再次启动APP启动。
        SPUtils.instance().put("imei_lock", true);
        // Pins this app as kiosk through the DPC gateway with empty callbacks, so the outcome goes
        // unobserved, then releases the push SDK.
        EasyDevicePolicyManager.instance().getDpcGateWay().setKiosk(ToolKitApp.getApplication().getPackageName(), o -> {}, o -> {});
        PushSDK.release();

        if (identityMismatch) {
            //仅在身份确凿变更时才关闭USB数据传输
            LogUtils.e("身份确凿变更，关闭 USB 数据通道", true);
            EasyDevicePolicyManager.instance().getDpcGateWay().setUsbDataSignalingEnabled(false);
        } else {
            LogUtils.e("因历史 imei_lock 标记而锁定（非确凿变更），保留 USB 通道以便运维介入", true);
        }
    }

}
