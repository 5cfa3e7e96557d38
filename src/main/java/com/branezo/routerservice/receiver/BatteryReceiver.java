/*
 * Stores battery temperature and health in preferences on each battery broadcast, and at a
 * throttled rate runs the battery alert check and the offline-duration check. All of this happens
 * only when the app is device owner and the imei_lock flag is unset. The last level and the two
 * timestamps live in instance fields, so throttling spans only broadcasts delivered to the same
 * receiver instance.
 */
package com.branezo.routerservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.branezo.dpc.util.DpcUtils;
import com.branezo.routerservice.alert.AlertHandler;
import com.branezo.routerservice.utils.AutoLockUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

public class BatteryReceiver extends BroadcastReceiver {
    /**
     * The battery alert check runs at most once per 15 000 ms.
     */
    private static final int MIN_TRIGGER_PERIOD = 1000 * 15; //最小触发周期
    /**
     * The offline-duration check runs at most once per 30 000 ms.
     */
    private static final int MIN_CHECK_PERIOD = 1000 * 30;//最小检查周期
    private long lastTriggerTime = 0;
    private int lastLevel = 0;
    private long lastCheckTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        //如果设置了imei锁定功能，则不再处理
        if (DpcUtils.isDeviceOwner(context) && !SPUtils.instance().getBoolean("imei_lock")) {
            if (intent != null) {
                String action = intent.getAction();
                // The temperature extra is in tenths of a degree Celsius, so it is divided by 10
                // with truncation: 315 is stored as 31. A missing extra defaults to 260, stored as
                // 26, and any non-positive reading is also stored as 26.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 260);
                if (temperature <= 0) {
                    SPUtils.instance().put("key_temperature", 26);
                } else {
                    SPUtils.instance().put("key_temperature", temperature / 10);
                }

                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                String healthStatus;
                // Any health value not listed, including BATTERY_HEALTH_UNKNOWN, is stored as
                // "unknown".
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        healthStatus = "Dead";
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        healthStatus = "Good";
                        break;
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        healthStatus = "Cold";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        healthStatus = "Overheat";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        healthStatus = "Over voltage";
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        healthStatus = "Unspecified failure";
                        break;
                    default:
                        healthStatus = "unknown";
                        break;
                }
                SPUtils.instance().put("key_battery_health", healthStatus);

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                LogUtils.d("action : " + action + " ; level: " + level + " ;healthStatus: " + healthStatus);
                //电量发生变更，且开机时间大于90s才检查，否则不检查
                if (level != lastLevel) {
                    lastLevel = level;
                    //开机至今的秒数
                    long departTime = SystemClock.elapsedRealtime() / 1000;
                    // Both conditions must hold. For example, a level change at 60 s uptime
                    // updates lastLevel but raises no alert, because uptime must exceed 90 s.
                    if (System.currentTimeMillis() - lastTriggerTime > MIN_TRIGGER_PERIOD && departTime > 90) {
                        lastTriggerTime = System.currentTimeMillis();
                        AlertHandler.checkBatteryAlert(level, AlertHandler.ALERT_PERIOD_MONITOR);
                        LogUtils.d("alert check-------");
                    }
                }
            }

            //离线时长检查
            if (System.currentTimeMillis() - lastCheckTime > MIN_CHECK_PERIOD) {
                LogUtils.d("AutoLockUtils.checkOffLinePeriod()-----");
                lastCheckTime = System.currentTimeMillis();
                AutoLockUtils.checkOffLinePeriod();
            }
        }
    }
}
