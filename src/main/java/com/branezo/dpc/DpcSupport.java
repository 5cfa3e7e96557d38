/*
 * Static entry points for device-policy work. Browser restrictions and the policy gateway come
 * from the EasyDevicePolicyManager singleton, and the device-owner check runs DpcUtils on the
 * toolkit's Application.
 */
package com.branezo.dpc;

import android.app.Application;

import com.branezo.dpc.core.DevicePolicyManagerGateway;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.recipe.ToolConfig;

public class DpcSupport {

    public static void init(Application application, ToolConfig config) {

    }

    public static void browserRestrictions(TaskData taskData) {
        // Passes the task data unchanged to browserRestrications.
        EasyDevicePolicyManager.instance().browserRestrications(taskData);
    }

    public static DevicePolicyManagerGateway getDpcGateWay(){
        return EasyDevicePolicyManager.instance().getDpcGateWay();
    }

    public static boolean isDeviceOwner() {
        return DpcUtils.isDeviceOwner(ToolKitApp.getApplication());
    }


}
