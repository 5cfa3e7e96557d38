/*
 * Handles the crash broadcast by comparing the package in the crash_app extra with the single-app
 * kiosk package stored in preferences. The kiosk crash trigger is called only when the two match.
 * An empty crash package, or no configured kiosk app, just logs and returns.
 */
package com.branezo.routerservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.branezo.dpc.kiosk.KioskUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

/**
 * 应用崩溃的广播：崩溃的是单应用 Kiosk 应用时触发处理
 **/
public class AppCrashReceiver extends BroadcastReceiver {
    /**
     * This is the action the receiver is meant for; onReceive itself never checks the action.
     */
    public static final String ACTION = "com.branezo.action.APPCRASH";

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkgName = intent.getStringExtra("crash_app");
        if (TextUtils.isEmpty(pkgName)) {
            LogUtils.d("AppCrashReceiver==>pkgName is empty");
            return;
        }

        LogUtils.d("AppCrashReceiver==>pkgName:" + pkgName);

        String singleKioskApp = SPUtils.instance().getString("key_single_kiosk_app");
        if (TextUtils.isEmpty(singleKioskApp)) {
            LogUtils.d("AppCrashReceiver==>singleKioskApp is empty");
        } else {
            if (TextUtils.equals(pkgName, singleKioskApp)) {
                LogUtils.d("AppCrashReceiver==>check kiosk app");
                KioskUtils.onCrashTrigger();
            }
        }
    }
}
