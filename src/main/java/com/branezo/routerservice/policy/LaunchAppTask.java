/*
 * Launches one app named in the extend, a JSON array of objects with a pkgName key. It rejects an
 * empty, unparseable or empty-array extend and uses only the first entry. It refuses up front when
 * KioskLock says lock task mode would block that package, then launches through AppUtils and
 * reports the outcome.
 */
package com.branezo.routerservice.policy;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.branezo.dpc.kiosk.KioskLock;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;

import java.util.List;
import java.util.function.Consumer;

public class LaunchAppTask extends Order {

    public LaunchAppTask(TaskData taskData, long taskId) {
        super(taskData, taskId);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onError) {
        // extend：[{"pkgName":"包名"}]
        if (TextUtils.isEmpty(taskData.getExtend())) {
            onError.accept(new IllegalArgumentException("launchApp 缺少 extend（需 [{\"pkgName\":\"包名\"}]）"));
            return;
        }
        List<LaunchAppExt> apps;
        try {
            apps = GsonUtils.fromJson(taskData.getExtend(),
                    new TypeToken<List<LaunchAppExt>>() {
                    }.getType());
        } catch (Exception e) {
            // Parse failures become IllegalArgumentException with a message naming the expected
            // format, instead of a raw parser error.
            onError.accept(new IllegalArgumentException("launchApp 的 extend 解析失败（需 JSON 数组）: " + e.getMessage()));
            return;
        }
        if (apps == null || apps.isEmpty()) {
            onError.accept(new IllegalArgumentException("launchApp 的 extend 为空数组"));
            return;
        }
        // 只取第一个包名；收到多个时告警便于排查。
        String pkgName = apps.get(0).getPkgName();
        if (TextUtils.isEmpty(pkgName)) {
            onError.accept(new IllegalArgumentException("launchApp 的 pkgName 为空"));
            return;
        }
        // Checked after pkgName validation, so the warning appears only when the first entry is
        // usable. For example, three entries log "收到 3 个包名" and launch entry 0.
        if (apps.size() > 1) {
            LogUtils.e("launchApp 收到 " + apps.size()
                    + " 个包名，只拉起第一个: " + pkgName, true);
        }
        // 设备处于锁定任务且该应用不在白名单内时，提前拦截并回执失败
        if (KioskLock.blocksLaunch(pkgName)) {
            onError.accept(new Exception("拉起应用失败：" + pkgName
                    + "（设备处于锁定的 Kiosk/固定状态，该应用不在锁定白名单内）"));
            return;
        }
        // 即时拉起
        if (AppUtils.launchApp(ToolKitApp.getApplication(), pkgName)) {
            LogUtils.e("launchApp 成功: " + pkgName, true);
            onSuccess.accept(null);
        } else {
            LogUtils.e("launchApp 失败: " + pkgName, true);
            onError.accept(new Exception("拉起应用失败：" + pkgName
                    + "（可能原因：未安装、没有可启动入口、或设备处于专注模式而该应用不在 Kiosk 白名单内）"));
        }
    }

    /** extend 数组中的单个元素 */
    public static class LaunchAppExt {
        /**
         * Filled from the pkgName key; a missing key leaves it null, which the isEmpty check in
         * execute rejects.
         */
        private String pkgName;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }
    }
}
