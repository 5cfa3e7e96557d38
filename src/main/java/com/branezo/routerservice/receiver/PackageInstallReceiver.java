/*
 * Handles the system package broadcasts: an app being installed, removed or updated. It acts only
 * while the app is device owner. The action, together with EXTRA_REPLACING, picks one of three
 * branches, and each branch queues an AppChangeReportWork report with a change code: 1 for
 * install, 0 for removal, 2 for update. Install and update both reapply the OEM config saved for
 * that package. Install and removal post the package name on the "app_state_change" LiveDataBus
 * key, and install also replays the saved whitelist task. A NameNotFoundException from these
 * helpers is caught and printed.
 */
package com.branezo.routerservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.routerservice.appmanager.AppRestrictionsProxy;
import com.branezo.routerservice.utils.OemConfigUtils;
import com.branezo.routerservice.work.AppChangeReportWork;
import com.branezo.system.core.DevicePolicyApiManager;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

/**
 * 记录App安装、卸载、更新状态
 */
public class PackageInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!DpcUtils.isDeviceOwner(context)) {
                return;
            }

            String action = intent.getAction();
            // An app update delivers ADDED and REMOVED with EXTRA_REPLACING true, followed by
            // REPLACED. The !replacing checks below keep updates out of the install and removal
            // branches, so only the REPLACED branch handles them.
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            LogUtils.d("action = " + action + " isReplacing=" + replacing);

            // The data URI has the form package:<name>, so its scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action) && !replacing) { // 安装
                LogUtils.d("安装了: " + packageName + " ; appname: " + AppUtils.getAppName(packageName) + " ; appcode: " + AppUtils.getAppVersionCode(packageName) + " ; appversion: " + AppUtils.getAppVersionName(packageName));
                //处理App安装后的逻辑
                AppRestrictionsProxy.checkAppPolicy(packageName);
                // SilentInstallReceiver passes a task id as the third argument; this broadcast has
                // no task, so it passes 0.
                AppChangeReportWork.start(packageName, 1, 0);


                // Observers of "app_state_change" get the package name; the removal branch posts
                // to the same key.
                LiveDataBus.get().with("app_state_change", String.class).postValue(packageName);

                //config install
                doOemConfig(packageName);

                //check apppackagelist
                checkAppWhite();
            } else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action) && !replacing) { // 卸载
                EasyDevicePolicyManager easyDevicePolicyManager = EasyDevicePolicyManager.instance();
                // The hidden flag is only logged and plays no part in what is reported.
                boolean isHide = easyDevicePolicyManager.getDpcGateWay().isApplicationHidden(packageName);
                LogUtils.d("isApplicationHidden=> " + isHide);

                // Reporting depends on this check rather than on the broadcast alone, so a 0
                // report goes out only when the package is really gone.
                boolean isInstalled = AppUtils.isAppInstalled1(packageName);
                LogUtils.d("packageName isInstalled => " + isInstalled);

                if (!isInstalled) {
                    LogUtils.d("卸载了: " + packageName);
                    AppChangeReportWork.start(packageName, 0, 0);
                }
                LiveDataBus.get().with("app_state_change", String.class).postValue(packageName);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equalsIgnoreCase(action)) { // 更新
                LogUtils.d("更新了: " + packageName + " ; appname: " + AppUtils.getAppName(packageName) + " ; appcode: " + AppUtils.getAppVersionCode(packageName) + " ; appversion: " + AppUtils.getAppVersionName(packageName));
                // Unlike the install branch, an update does not post to LiveDataBus and does not
                // recheck the whitelist.
                AppChangeReportWork.start(packageName, 2, 0);
                //config install
                doOemConfig(packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Once a helper throws, the remaining steps of that branch are skipped.
            e.printStackTrace();
        }
    }

    /**
     * 按包名应用已保存的OEM配置
     */
    private void doOemConfig(String pkg) {
        // The config is stored per package under "OEM_CONFIG_DATA" followed by the name, for
        // example "OEM_CONFIG_DATAcom.example.app".
        String oemConfigData = SPUtils.instance().getString("OEM_CONFIG_DATA" + pkg);
        OemConfigUtils.doOemConfigPkg(oemConfigData, pkg, 0, 1);
    }

    /**
     * 当移动端安装app后，重新检查App白名单策略
     */
    private void checkAppWhite() throws PackageManager.NameNotFoundException {
        // Null, empty or unparseable saved data is skipped. Otherwise the whitelist task is rerun
        // so the newly installed app is checked against it.
        String data = PrefManager.getInstance().getWhiteListTaskData();
        if (!TextUtils.isEmpty(data)) {
            TaskData taskData = GsonUtils.fromJson(data, TaskData.class);
            if (taskData != null) {
                DevicePolicyApiManager.getInstance().doAppWhiteList(taskData);
            }
        }
    }


}
