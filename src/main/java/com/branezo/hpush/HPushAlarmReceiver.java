/*
 * Handles each wake-up alarm: it schedules the next alarm one minute ahead, holds a wake lock for
 * about a second through a fresh manager, then broadcasts hpush_service_start.
 */
package com.branezo.hpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HPushAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        HPushLog.d("action = " + intent.getAction());


        long current_time = System.currentTimeMillis();
        // 1 * 60 * 1000 = 60000 ms. Each exact alarm fires once, so rescheduling here keeps the
        // one-minute chain going.
        long nextWakeUpTime_ms = current_time + 1 * 60 * 1000;
        HPushManager hPushManager = new HPushManager(context);
        hPushManager.startSystemWakeUpAlarm(context, HPushAlarmReceiver.class, nextWakeUpTime_ms);

        hPushManager.alarmReceiver();
        context.sendBroadcast(new Intent("hpush_service_start"));
        HPushLog.d("sendBroadcast");
    }
}
