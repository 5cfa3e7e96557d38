/*
 * Starts the MDM side of the app and supplies the device data the shared toolkit asks for. init
 * sets up ToolKitApp, starts MdmService, registers the router callback and installs an OkDownload
 * instance built on OkHttp with 30 second timeouts. The callback fills enroll and heartbeat
 * requests with storage, uptime, SIM, phone-number and traffic fields, each read in its own try
 * block so one failing field does not stop the rest. It also forwards log-capture stops, cache
 * reads, uninstall reports, Wi-Fi setting control, location state and history-policy checks to
 * their managers. initPhoneInfo and getSingalInfo read per-slot SIM data through SystemApi.
 */
package com.branezo.routerservice;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.liulishuo.okdownload.core.file.CustomProcessFileStrategy;
import com.system.api.StorageUtil;
import com.system.api.SystemApi;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.KioskUtils;
import com.branezo.routerservice.appmanager.AppRestrictionsProxy;
import com.branezo.routerservice.log.LogCaptureManager;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.routerservice.work.AppChangeReportWork;
import com.branezo.system.core.DeviceApiManager;
import com.branezo.system.core.DevicePolicyApiManager;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.DataSyncRequest;
import com.branezo.toolkit.bean.EnrollRequest;
import com.branezo.toolkit.bean.SimFlow;
import com.branezo.toolkit.bean.SingalInfo;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.recipe.IRouterCallback;
import com.branezo.toolkit.recipe.ToolConfig;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.NetworkStatsUtils;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.utils.TelephonUtils;
import com.branezo.toolkit.utils.TimeUtils;
import com.branezo.toolkit.utils.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MdmApp {

    /**
     * ToolKitApp.init runs first because the rest of this class reads the application back through
     * ToolKitApp.getApplication.
     */
    public static void init(Application application, ToolConfig config) {

        ToolKitApp.init(application, config);
        MdmService.start(application);
        initRouterCallback();

        // Downloads go through this OkDownload singleton, whose connections use the OkHttp builder
        // below and whose files are handled by CustomProcessFileStrategy.
        OkDownload.setSingletonInstance(
                new OkDownload.Builder(application)
                        .processFileStrategy(new CustomProcessFileStrategy())
                        .connectionFactory(
                                new DownloadOkHttp3Connection.Factory().setBuilder(createOkHttpBuilder())
                        ).build()
        );
    }

    /**
     * 创建 OkHttpClient 构建器
     */
    private static OkHttpClient.Builder createOkHttpBuilder() {
        // The builder is handed to DownloadOkHttp3Connection.Factory unbuilt; connect, write and
        // read each wait at most 30 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // 超时设置
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS); // socket timeout for files

        return builder;
    }

    private static void initRouterCallback() {
        ToolUtils.callRouterService(new IRouterCallback() {
            @Override
            public void generateEnrollExt(EnrollRequest request) {
                // A null request is left alone, and catching Throwable below means a failed ROM
                // size read only leaves that field unset.
                if (request == null) {
                    return;
                }
                // 任一异常(含 Error)都跳过该字段，不影响注册
                try {
                    // From Android O the size comes from the system StorageUtil, and below it from
                    // the toolkit StorageUtil; in both cases it is sent as a decimal string.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        request.setRomSize(String.valueOf(StorageUtil.getInstance(ToolKitApp.getApplication()).getTotalSize()));
                    }else{
                        request.setRomSize(String.valueOf(com.branezo.toolkit.utils.StorageUtil.getTotalStorage()));
                    }
                } catch (Throwable e) {
                    LogUtils.e("generateEnrollExt 取 romSize 失败(不影响注册): " + e.getMessage(), true);
                }
            }

            @Override
            public void generateDataSyncExt(DataSyncRequest request) {
                if (request == null) {
                    return;
                }
                // 逐字段独立降级，任一异常(Exception 或 Error)只丢该项，不中断心跳/其它字段
                try {
                    // Uses the same version split as the enroll ROM size, but for used space
                    // instead of total.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        request.setRomUsed(String.valueOf(StorageUtil.getInstance(ToolKitApp.getApplication()).getUsedSize()));
                    }else{
                        request.setRomUsed(String.valueOf(com.branezo.toolkit.utils.StorageUtil.getUsedStorage()));
                    }
                } catch (Throwable e) {
                    LogUtils.e("dataSyncExt 取 romUsed 失败(不影响心跳): " + e.getMessage(), true);
                }
                try {
                    // The string concatenation stores the boot time as text.
                    request.setUptime(""+DeviceApiManager.getInstance().getBootTime());
                } catch (Throwable e) {
                    LogUtils.e("dataSyncExt 取 uptime 失败(不影响心跳): " + e.getMessage(), true);
                }
                try {
                    request.setKioskAppUptime(""+ KioskUtils.getkioskUptime());
                } catch (Throwable e) {
                    LogUtils.e("dataSyncExt 取 kioskAppUptime 失败(不影响心跳): " + e.getMessage(), true);
                }
                try {
                    // Both system-only steps share one try, so an exception inside initPhoneInfo
                    // also skips the fota version and the signal info for that heartbeat.
                    if(ToolKitApp.isSystemUid()) {
                        initPhoneInfo(request);
                        request.setFotaVersion(DeviceApiManager.getInstance().getSystemProperties("ro.fota.version"));
                    }
                    if(ToolKitApp.isSystemTrans()){
                        getSingalInfo(request);
                    }
                } catch (Throwable e) {
                    // 系统态字段任何异常(含 Error)皆降级为缺省
                    LogUtils.e("dataSyncExt 取系统态字段失败(不影响心跳): " + e.getMessage(), true);
                }
            }

            @Override
            public void stopLogCapture(long id) {
                try {
                    // the time of a capture that a newer one ended early leaves the newer running
                    if (id == PrefManager.getInstance().getLogLastTaskId()) {
                        // Ids other than the last started log task are ignored, and an IOException
                        // from stopping is only logged.
                        LogCaptureManager.getInstance().stopLogCapture(id);
                    }
                } catch (IOException e) {
                    LogUtils.d("stopLogCapture error: " + e.getMessage());
                }
            }

            @Override
            public String getCacheData(String key) {
                return CacheUtils.getCacheData(key);
            }

            @Override
            public void onPackageUninstalled(String packageName,long uninstallTime) {
                // The uninstall is passed to AppChangeReportWork with 0 as its middle argument and
                // the given uninstall time.
                AppChangeReportWork.start(packageName,0,uninstallTime);
            }

            @Override
            public void disableWifiSetting(boolean disable) {
                // 仅系统态设备调用
                if(ToolKitApp.isSystemTrans()) {
                    // On other devices the call does nothing.
                    DevicePolicyApiManager.getInstance().disableWifiSetting(disable);
                }
            }

            @Override
            public boolean isLocationEnable() {
                return EasyDevicePolicyManager.instance().getDpcGateWay().isLocationEnabled();
            }

            @Override
            public void checkHistroyPolicy(List<TaskData> list) {
                try {
                    // A NameNotFoundException from the check is logged and dropped, so the caller
                    // never sees it.
                    AppRestrictionsProxy.checkHistroyPolicy(list);
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.d("checkHistroyPolicy error: " + e.getMessage());
                }
            }
        });

    }

    /**
     * Fills three per-slot lists in parallel, one entry per slot each, and sets them on the
     * request only when at least one SIM slot exists.
     */
    public static void initPhoneInfo(final DataSyncRequest request) {
        int simCount = NetworkUtils.getSimCount();
        List<String> mImsiData = new ArrayList<>();
        List<String> mPhoneNo = new ArrayList<>();
        List<String> mMccMncData = new ArrayList<>();
        // With no slots the method returns before touching the request, so its IMSI, MCC/MNC and
        // phone fields keep their earlier values.
        if (simCount <= 0) {
            return;
        }
        SystemApi systemApi = SystemApi.getInstance(ToolKitApp.getApplication());
        for (int i = 0; i < simCount; i++) {

            try {
                mImsiData.add(systemApi.getImsi(i));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("getImsi error-->" + e.getMessage());
                // On failure an empty string is added in place of the IMSI so that index i still
                // matches slot i in all three lists.
                mImsiData.add("");
            }
            try {
                String phoneNo = systemApi.getPhoneNumber(i);
                LogUtils.d("phoneNo==getPhoneNumber:" + phoneNo);
                // When getPhoneNumber gives null or empty, getLine1Number for the same slot is
                // tried, and its result is added even if it is empty too.
                if (TextUtils.isEmpty(phoneNo)) {
                    phoneNo = systemApi.getLine1Number(i);
                    LogUtils.d("phoneNo==getLine1Number:" + phoneNo);
                }
                mPhoneNo.add(phoneNo);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("getPhoneNumber error-->" + e.getMessage());
                mPhoneNo.add("");
            }
            try {
                mMccMncData.add(systemApi.getMccMnc(i));
            } catch (Exception e) {
                e.printStackTrace();
                // The MCC/MNC failure is not logged through LogUtils, unlike the two above, but
                // still adds an empty entry.
                mMccMncData.add("");
            }
        }

        request.setImsi(mImsiData);
        request.setMccmnc(mMccMncData);
        request.setTelNo(mPhoneNo);
    }

    /**
     * Signal strengths are always set, as JSON or an empty string when the list is null; per-SIM
     * traffic is set only when at least one slot exists.
     */
    public static void getSingalInfo(final DataSyncRequest request) {
        List<SingalInfo> singalInfos = TelephonUtils.getSignalStrengths();
        request.setTelephonys(singalInfos == null ? "" : GsonUtils.toJson(singalInfos));

        int simCount = NetworkUtils.getSimCount();
        // With no slots simFlows is never set, while telephonys has already been set.
        if (simCount <= 0) {
            return;
        }
        List<SimFlow> mSimFlows = new ArrayList<>();
        SystemApi systemApi = SystemApi.getInstance(ToolKitApp.getApplication());

        for (int i = 0; i < simCount; i++) {
            try {
                String imsi = systemApi.getImsi(i);
                SimFlow simFlow = new SimFlow();
                // Traffic is counted only for slots with a readable IMSI; an empty one still gets
                // a SimFlow with both totals at 0.
                if (!TextUtils.isEmpty(imsi)) {
                    simFlow.setImsi(imsi);
                    // The day total covers the start of today up to now and the month total the
                    // first day of this month up to now, both counted for that IMSI.
                    long currentDay_totalBytes = NetworkStatsUtils.querySummary(imsi, TimeUtils.getCurrentDayTimeMills(), System.currentTimeMillis());
                    LogUtils.d("imsi:" + imsi + " current day totalBytes==>" + currentDay_totalBytes);
                    simFlow.setDayFlow(currentDay_totalBytes);
                    long currentMonth_totalBytes = NetworkStatsUtils.querySummary(imsi, TimeUtils.getCurrentMonthFirstDayTimeMills(), System.currentTimeMillis());
                    LogUtils.d("imsi:" + imsi + " current month totalBytes==>" + currentMonth_totalBytes);
                    simFlow.setMonthFlow(currentMonth_totalBytes);
                } else {
                    simFlow.setDayFlow(0);
                    simFlow.setMonthFlow(0);
                    LogUtils.d("imsi is empty--");
                }
                mSimFlows.add(simFlow);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("getImsi error-->" + e.getMessage());
            }
        }
        // The list is sent as a JSON string, which is an empty array when every slot failed.
        request.setSimFlows(GsonUtils.toJson(mSimFlows));
    }

}
