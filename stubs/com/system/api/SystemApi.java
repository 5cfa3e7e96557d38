/*
 * Stand-in for the device ROM's vendor system API (com.system.api): system-level device queries
 * and controls that only the device's system image offers. Called members only. Queries hand on to
 * the platform (WifiManager, KeyguardManager, TelephonyManager, AlarmManager, the system's shutdown
 * request); the SD mount switch and the vendor power-off alarm belong to the ROM and do nothing here.
 */
package com.system.api;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class SystemApi {
    private static SystemApi sInstance;
    private final Context mContext;

    private SystemApi(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SystemApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SystemApi(context);
        }
        return sInstance;
    }

    public int getWifiApState() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getWifiApState();
    }

    public boolean getPasswordExists() {
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isDeviceSecure();
    }

    /** Mounting the SD card is the ROM's own job; the stand-in has no card to switch. */
    public void mountUnmountSD(boolean mount, Context context) {
    }

    private TelephonyManager telephonyForSlot(int slot) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int subId = SubscriptionManager.getSubscriptionId(slot);
        return SubscriptionManager.isValidSubscriptionId(subId) ? tm.createForSubscriptionId(subId) : tm;
    }

    public String getImsi(int slot) {
        return telephonyForSlot(slot).getSubscriberId();
    }

    public String getPhoneNumber(int slot) {
        return telephonyForSlot(slot).getLine1Number();
    }

    public String getLine1Number(int slot) {
        return telephonyForSlot(slot).getLine1Number();
    }

    public String getMccMnc(int slot) {
        return telephonyForSlot(slot).getSimOperator();
    }

    /** The power-off alarm is the ROM's own; the stand-in schedules none, so nothing to cancel. */
    public void cancelPoweroffAlarm(String packageName) {
    }

    public void cancelSprdPoweroffAlarm(PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        }
    }

    /** Powers the device off at once, without asking the user (the system's own shutdown request). */
    public void shutdown() {
        Intent intent = new Intent("com.android.internal.intent.action.REQUEST_SHUTDOWN");
        intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
