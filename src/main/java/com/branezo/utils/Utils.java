/*
 * Reads the battery state from the sticky battery broadcast.
 */
package com.branezo.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.branezo.toolkit.ToolKitApp;

public class Utils {

    /** The device is plugged in (charging, or full on the charger). */
    public static boolean isCharging() {
        // A null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent battery = ToolKitApp.getApplication().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Either test is enough on its own: plugged 0 with status FULL still gives true.
        return battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                || status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
