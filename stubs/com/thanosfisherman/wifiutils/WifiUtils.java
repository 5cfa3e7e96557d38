/*
 * Stand-in for the WifiUtils library (com.thanosfisherman.wifiutils), which no registry serves:
 * only the members the app calls, doing the work through Android's WifiManager. A scan turns
 * Wi-Fi on when it is off, asks WifiManager for a scan and hands the results to the listener once
 * the system broadcasts them; when the system refuses a new scan, the last results are handed on
 * at once.
 */
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public final class WifiUtils {

    /** Receives the access points a scan found. */
    public interface ScanResultsListener {
        void onScanResults(List<ScanResult> scanResults);
    }

    private final Context context;
    private final WifiManager wifiManager;
    private ScanResultsListener scanResultsListener;

    private WifiUtils(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils scanWifi(ScanResultsListener listener) {
        this.scanResultsListener = listener;
        return this;
    }

    public void start() {
        if (scanResultsListener == null) {
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                context.unregisterReceiver(this);
                deliver();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!wifiManager.startScan()) {
            context.unregisterReceiver(receiver);
            deliver();
        }
    }

    private void deliver() {
        List<ScanResult> results = wifiManager.getScanResults();
        scanResultsListener.onScanResults(results == null ? new ArrayList<>() : results);
    }
}
