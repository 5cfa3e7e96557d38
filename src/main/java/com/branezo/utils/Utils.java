package com.branezo.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.branezo.toolkit.ToolKitApp;

/**
 * Device state the alerts and the self-update gate ask for.
 */
public class Utils {

    /** Plugged in to a charger, as the last battery broadcast says. */
    public static boolean isCharging() {
        Intent battery = ToolKitApp.getApplication().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
