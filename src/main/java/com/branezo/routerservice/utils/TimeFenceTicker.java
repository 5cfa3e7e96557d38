package com.branezo.routerservice.utils;

import com.branezo.routerservice.db.MdmDbHelper;
import com.branezo.toolkit.ToolKitApp;

/**
 * Minute alarm for the app time fences (task 21): TIME_TICK stops while the device sleeps, the
 * alarm does not, so fences still open and close on time.
 */
public class TimeFenceTicker {
    private static final long MINUTE = 60 * 1000L;

    public static void onAlarm() {
        MdmDbHelper.checkPeriodAppTimeFence();
        scheduleNext();
    }

    public static void onBoot() {
        MdmDbHelper.checkPeriodAppTimeFence();
        scheduleNext();
    }

    private static void scheduleNext() {
        long now = System.currentTimeMillis();
        // Rounds down to the minute and adds one minute, so checks land on minute boundaries: now
        // 12:03:41.250 schedules 12:04:00.000.
        AlarmUtils.appTimeFenceCheck(ToolKitApp.getApplication(), now - now % MINUTE + MINUTE);
    }
}
