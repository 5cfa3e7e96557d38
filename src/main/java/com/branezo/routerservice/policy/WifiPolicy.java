/*
 * Connects to a wifi network given in the task's extend field as a JSON list of WifiConfig
 * entries, but only when the task is enabled.
 */
package com.branezo.routerservice.policy;

import com.google.gson.reflect.TypeToken;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.WifiConfig;
import com.branezo.toolkit.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.function.Consumer;

public class WifiPolicy extends Order {

    public WifiPolicy(TaskData taskData, long id) {
        super(taskData, id);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onFail) {
        // A disabled task does nothing and calls neither callback.
        if (taskData.enable()) {
            String extend = taskData.getExtend();
            Type type = new TypeToken<List<WifiConfig>>() {
            }.getType();
            List<WifiConfig> dataList = GsonUtils.fromJson(extend, type);
            if (dataList == null || dataList.isEmpty()) {
                onFail.accept(new NullPointerException("wifi config is empty"));
                return;
            }
            // Only the first entry is used; onSuccess follows as soon as connectWifi returns.
            WifiConfig config = dataList.get(0);
            ConnectWifiManager.getInstance().connectWifi(config.getNetworkName(), config.getPassword(), config.getSecurityType(), config.getAutoJoin());
            onSuccess.accept(null);
        }
    }
}
