package com.branezo.toolkit.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public class ExactAlarm {

    /**
     * Sets a wake-up alarm at the exact time, also in doze; where exact alarms are not allowed
     * (Android 12+ without the permission) it falls back to an inexact one.
     */
    public static void set(AlarmManager am, long triggerAtMillis, PendingIntent operation) {
        // Without an AlarmManager nothing is scheduled and no error is raised.
        if (am == null) {
            return;
        }
        // canScheduleExactAlarms exists only from API 31 (S), so the version check must come
        // first; below S the exact call is always used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        }
    }
}
