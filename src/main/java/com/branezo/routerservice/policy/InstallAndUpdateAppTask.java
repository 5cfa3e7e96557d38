/*
 * Installs or updates the apps listed as a JSON array in the task's extend, skipping any package
 * whose installed versionCode already meets the server's. It filters the list and writes the
 * remaining entries back into taskData, so the download engine sees only those entries. It then
 * either defers them through SelfUpdateGate until a night-and-charging window or hands the task to
 * EasyDownloadManager. When value is 2, apps that are already current are also blocked from
 * uninstall.
 */
package com.branezo.routerservice.policy;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.routerservice.update.SelfUpdateGate;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.download.EasyDownloadManager;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class InstallAndUpdateAppTask extends Order {
    public InstallAndUpdateAppTask(TaskData taskData, long taskId) {
        super(taskData, taskId);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onError) {
        // Value=2 时即使 enable=false 也照样下载安装
        boolean forceInstall = taskData.getValue() != null && taskData.getValue() == 2;
        if (taskData.enable() || forceInstall) {
            List<KioskApp> apps = GsonUtils.fromJson(taskData.getExtend(),
                    new TypeToken<List<KioskApp>>() {
                    }.getType());
            if (apps != null && !apps.isEmpty()) {
                // 跳过设备上版本号已 >= 服务端版本的应用
                List<KioskApp> pending = new ArrayList<>();
                for (KioskApp app : apps) {
                    // Null entries and entries without a package name are dropped without failing
                    // the whole task.
                    if (app == null || TextUtils.isEmpty(app.getPkgName())) continue;
                    if (isUpToDate(app)) {
                        LogUtils.w(app.getPkgName() + " already at versionCode>="
                                + app.getVersionCode() + ", skip download");
                        // 系统级屏蔽卸载该应用
                        if (forceInstall) setUninstallBlocked(app.getPkgName());
                        continue;
                    }
                    pending.add(app);
                }
                // If every listed app is already current, the task succeeds with nothing
                // downloaded. For example, two apps installed at versionCode 12 against a server
                // versionCode of 12 both end here.
                if (pending.isEmpty()) {
                    onSuccess.accept(null);
                    return;
                }
                // 待安装列表写回任务，交给下载引擎去下载安装
                String pendingExtend = GsonUtils.toJson(pending);
                // This must happen before startInstallTask, which receives taskData itself rather
                // than the pending list.
                taskData.setExtend(pendingExtend);

                // ── 夜间 + 充电才安装：非约束窗口挂起，挂到下一个夜间充电窗口 ──
                if (SelfUpdateGate.shouldDefer(pendingExtend)) {
                    SelfUpdateGate.remember(pendingExtend, taskId);
                    // A deferred task is reported through onError with this message, not through
                    // onSuccess.
                    onError.accept(new Exception("已挂起：当前非夜间或未充电"
                            + "，将在夜间充电时段自动安装"));
                    return;
                }

                EasyDownloadManager.instance().startInstallTask(taskData, taskId);
                onSuccess.accept(null);
            } else {
                onError.accept(new IllegalArgumentException("installAndUpdateApp extend is empty"));
            }
        } else {
            LogUtils.e("InstallAndUpdateAppTask enable is false");
            onSuccess.accept(null);
        }
    }

    /** 设备上该包已安装且 versionCode >= 服务端版本 → 不需要下载 */
    private static boolean isUpToDate(KioskApp app) {
        // Any exception from the lookup counts as not up to date, so the app is downloaded rather
        // than skipped.
        try {
            return AppUtils.isAppInstalled(app.getPkgName())
                    && AppUtils.getAppVersionCode(app.getPkgName()) >= app.getVersionCode();
        } catch (Exception e) {
            return false;
        }
    }

    /** 系统级屏蔽卸载该应用 */
    private static void setUninstallBlocked(String pkgName) {
        try {
            // Failures are only logged, so a failed uninstall block never fails the task.
            EasyDevicePolicyManager.instance().getDevicePolicyManager()
                    .setUninstallBlocked(
                            EasyDevicePolicyManager.instance().getAdminComponent(),
                            pkgName, true);
        } catch (Exception e) {
            LogUtils.e("setUninstallBlocked " + pkgName + " failed: " + e.getMessage());
        }
    }
}
