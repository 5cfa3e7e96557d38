/*
 * Tracks in shared preferences how long an enrolled device has been offline, and locks the kiosk
 * once that passes a configured number of hours. last_offline_time_key holds the start of the
 * current offline spell, with -1 meaning online. checkOffLinePeriod resets it when connected and
 * sets it on the first offline check. onlineUnlock resets it and unlocks.
 */
package com.branezo.routerservice.utils;

import android.text.TextUtils;

import com.branezo.dpc.kiosk.KioskUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.utils.SPUtils;

public class AutoLockUtils {
    private static final String TAG = "AutoLockUtils";

    public static void checkOffLinePeriod() {
        if(TextUtils.isEmpty(CacheUtils.getEnrollCode())) {
            LogUtils.d(TAG,"Device not register--------");
            return;
        }
        if(NetworkUtils.isConnected()) {
            LogUtils.d(TAG,"checkOffLinePeriod .ON Line1---");
            // Being online only clears the timer; it does not unlock.
            SPUtils.instance().put("last_offline_time_key",-1L);
            return;
        }
        saveOffLineTime();
        // Example: offline since 10:00 and checked at 13:30 with a period of 3 hours, 12600000 ms
        // > 10800000 ms, so the device locks. A period of 0 never locks.
        long offLine = System.currentTimeMillis() - SPUtils.instance().getLong("last_offline_time_key",-1L);
        LogUtils.d(TAG,"offLineDiff ==>"+offLine);
        // 配置的离线锁定时长以小时为单位
        long offLinePeriod = SPUtils.instance().getLong("offline_auto_lock_period",0L) * 60 * 60 * 1000;
        if(offLinePeriod > 0) {
            if(offLine > offLinePeriod)
                KioskUtils.lock(0,102);
        } else {
            LogUtils.d(TAG,"offLinePeriod is -->"+offLinePeriod);
        }
    }

    public static void saveOffLineTime() {
        // Only the first offline check records a time; later checks keep that start, so the
        // measured gap keeps growing.
        if(SPUtils.instance().getLong("last_offline_time_key",-1L) == -1) {
            SPUtils.instance().put("last_offline_time_key",System.currentTimeMillis());
            LogUtils.d("Save off line start time--->"+System.currentTimeMillis());
        }
    }

    public static void onlineUnlock() {
        LogUtils.d("online unlock");
        SPUtils.instance().put("last_offline_time_key",-1L);
        KioskUtils.unLock(0,102);
    }
}
