/*
 * Answers connectivity questions through ConnectivityManager, WifiManager, TelephonyManager and
 * SubscriptionManager, and opens the system screens for Wi-Fi, roaming and wireless settings. Most
 * checks look up the application context themselves, while isNetworkOnline and
 * getMobileDataEnabled use the caller's context. A missing system service or a refused permission
 * gives false or 0 rather than an exception.
 */
package com.branezo.toolkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.branezo.toolkit.ToolKitApp;

/**
 * The state of the device's networks, and the settings screens that change them.
 */
public class NetworkUtils {

    /**
     * getSystemService may return null, so every caller of this checks the result.
     */
    private static ConnectivityManager cm(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Shared by isConnected, isWifiConnected and isEthernet; null when there is no manager or no
     * active network.
     */
    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = cm(ToolKitApp.getApplication());
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** An active network is connected (whether or not it reaches the internet). */
    public static boolean isConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeInfo();
        // Only the active network is examined, so Wi-Fi that is up while another network is the
        // default still gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isEthernet() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_ETHERNET;
    }

    /** The active network has been checked by the system to reach the internet. */
    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager cm = cm(context);
        // Each step may yield null (no manager, no default network, or no capabilities for it),
        // and any null ends in false.
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        // VALIDATED is set only after the system's connectivity check passes, so a captive portal
        // or a dead uplink reads as offline even while isConnected is true.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static boolean getWifiEnabled() {
        WifiManager wm = (WifiManager) ToolKitApp.getApplication().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    public static boolean getMobileDataEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // isDataEnabled can throw SecurityException without the phone-state permission; that is
        // logged and read as disabled.
        try {
            return tm != null && tm.isDataEnabled();
        } catch (SecurityException e) {
            LogUtils.e("getMobileDataEnabled: " + e.getMessage());
            return false;
        }
    }

    /** Number of SIM cards in use; 0 when there is none or it may not be read. */
    public static int getSimCount() {
        SubscriptionManager sm = (SubscriptionManager) ToolKitApp.getApplication()
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {
            return sm == null ? 0 : sm.getActiveSubscriptionInfoCount();
        } catch (SecurityException e) {
            LogUtils.e("getSimCount: " + e.getMessage());
            return 0;
        }
    }

    public static void openWifiSetting(Activity activity) {
        // The activity's own context starts the screen within its task, so no extra flag is needed
        // here.
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void openRoamingSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
    }

    public static void openWirelessSettings() {
        // Starting an activity from the application context, outside any activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        ToolKitApp.getApplication().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
