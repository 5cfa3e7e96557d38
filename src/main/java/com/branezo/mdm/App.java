/*
 * Bootstraps the management client when the process starts. onCreate installs crash reporting,
 * configures the shared toolkit through MdmApp with the server address, request headers and an
 * enrollment callback, and runs startup checks for Device Owner policy and device identifiers. It
 * then stops early if the stored "imei_lock" flag is set; otherwise it registers listeners, starts
 * Knox only on provisioned devices, and records the location type. Enrollment results are written
 * to SPUtils and CacheUtils. getCommonHeader reads those stored values back for every request, so
 * enrollment changes the headers sent afterwards.
 */
package com.branezo.mdm;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Configuration;

import com.google.gson.JsonObject;
import com.branezo.dpc.PermissionUtils;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.mdm.provision.ProvisioningUtil;
import com.branezo.mdm.push.PushUtils;
import com.branezo.mdm.receiver.DeviceOwnerReceiver;
import com.branezo.mdm.receiver.NetWorkReceiver;
import com.branezo.routerservice.MdmApp;
import com.branezo.routerservice.diag.DiagReporter;
import com.branezo.routerservice.enroll.TokenSelfHeal;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.routerservice.utils.KnoxUtils;
import com.branezo.routerservice.work.AppsReportWork;
import com.branezo.routerservice.work.TaskWork;
import com.branezo.toolkit.bean.EnrollResponse;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.recipe.IEnrollListener;
import com.branezo.toolkit.recipe.ToolConfigBuilder;
import com.branezo.toolkit.utils.ActivityCollector;
import com.branezo.toolkit.utils.DeviceUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

public class App extends Application implements Configuration.Provider {

    /**
     * Set at the start of onCreate, so getApplication returns null until the Application object
     * has been created.
     */
    private static Application mApplication;

    public static Application getApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;

