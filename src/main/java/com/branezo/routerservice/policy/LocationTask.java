/*
 * Triggers one location fix when the task is enabled and reports success at once, without waiting
 * for the fix. locateOnce picks the provider from the saved location type.
 */
package com.branezo.routerservice.policy;

import android.text.TextUtils;

import com.branezo.routerservice.alert.geo.AmapGate;
import com.branezo.routerservice.alert.geo.GaoLocationUtils;
import com.branezo.routerservice.alert.geo.GmapUtils;
import com.branezo.routerservice.alert.geo.NativeLocator;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.util.function.Consumer;

public class LocationTask  extends Order{

    public LocationTask(TaskData taskData, long taskId) {
        super(taskData, taskId);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onError) {
        try {
            if (taskData.enable()) {
                locateOnce();
            }
            onSuccess.accept(null);
        } catch (Throwable e) {
            // Catching Throwable means errors are reported too. A non-Exception is wrapped so it
            // fits the Consumer<Exception> callback.
            onError.accept(e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }

    /**
     * 立即触发一次定位：按配置的定位类型走 Google / 高德，
     * 未配置或高德被禁用时走原生定位。
     */
    static void locateOnce() {
        String tag = SPUtils.instance().getString("sp_key_location_type", "");
        LogUtils.d("LocationTask location type ----->" + tag);

        // Native location wins whenever AmapGate is disabled, even if the saved type is "google".
        // A non-empty type other than "google" or "gao" matches no branch, and no location is
        // requested.
        if (TextUtils.isEmpty(tag) || AmapGate.disabled()) {
            NativeLocator.locateOnce();
        } else if (tag.equals("google")) {
            GmapUtils.getInstance().getLocation();
        } else if (tag.equals("gao")) {
            GaoLocationUtils.getInstance().startLocation();
        }
    }

}
