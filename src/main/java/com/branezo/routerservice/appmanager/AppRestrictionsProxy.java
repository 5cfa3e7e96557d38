/*
 * Applies per-package app policies, received as a JSON task payload, through the device policy
 * manager: suspension, icon hiding, notification blocking, keep-alive, runtime permission grants
 * and update checks. applyPolicy parses the payload, queues the database write on the database
 * thread pool, then applies each package on the calling thread and reports every failed step
 * through a single fail callback. The stored policies in AppPolicyDao are shared state:
 * checkAppPolicy replays one package's stored policy, checkKeepAlive scans all of them, and
 * checkHistroyPolicy replays whole stored tasks through applyPolicy. Hiding consults
 * SystemAppKeepList so that protected packages are never hidden.
 */
package com.branezo.routerservice.appmanager;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.system.api.NotificationApi;
import com.branezo.dpc.core.DevicePolicyManagerGateway;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.KioskUtils;
import com.branezo.dpc.notify.UpdateActivity;
import com.branezo.routerservice.db.MdmDbHelper;
import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.AppPolicy;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.db.AppPolicyDao;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.download.EasyDownloadManager;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class AppRestrictionsProxy {

    private static final String TAG = "AppRestrictionsProxy";

    /**
     * Calls exactly one of success or fail, on the calling thread, after all packages are
     * processed. Fail is called when the payload parses to null or an empty list, or when any
     * package reports a problem. The policies are stored in the database first (a cleared one is
     * removed), even if applying them later fails.
     */
    public static void applyPolicy(long taskId, TaskData task, Consumer<Void> success, Consumer<Exception> fail) throws PackageManager.NameNotFoundException {
        LogUtils.d("applyPolicy===>" + task.toString());
        List<AppPolicy> policies = GsonUtils.fromJson(task.getExtend(), new TypeToken<List<AppPolicy>>() {
        }.getType());
        if (policies == null || policies.isEmpty()) {
            fail.accept(new Exception("appPolicy \u53c2\u6570\u4e3a\u7a7a\u6216\u89e3\u6790\u5931\u8d25"));
            return;
        }

        // The DAO is fetched on the calling thread but only used inside the queued task, so the
        // insert or delete is asynchronous and may finish after the callbacks below have already
        // fired.
        final AppPolicyDao appPolicyDao = TabcontrolDb.getInstance().getAppPolicyDao();
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                // A disabled task removes every stored policy, not only the packages listed in
                // this payload.
                if (task.enable()) {
                    appPolicyDao.insert(policies);
                } else {
                    // a cleared policy is not applied again on install or at the fence checks
                    appPolicyDao.deleteAll();
                }
            }
        });

        Context context = ToolKitApp.getApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = ToolKitApp.getAdminComponent();
        // 受保护包集合只计算一次，供所有包复用
        Set<String> keepList = SystemAppKeepList.get(context);
        // Collects one message per failed step, so a single package can add several entries; a
        // non-empty list turns the final callback into fail.
        List<String> aborted = new ArrayList<>();
        boolean enable = task.enable();
        // 策略关闭时，或有包不需挂起时，需重新合并时间围栏的挂起状态
        boolean needMergeFence = !enable;

        // Fetched once and reused for every camera and permission grant in the loop.
        DevicePolicyManagerGateway gateWay = EasyDevicePolicyManager.instance().getDpcGateWay();
        for (AppPolicy appPolicy : policies) {
            String pkg = appPolicy.getPkgName();
            // 本机没有该包（未安装且未隐藏）则跳过
            if (TextUtils.isEmpty(pkg) || !isPresent(context, dpm, admin, pkg)) {
                LogUtils.d(TAG, "appPolicy==> \u672c\u673a\u6ca1\u6709 " + pkg);
                continue;
            }
            // 策略关闭时一律解除挂起、恢复显示
            boolean wantSuspend = enable && appPolicy.disableApp();
            boolean wantHide = enable && appPolicy.hideIcon();
            if (!wantSuspend) {
                needMergeFence = true;
            }

            // 逐包捕获异常，避免一个包失败影响其余包
            try {
                // The platform returns the packages it could not change, so a non-empty array
                // means this one package failed.
                String[] notApplied = dpm.setPackagesSuspended(admin, new String[]{pkg}, wantSuspend);
                if (notApplied != null && notApplied.length > 0) {
                    aborted.add((wantSuspend ? "\u6302\u8d77\u5931\u8d25 " : "\u89e3\u9664\u6302\u8d77\u5931\u8d25 ") + pkg);
                }
            } catch (Exception e) {
                aborted.add("\u6302\u8d77\u5f02\u5e38 " + pkg + "\uff1a" + e.getMessage());
            }

            // 受保护包不隐藏；恢复显示时若本就未隐藏则跳过
            try {
                // When unhiding, setApplicationHidden is only called if the package is currently
                // hidden. For example, wantHide false on a visible app makes no call and records
                // nothing.
                if (wantHide && SystemAppKeepList.isProtected(keepList, pkg)) {
                    aborted.add("\u53d7\u4fdd\u62a4\u4e0d\u53ef\u9690\u85cf " + pkg);
                } else if (wantHide || dpm.isApplicationHidden(admin, pkg)) {
                    // 写入后读回校验是否生效
                    dpm.setApplicationHidden(admin, pkg, wantHide);
                    if (dpm.isApplicationHidden(admin, pkg) != wantHide) {
                        aborted.add((wantHide ? "\u9690\u85cf\u5931\u8d25 " : "\u6062\u590d\u663e\u793a\u5931\u8d25 ") + pkg);
                    }
                }
            } catch (Exception e) {
                aborted.add("\u9690\u85cf\u5f02\u5e38 " + pkg + "\uff1a" + e.getMessage());
            }

            // Posted for every present package once suspend and hide have been attempted, whether
            // or not they succeeded, so observers refresh their state.
            LiveDataBus.get().with("app_state_change", String.class).postValue(pkg);
            if (enable) {
                // Notification blocking is only applied when isSystemTrans is true; otherwise
                // blockNotification is ignored without any entry in aborted.
                if (ToolKitApp.isSystemTrans()) {
                    //设置通知
                    NotificationApi.getInstance().setNotificationsDisabled(ToolKitApp.getApplication(), pkg, appPolicy.isBlockNotification());
                }

                //保活
                if (appPolicy.isKeepAlive()) {
                    // The keep-alive scan reads every stored policy, not just this one, and is
                    // queued once for each keep-alive package in the payload.
                    checkKeepAlive();
                }
                Map<String, String> appPerm = appPolicy.getAppPermissions();
                if (appPerm != null) {
                    //disableCamera 为 1 时拒绝摄像头权限，否则恢复默认
                    String disableCamera = appPerm.get("disableCamera");
                    // Any value other than exactly "1", including a missing key, restores the
                    // default grant state rather than granting.
                    gateWay.setPermissionGrantState(pkg, "android.permission.CAMERA", TextUtils.equals(disableCamera, "1") ? DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED : DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT);
                }
                List<Map<String, String>> appPermsPolicy = appPolicy.getAppPermsPolicy();
                if (appPermsPolicy != null) {
                    for (int i = 0; i < appPermsPolicy.size(); i++) {
                        Map<String, String> permsPolicy = appPermsPolicy.get(i);
                        if (permsPolicy != null) {
                            for (String key : permsPolicy.keySet()) {
                                // Every key is a permission name and every value an integer grant
                                // state, for example "android.permission.RECORD_AUDIO" mapped to
                                // "2". A value that is not an integer fails this permission only.
                                try {
                                    gateWay.setPermissionGrantState(pkg, key, Integer.parseInt(permsPolicy.get(key)));
                                } catch (Exception e) {
                                    aborted.add("\u6743\u9650\u5f02\u5e38 " + pkg + " " + key + "\uff1a" + e.getMessage());
                                }
                            }
                        }
                    }
                }
                // Only reached when the policy is enabled. A hidden package has no package info,
                // so the version lookup fails for that package only.
                try {
                    checkUpdate(taskId, appPolicy);
                } catch (Exception e) {
                    aborted.add("\u66f4\u65b0\u5f02\u5e38 " + pkg + "\uff1a" + e.getMessage());
                }
            }

        }

        // 重新合并时间围栏的挂起状态
        if (needMergeFence) {
            // Queued on the same database pool as the insert or delete above, after all packages
            // are processed, so it runs on a pool thread and not before the callbacks.
            ThreadManager.getDataBaseThreadPool().add(new Runnable() {
                @Override
                public void run() {
                    MdmDbHelper.mergeSuspendedByAppTimeFence(true);
                }
            });
        }

        //部分未生效时回调 fail
        LogUtils.w("appPolicy=" + (enable ? 1 : 0) + " \u5904\u7406 " + policies.size() + " \u9879\uff0c\u672a\u751f\u6548\uff1a" + aborted);
        // Exactly one callback runs, synchronously on the caller's thread, before either queued
        // database task is known to have finished.
        if (aborted.isEmpty()) {
            success.accept(null);
        } else {
            fail.accept(new Exception("appPolicy \u90e8\u5206\u672a\u751f\u6548\uff1a" + aborted));
        }
        return;
    }

    /**
     * 本机是否存在该包：已安装，或已被隐藏。
     */
    private static boolean isPresent(Context context, DevicePolicyManager dpm, ComponentName admin, String pkg) {
        // MATCH_UNINSTALLED_PACKAGES lets the lookup find a package that is known to the system
        // but not installed for this user; the flag and hidden checks then decide whether it
        // counts as present. Any lookup failure, such as an unknown name, yields false.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkg, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return (ai.flags & ApplicationInfo.FLAG_INSTALLED) != 0 || dpm.isApplicationHidden(admin, pkg);
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Acts only when the policy asks for updates and its version is strictly newer than the
     * installed one. Example: local version 12 with policy version 12 does nothing, while 13
     * either opens UpdateActivity or queues a direct download, depending on isUpdateNotification.
     * A failed version lookup propagates to the caller.
     */
    private static void checkUpdate(long taskId, AppPolicy appPolicy) throws PackageManager.NameNotFoundException {
        LogUtils.d(TAG, "checkUpdate-------");
        if (!appPolicy.isUpdate()) {
            LogUtils.d(TAG, appPolicy.getPkgName() + " appPolicy.isUpdate()-------" + appPolicy.isUpdate());
            return;
        }
        int localAppVersion = AppUtils.getAppVersionCode(appPolicy.getPkgName());
        LogUtils.d(TAG, appPolicy.getPkgName() + " localAppVersion=>" + localAppVersion + " appPolicy.version=>" + appPolicy.getVersionCode());
        if (appPolicy.getVersionCode() <= localAppVersion) {
            return;
        }
        if (appPolicy.isUpdateNotification()) {
            LogUtils.d(TAG, "UpdateNotification-------");
            UpdateActivity.start(ToolKitApp.getApplication(), appPolicy, taskId);
        } else {
            LogUtils.d(TAG, "direct download-------");
            EasyDownloadManager.instance().enqueue(appPolicy, taskId);
        }
    }

    /**
     * Replays the stored policy for one package on the database pool and reports nothing back;
     * failures are only logged. It only ever suspends and only ever hides, never unsuspends or
     * unhides, and a package with no stored row is left untouched.
     */
    public static void checkAppPolicy(String pkgName) {
        final AppPolicyDao appPolicyDao = TabcontrolDb.getInstance().getAppPolicyDao();
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                AppPolicy appPolicy = appPolicyDao.getByPkgName(pkgName);
                if (appPolicy == null) {
                    return;
                }
                LogUtils.d("checkAppPolicy = " + appPolicy.toString());
                if (appPolicy.disableApp()) {
                    // The flag passed here is always true, because the call sits inside the
                    // disableApp check.
                    EasyDevicePolicyManager.instance().getDpcGateWay().setPackagesSuspended(new String[]{appPolicy.getPkgName()}, appPolicy.disableApp());
                }
                // 受保护包不隐藏，隐藏失败只记日志
                if (appPolicy.hideIcon()) {
                    try {
                        Context context = ToolKitApp.getApplication();
                        if (!SystemAppKeepList.isProtected(SystemAppKeepList.get(context), appPolicy.getPkgName())) {
                            ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                                    .setApplicationHidden(ToolKitApp.getAdminComponent(), appPolicy.getPkgName(), true);
                        }
                    } catch (Exception e) {
                        LogUtils.w("checkAppPolicy \u9690\u85cf " + appPolicy.getPkgName() + " \u5931\u8d25\uff1a" + e.getMessage());
                    }
                }
                // Runs synchronously on this pool thread, after the hide step, so fence-based
                // suspension is recomputed for a package this policy does not suspend.
                if (!appPolicy.disableApp()) {
                    // 重新合并时间围栏的挂起状态
                    MdmDbHelper.mergeSuspendedByAppTimeFence(true);
                }
                Map<String, String> appPerm = appPolicy.getAppPermissions();
                if (appPerm != null) {
                    //disableCamera 为 1 时拒绝摄像头权限，否则恢复默认
                    String disableCamera = appPerm.get("disableCamera");
                    EasyDevicePolicyManager.instance().getDpcGateWay().setPermissionGrantState(appPolicy.getPkgName(),
                            "android.permission.CAMERA",
                            TextUtils.equals(disableCamera, "1") ? DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED : DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT);
                }
                List<Map<String, String>> appPermsPolicy = appPolicy.getAppPermsPolicy();
                if (appPermsPolicy != null) {
                    for (int i = 0; i < appPermsPolicy.size(); i++) {
                        Map<String, String> permsPolicy = appPermsPolicy.get(i);
                        if (permsPolicy != null) {
                            for (String key : permsPolicy.keySet()) {
                                try {
                                    EasyDevicePolicyManager.instance().getDpcGateWay().setPermissionGrantState(appPolicy.getPkgName(), key, Integer.parseInt(permsPolicy.get(key)));
                                } catch (Exception e) {
                                    LogUtils.w("checkAppPolicy \u6743\u9650 " + appPolicy.getPkgName() + " " + key + " \u5931\u8d25\uff1a" + e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 重新应用历史任务中的 appPolicy 与 appKiosk
     */
    public static void checkHistroyPolicy(List<TaskData> taskDataList) throws PackageManager.NameNotFoundException {
        LogUtils.d("checkHistroyPolicy------------");
        if (taskDataList == null || taskDataList.isEmpty()) {
            LogUtils.d("checkHistroyPolicy------------taskdata list is empty---");
            return;
        }
        for (TaskData task : taskDataList) {
            if (task != null) {
                if (TextUtils.equals(task.getName(), "appPolicy")) {
                    // Passes taskId 0 and callbacks that do nothing, so replay failures are
                    // neither reported nor logged here.
                    applyPolicy(0, task, new Consumer<Void>() {
                        @Override
                        public void accept(Void unused) {

                        }
                    }, new Consumer<Exception>() {
                        @Override
                        public void accept(Exception o) {

                        }
                    });
                } else if (TextUtils.equals(task.getName(), "appKiosk")) {
                    // Kiosk tasks are delegated to KioskUtils; only a failure is logged.
                    KioskUtils.handleAppKiosk(task, unused -> {
                    }, e -> LogUtils.e("AppKiosk fail"));
                }

            }
        }
        LogUtils.d("checkHistroyPolicy==> no AppPolicy data");
    }

    /**
     * Scans every stored policy on the database pool, launches each keep-alive app that is not
     * running, and sets the keep-alive alarm if at least one keep-alive policy exists, whether or
     * not anything was launched.
     */
    public static void checkKeepAlive() {
        LogUtils.d("checkKeepAlive");
        final AppPolicyDao appPolicyDao = TabcontrolDb.getInstance().getAppPolicyDao();
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                boolean needAlarm = false;
                List<AppPolicy> allPolicies = appPolicyDao.getAll();
                for (AppPolicy appPolicy : allPolicies) {
                    if (appPolicy.isKeepAlive()) {
                        LogUtils.d("checkKeepAlive pkgName: " + appPolicy.getPkgName());
                        needAlarm = true;
                        if (AppUtils.isAppRunning(appPolicy.getPkgName())) {
                            LogUtils.d(appPolicy.getPkgName() + " is running");
                        } else {
                            AppUtils.launchAppForKeepAlive(appPolicy.getPkgName());
                        }
                    }
                }

                if (needAlarm) {
                    AlarmUtils.keepAlive(ToolKitApp.getApplication());
                } else {
                    LogUtils.d("checkKeepAlive not need set KeepAlive alarm");
                }
            }
        });

    }

}
