package com.branezo.routerservice.policy;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;

import java.util.Locale;

/**
 * Wi-Fi as device owner: adds a network the server configured and joins it, switches the radio.
 */
public class ConnectWifiManager {
    private static final String TAG = "ConnectWifiManager";
    private static volatile ConnectWifiManager instance;

    private ConnectWifiManager() {
    }

    public static ConnectWifiManager getInstance() {
        if (instance == null) {
            synchronized (ConnectWifiManager.class) {
                if (instance == null) {
                    instance = new ConnectWifiManager();
                }
            }
        }
        return instance;
    }

    private WifiManager wifiManager() {
        return (WifiManager) ToolKitApp.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Adds the network (WPA/WPA2/WPA3 by pre-shared key, WEP, or open) with Wi-Fi switched on. With
     * autoJoin it is joined at once, ahead of the other saved networks; without, it is only saved.
     * Returns the network id, -1 when the system refused it.
     */
    public int connectWifi(String ssid, String password, String securityType, boolean autoJoin) {
        // The radio is switched on first, and addNetwork follows without waiting for it to come
        // up.
        WifiManager wifiManager = wifiManager();
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a plain-text SSID in double quotes.
        config.SSID = "\"" + ssid + "\"";
        // Matched by substring, upper-cased with Locale.ROOT so the match does not change with the
        // device's language. "wpa2-psk" counts as WPA.
        String security = securityType == null ? "" : securityType.toUpperCase(Locale.ROOT);
        // WEP is tested first, so a type naming both WEP and WPA is set up as WEP.
        if (security.contains("WEP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else if (security.contains("WPA") || security.contains("PSK") || security.contains("SAE")
                || (security.isEmpty() && !TextUtils.isEmpty(password))) {
            // A type with WPA3 or SAE uses SAE, other WPA or PSK types use WPA_PSK, and no type
            // with a password also means WPA_PSK.
            config.allowedKeyManagement.set(security.contains("WPA3") || security.contains("SAE")
                    ? WifiConfiguration.KeyMgmt.SAE : WifiConfiguration.KeyMgmt.WPA_PSK);
            // Quoted, so the password is taken as a passphrase.
            config.preSharedKey = "\"" + password + "\"";
        } else {
            // An unknown type, or no type and no password, gives an open network.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = wifiManager.addNetwork(config);
        LogUtils.d(TAG, "addNetwork " + ssid + " -> " + netId);
        if (netId != -1 && autoJoin) {
            // true makes the system try this network first, ahead of the other saved ones.
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
        }
        return netId;
    }

    public void doEnableWifi(boolean enable) {
        wifiManager().setWifiEnabled(enable);
    }
}
