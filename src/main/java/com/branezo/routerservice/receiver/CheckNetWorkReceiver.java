package com.branezo.routerservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branezo.routerservice.utils.AutoLockUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.utils.SPUtils;

/**
 * Network check on request (Const.CHECK_NETWORK_ACTION): online lifts the offline lock, offline
 * starts or goes on with the offline period that the offline auto-lock measures.
 */
public class CheckNetWorkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // While the IMEI lock is set this receiver does nothing, so no network state seen here
        // lifts that lock or moves the offline period.
        if (SPUtils.instance().getBoolean("imei_lock")) {
            return;
        }
        boolean connected = NetworkUtils.isConnected();
        LogUtils.d("CheckNetWorkReceiver connected=" + connected);
        if (connected) {
            AutoLockUtils.onlineUnlock();
        } else {
            AutoLockUtils.checkOffLinePeriod();
        }
    }
}
