/*
 * Turns off all keyguard features when the task is enabled and restores them when it is not. It
 * hands both callbacks to the DPC gateway, which reports the outcome.
 */
package com.branezo.routerservice.policy;

import android.app.admin.DevicePolicyManager;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.toolkit.bean.TaskData;

import java.util.function.Consumer;

//锁屏设置
public class KeyGuardControlTask extends Order {
    public KeyGuardControlTask(TaskData taskData, long taskId) {
        super(taskData, taskId);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onError) {
        // enable=true  → 禁用锁屏 UI
        // enable=false → 恢复锁屏 UI
        int features = taskData.enable()
                ? DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_ALL
                : DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_NONE;
        // The result comes only through the gateway's callbacks; execute itself reports nothing.
        EasyDevicePolicyManager.instance().getDpcGateWay().setKeyguardDisabledFeatures(features, onSuccess, onError);
    }
}
