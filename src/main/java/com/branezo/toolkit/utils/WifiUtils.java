/*
 * Reads the current Wi-Fi connection details from the system WifiManager, obtained through the
 * application context that ToolKitApp holds.
 */
package com.branezo.toolkit.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branezo.toolkit.ToolKitApp;

public class WifiUtils {
    public static WifiInfo getWifiInfo(){
        WifiManager mWifiManager = (WifiManager) ToolKitApp.getApplication().getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.getConnectionInfo();
    }
}
