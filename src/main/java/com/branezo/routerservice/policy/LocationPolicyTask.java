/*
 * Maps three task names to location controls. disableGPS toggles the location-config user
 * restriction on Android P and later, and switches location off when enabling. locationOn and
 * locationShut switch location on or off. Results come through the DPC gateway's callbacks.
 */
package com.branezo.routerservice.policy;

import android.os.Build;
import android.os.UserManager;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.toolkit.bean.TaskData;

import java.util.function.Consumer;

//位置服务设置
public class LocationPolicyTask extends Order {
    public LocationPolicyTask(TaskData taskData, long taskId) {
        super(taskData, taskId);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onError) {
        // The task name selects the action, and each case passes the callbacks to exactly one
        // gateway call.
        switch (taskData.getName()) {
            case "disableGPS": {
                if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)){
                    // Location is only switched off when enabling; disabling lifts the restriction
                    // but leaves location off. Enabling answers through the location call,
                    // disabling through the restriction call.
                    if (taskData.enable()){
                        EasyDevicePolicyManager.instance().getDpcGateWay().setLocationEnabled(!taskData.enable(), onSuccess, onError);
                        // Called without callbacks, so a failure here does not reach onError.
                        EasyDevicePolicyManager.instance().getDpcGateWay().setUserRestriction(UserManager.DISALLOW_CONFIG_LOCATION, taskData.enable());
                    } else {
                        EasyDevicePolicyManager.instance().getDpcGateWay().setUserRestriction(UserManager.DISALLOW_CONFIG_LOCATION, taskData.enable(), onSuccess, onError);
                    }
                }else {
                    // Below Android P, disableGPS fails at once through onError.
                    onError.accept(new Exception("unSupport < Android P"));
                }
            }
            break;
            case "locationOn": {
                EasyDevicePolicyManager.instance().getDpcGateWay().setLocationEnabled(true, onSuccess, onError);
            }
            break;
            case "locationShut": {
                EasyDevicePolicyManager.instance().getDpcGateWay().setLocationEnabled(false, onSuccess, onError);
            }
            break;
        }
    }
}
