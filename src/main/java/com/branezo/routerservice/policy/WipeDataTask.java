/*
 * Starts a device data wipe through the DPC gateway.
 */
package com.branezo.routerservice.policy;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.toolkit.bean.TaskData;

import java.util.function.Consumer;

public class WipeDataTask extends Order {
    public WipeDataTask(TaskData taskData, long id) {
        super(taskData, id);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onFail) {
        // Passes 0 as the flags argument; the gateway reports the outcome through the callbacks.
        EasyDevicePolicyManager.instance().getDpcGateWay().wipeData(0, onSuccess, onFail);
    }
}