        // 安装全局异常捕获器
        DiagReporter.installCrashReporter(baseUrl());
        try {
            // Runs first inside the try, so the toolkit has its base URL, headers and enrollment
            // listener before the later steps use it.
            initBuildConfig();
            DiagReporter.checkpoint("app.onCreate");
            TokenSelfHeal.runOnce();
            // Device Owner 已就绪时补授自身运行时权限
            ensureSelfPermissions();
            //IMEI/SN在本地没有，则尝试获取
            initImei();
            TaskWork.imeiCheck();
            // IMEI 锁定时不再继续初始化
            if (SPUtils.instance().getBoolean("imei_lock")) {
                return;
            }
            registerConnectChangeBroadcast();
            //没有激活不要初始化
            if (ProvisioningUtil.isDeviceProvisioned(this)) {
                KnoxUtils.init();
            }
            registerLife();
            setLocationType();
            DiagReporter.checkpoint("app.onCreate.done");
        } catch (Throwable e) {
            e.printStackTrace();
            DiagReporter.crash("app.onCreate", e);
        }
    }

    /**
     * 仅在本应用为 Device Owner 时执行：预设锁屏口令、按本地策略对齐 no_factory_reset，
     * READ_PHONE_STATE 未授权时补授全部运行时权限。
     */
    private void ensureSelfPermissions() {
        try {
            // Every step below needs Device Owner rights, so nothing is done without them.
            if (!DpcUtils.isDeviceOwner(this)) return;
            try {
                EasyDevicePolicyManager.instance().initLockScreenPassword();
            } catch (Exception e) {
                // A failure while presetting the lock screen token is only logged; the restriction
                // thread and the permission check still run.
                LogUtils.e("启动时预设重置口令令牌失败: " + e.getMessage(), true);
            }
            // The database lookup runs off the main thread, so it proceeds in parallel with the
            // permission check below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 有本地 disableFactoryReset 策略则按它设置 no_factory_reset，否则仅首次补设默认限制
                    try {
                        TaskData frTask =
                                TabcontrolDb.getInstance().getTaskDao().getTask("disableFactoryReset");
                        final DevicePolicyManager dpm =
                                (DevicePolicyManager) App.this.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        final ComponentName admin = DeviceOwnerReceiver.getComponentName(App.this);
                        // A stored value of 1 adds the restriction and any other value clears it.
                        // Either way the flag is set, so the one-time default below never
                        // reapplies. For example, a value of 0 clears the restriction, and if the
                        // task is later removed, the restriction stays cleared.
                        if (frTask != null && frTask.getValue() != null) {
                            if (frTask.getValue() == 1) {
                                dpm.addUserRestriction(admin, android.os.UserManager.DISALLOW_FACTORY_RESET);
                            } else {
                                dpm.clearUserRestriction(admin, android.os.UserManager.DISALLOW_FACTORY_RESET);
                            }
                            SPUtils.instance().put("fr_default_applied", true);
                            LogUtils.e("恢复出厂限制按本地策略对齐 disableFactoryReset=" + frTask.getValue(), true);
                        } else if (!SPUtils.instance().getBoolean("fr_default_applied")) {
                            dpm.addUserRestriction(admin, android.os.UserManager.DISALLOW_FACTORY_RESET);
                            SPUtils.instance().put("fr_default_applied", true);
                            LogUtils.e("已补设默认限制 no_factory_reset（本机无该策略，本次安装仅此一次）", true);
                        }
                    } catch (Exception e) {
                        LogUtils.e("对齐 no_factory_reset 失败: " + e.getMessage(), true);
                    }
                }
            }).start();
            // The grant below runs only when this one permission is missing; other missing
            // permissions alone do not trigger it.
            if (checkSelfPermission("android.permission.READ_PHONE_STATE")
                    == android.content.pm.PackageManager.PERMISSION_GRANTED) return;
            LogUtils.e("READ_PHONE_STATE 未授权，主动补授全部运行时权限", true);
            PermissionUtils.grantAllPermissions("com.whaty.classpad");
        } catch (Exception e) {
            LogUtils.e("补授权限失败: " + e.getMessage(), true);
        }
    }

    private void initImei() throws ClassNotFoundException {
        // Once the flag is stored, the identifiers are never read again, even if they later
        // change.
        boolean has = SPUtils.instance().getBoolean("has_saved_imei");
        if (has) {
            return;
        }
        String imei1 = DeviceUtils.getImei(0);
        String imei2 = DeviceUtils.getImei(1);
        String sn = DeviceUtils.getSerial();
        // Empty values are stored as well, so later readers see the latest attempt rather than a
        // missing key.
        SPUtils.instance().put("sp_key_imei1", imei1);
        SPUtils.instance().put("sp_key_imei2", imei2);
        SPUtils.instance().put("sp_key_sn", sn);
        // 三项全部为空时不记已保存标记，下次启动重读
        if (TextUtils.isEmpty(imei1) && TextUtils.isEmpty(imei2)
                && TextUtils.isEmpty(sn)) {
            LogUtils.e("initImei: IMEI/SN 全部读不到（权限未就绪），不落存档标记，下次启动重读");
        } else {
            SPUtils.instance().put("has_saved_imei", true);
        }
    }

    /**
     * 注册当前app activity生命周期
     */
    private void registerLife() {
        // Only creation and destruction are forwarded, so ActivityCollector holds each activity
        // from onCreate until onDestroy.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                ActivityCollector.addActivity(activity, activity.getClass());
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                ActivityCollector.removeActivity(activity);
            }
        });
    }

    private void initBuildConfig() {
        MdmApp.init(
                this,
                new ToolConfigBuilder()
                        .baseUrl(baseUrl())
                        .debug(true)
                        .httpHeader(this::getCommonHeader)
                        .controlType(BuildConfig.CONTROL_TYPE)
                        .adminComponent(DeviceOwnerReceiver.getComponentName(this))
                        .channel(BuildConfig.FLAVOR)
                        .enrollListener(new IEnrollListener() {
                            @Override
                            public void success(String str) {
                                try {
                                    // Enrollment results are ignored entirely while the IMEI lock
                                    // is set.
                                    if (SPUtils.instance().getBoolean("imei_lock")) {
                                        return;
                                    }
                                    EnrollResponse enrollResponse = GsonUtils.fromJson(str, EnrollResponse.class);
                                    // An unparseable response is logged and dropped without
                                    // touching any stored values.
                                    if (enrollResponse == null) {
                                        LogUtils.e("EnrollResponse parse error==>" + str);
                                        return;
                                    }
                                    SPUtils.instance().put("key_project_code", enrollResponse.getProjectCode());
                                    CacheUtils.setEnrollCode(enrollResponse.getProjectCode());
                                    CacheUtils.setDeviceID(enrollResponse.getDeviceId());
                                    CacheUtils.setPushTopic(enrollResponse.getPushTopic());
                                    CacheUtils.setMqttCredentials(
                                            enrollResponse.getMqttUrl(),
                                            enrollResponse.getMqttUsername(),
                                            enrollResponse.getMqttPassword());
                                    CacheUtils.setDeviceToken(enrollResponse.getDeviceToken());
                                    CacheUtils.setRegisterTime(enrollResponse.getEnrollTime());
                                    //注册后，所有任务都给0
                                    TaskWork.startPeriod(0);
                                    PushUtils.init(true);
                                    PushUtils.registerFcm();

                                    //更新应用列表
                                    AppsReportWork.start(0);
                                } catch (NoSuchAlgorithmException | IOException | KeyStoreException | CertificateException | KeyManagementException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void fail(String s) {
                            }
                        })
                        .build()
        );
    }

    /**
     * The management server's address: the setting mdm.base_url (a system property) where it is
     * set, else BuildConfig.BASE_URL.
     */
    static String baseUrl() {
        String url = System.getProperty("mdm.base_url");
        // An unset or empty property falls back to the built-in address.
        return TextUtils.isEmpty(url) ? BuildConfig.BASE_URL : url;
    }

    public Map<String, String> getCommonHeader() {
        // All identifying fields are packed as a JSON string under the single "mdmHeader" key.
        JsonObject mdmHeader = new JsonObject();
        // 优先取 SP 中保存的 projectCode，未保存时用默认值
        String spProjectCode = SPUtils.instance().getString("key_project_code");
        mdmHeader.addProperty("projectCode", !TextUtils.isEmpty(spProjectCode)
                ? spProjectCode : BuildConfig.PROJECT_CODE);
        mdmHeader.addProperty("appCode", 504);
        String deviceId = CacheUtils.getDeviceId();
        // Before enrollment stores a device ID, the literal "register" is sent in its place. An
        // unenrolled device therefore sends deviceId "register" together with
        // BuildConfig.PROJECT_CODE.
        mdmHeader.addProperty("deviceId", !TextUtils.isEmpty(deviceId) ? deviceId : "register");
        mdmHeader.addProperty("model", DeviceUtils.getModel());
        mdmHeader.addProperty("brand", Build.BRAND);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mdmHeader", mdmHeader.toString());
        String deviceToken = CacheUtils.getDeviceToken();
        // The token header is left out entirely, not sent empty, until enrollment stores one.
        if (!TextUtils.isEmpty(deviceToken)) {
            map.put("deviceToken", deviceToken);
        }
        return map;
    }

    /**
     * 注册网络监听广播
     */
    private void registerConnectChangeBroadcast() {
        // Checks the lock itself, so the receiver is not registered even if this method is called
        // from elsewhere.
        if (SPUtils.instance().getBoolean("imei_lock")) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetWorkReceiver receiver = new NetWorkReceiver();
        // Registered on the application context and never unregistered, so it receives
        // connectivity broadcasts for the life of the process.
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 定位类型固定为 gao。
     */
    private void setLocationType() {
        LogUtils.d("location type ----->");
        // Overwritten on every start that passes the IMEI lock check.
        SPUtils.instance().put("sp_key_location_type", "gao");
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Supplied to WorkManager through Configuration.Provider; the only change from the
        // defaults is a minimum log level of INFO.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .build();
    }

}
