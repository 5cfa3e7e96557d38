/*
 * Static helpers behind the Wi-Fi and device settings screens. Scan results are de-duplicated and
 * classified by their capabilities string, which drives both the lock icon and the kind of
 * WifiConfiguration built for a connection. A built configuration is then added with connectWifi
 * or stored by saveWifiConfiguration, which adds or updates by network id and, below Android O,
 * persists explicitly. INVALID_NETWORK_ID is the shared no-network marker across these paths; the
 * rest toggles radios and adjusts status-bar appearance.
 */
package com.branezo.settings.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.branezo.settings.R;
import com.branezo.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    private String NVRAM_NAME = "NVRAM WARNING";

    /**
     * Matches the -1 that WifiManager returns for no current network or for a failed add or
     * update.
     */
    private static final int INVALID_NETWORK_ID = -1;

    /**
     * Picks one of four bar icons by range: above -50 up to 0 gives four bars, above -70 three,
     * above -85 two, above -100 one; for example -60 falls in (-70, -50] and shows three bars.
     * Values above 0 or at or below -100 leave the current image unchanged.
     */
    public static void setWifiSignalIcon(final int strength, ImageView imageView){
        if (strength > -50.0 && strength <= 0) {
            imageView.setImageResource(R.mipmap.ic_signal_4);
            return;
        }

        if (strength > -70.0 && strength <= -50) {
            imageView.setImageResource(R.mipmap.ic_signal_3);
            return;
        }

        if (strength > -85.0 && strength <= -70.0) {
            imageView.setImageResource(R.mipmap.ic_signal_2);
        } else if (strength > -100 && strength <= -85) {
            imageView.setImageResource(R.mipmap.ic_signal_1);

        }

    }

    public enum WifiCipherType {
        WIFI_CIPHER_WEP,
        WIFI_CIPHER_WPA,
        WIFI_CIPHER_NOPASS,
        WIFI_CIPHER_INVALID,
    }

    public static WifiCipherType getWifiSecurityMode(String cap){
        if(TextUtils.isEmpty(cap)){
            return WifiCipherType.WIFI_CIPHER_NOPASS;
        }

        if (TextUtils.isEmpty(cap)) return WifiCipherType.WIFI_CIPHER_NOPASS;
        // Each spelling is tested separately, so only all-upper or all-lower forms match; WPA and
        // SAE are tested before WEP, so a string naming both counts as WPA. For example
        // "[WPA2-PSK-CCMP][ESS]" gives WPA and "[ESS]" gives NOPASS; INVALID is never returned
        // here.
        if (cap.contains("WPA") || cap.contains("wpa") ||
                cap.contains("sae") || cap.contains("SAE")) {
            return WifiCipherType.WIFI_CIPHER_WPA;
        } else if (cap.contains("WEP") || cap.contains("wep")) {
            return WifiCipherType.WIFI_CIPHER_WEP;
        } else {
            return WifiCipherType.WIFI_CIPHER_NOPASS;
        }

    }

    /**
     * 获取已连接Wi-FI信息
     *
     * @param context
     * @return
     */
    @Nullable
    public static WifiInfo getWifiInfo(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * 获取已连接的Wi-FI信息
     *
     * @param context
     * @return
     * */
    @Nullable
    public static WifiConfiguration getConnectionInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A network id of -1 means the device is not on a saved network, so there is nothing to
        // look up.
        if (wifiInfo != null && wifiInfo.getNetworkId() != INVALID_NETWORK_ID) {
            int networkId = wifiInfo.getNetworkId();
            return getWifiConfigurationForNetworkId(wifiManager, networkId, networkInfo);
        }

        return null;
    }

    @Nullable
    private static WifiConfiguration getWifiConfigurationForNetworkId(WifiManager wifiManager, int networkId, NetworkInfo networkInfo) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : configuredNetworks) {
            // A null active NetworkInfo, as when the connectivity service is missing, makes every
            // comparison fail and the method returns null; otherwise the first saved entry with
            // the same id wins.
            if (networkInfo != null
                    && networkId == existingConfig.networkId) {
                return existingConfig;
            }
        }

        return null;
    }

    /**
     * True when the NONE key-management bit is clear. The WEP configuration built by
     * createWifiConfiguration also sets NONE, so it reports false here just like an open network.
     */
    public static boolean hasSecurity(WifiConfiguration wifiConfiguration) {
        return !wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityService != null) {
            return connectivityService.getActiveNetworkInfo();
        } else {
            return null;
        }
    }

    /**
     * 获取已连接的Wi-FiSSID信息
     *
     * @param context
     * @return
     */
    public static String getWifiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = null;
        // getSSID wraps a UTF-8 name in double quotes, which stringReplace strips, so a quoted
        // Home becomes Home; a null WifiInfo yields the empty string.
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            ssid = stringReplace(ssid);
        } else {
            ssid = "";
        }

        return ssid;
    }

    /**
     * 截取SSID
     *
     * @param ssid
     * @return
     */
    public static String stringReplace(String ssid) {
        // Removes every double quote, including any inside the name itself, not only the outer
        // pair.
        return ssid.replace("\"", "");
    }

    /**
     * 根据Wi-Fi加密算法设置按钮状态
     *
     * @param cap
     * @param wifiLock
     */
    public static void setWifiLockStatus(String cap, ImageView wifiLock) {

        if (Utils.getWifiSecurityMode(cap) == Utils.WifiCipherType.WIFI_CIPHER_NOPASS) {
            // INVISIBLE keeps the icon's layout space, so the row's other views do not shift.
            wifiLock.setVisibility(View.INVISIBLE);
        } else {
            wifiLock.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 过滤Wi-Fi重复项
     *
     * @param li
     * @return
     */
    public static List<ScanResult> filterScanList(List<ScanResult> li) {
        List<ScanResult> scanResults = new ArrayList<>();
        ArrayList<String> record = new ArrayList<>();

        for (int i = 0; i < li.size(); i++) {
            LogUtils.d("wifi list : " + li.get(i).SSID + " ");
            ScanResult scanResult = li.get(i);
            // Entries with an empty SSID, such as hidden networks, are dropped, though they are
            // still logged above.
            if (scanResult.SSID.isEmpty()) continue;
            // SSID plus capabilities is the key, so two access points named Office with the same
            // security collapse to the first one seen, while an open and a secured Office are both
            // kept; input order is preserved.
            String key = scanResult.SSID + " " + scanResult.capabilities;
            if (!record.contains(key)) {
                record.add(key);
                scanResults.add(scanResult);
            }
        }
        return scanResults;
    }

    /**
     * 过滤已连接Wi-Fi
     *
     * @param context
     * @param li
     * @return
     */
    public static List<ScanResult> filterConnectedList(Context context, List<ScanResult> li) {
        List<ScanResult> scanResults = new ArrayList<>();

        for (int i = 0; i < li.size(); i++) {
            ScanResult scanResult = li.get(i);
            // ScanResult.SSID is unquoted, matching the quote-stripped value from getWifiSSID;
            // that value is read again for every entry.
            if (!scanResult.SSID.equals(getWifiSSID(context))) scanResults.add(scanResult);
        }
        return scanResults;
    }

    /**
     * 打开或关闭Wi-Fi
     *
     * @param context
     * @param open
     * @return
     */
    public static boolean toggleWiFi(Context context, boolean open) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.setWifiEnabled(open);
    }

    /**
     * 连接Wi-Fi
     *
     * @param context
     * @param config
     * @return
     */
    public static boolean connectWifi(Context context, WifiConfiguration config) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Each call adds a new saved entry, and the true flag makes enableNetwork connect to it
        // while disabling the other saved networks.
        int networkId = wifiManager.addNetwork(config);

        return wifiManager.enableNetwork(networkId, true);
    }

    /**
     * 判断当前WifiConfiguration是否存在
     *
     * @param context
     * @param SSID
     * @return
     */
    public static WifiConfiguration hasWifiConfiguration(Context context, String SSID) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on first because the configured list is unavailable while it is off;
        // switching on is asynchronous, so the list can still be null and nothing is found.
        if (!manager.isWifiEnabled()) manager.setWifiEnabled(true);
        List<WifiConfiguration> configs = manager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            // Saved SSIDs carry surrounding quotes, so the name is quoted before the containment
            // test; the first saved entry whose SSID contains it is returned.
            if (config.SSID.contains("\"" + SSID + "\"")) {
                return config;
            }
        }
        return null;
    }

    /**
     * 保存当先的WifiConfiguration
     *
     * @param context
     * @param wifiConfiguration
     * @return
     */
    public static boolean saveWifiConfiguration(Context context, WifiConfiguration wifiConfiguration) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int id;
        // An id of -1 marks a configuration the system has never stored, such as one from
        // createWifiConfiguration, so it is added; any other id updates the existing entry.
        if (wifiConfiguration.networkId == INVALID_NETWORK_ID) {
            id = addWifiNetwork(wifiManager, wifiConfiguration);
        } else {
            id = updateWifiNetwork(wifiManager, wifiConfiguration);
        }
        if (id == INVALID_NETWORK_ID) return false;
        // Passing false enables the entry without disabling the others; the method reports true
        // once an id was obtained.
        wifiManager.enableNetwork(id, false);
        return true;
    }

    @SuppressLint("MissingPermission")
    private static int updateWifiNetwork(WifiManager wifiManager, WifiConfiguration wifiConfiguration) {
        int id = wifiManager.updateNetwork(wifiConfiguration);
        if (id == INVALID_NETWORK_ID) return INVALID_NETWORK_ID;

        // From Android O the system persists network changes itself, so saveConfiguration is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return id;

        // Unlike the add path, a failed save here leaves the updated entry in place and only
        // reports -1.
        if (!saveUpdatedWifiConfiguration(wifiManager)) {
            return INVALID_NETWORK_ID;
        }
        return id;
    }

    private static boolean saveUpdatedWifiConfiguration(WifiManager wifiManager) {
        return wifiManager.saveConfiguration();
    }

    @SuppressLint("MissingPermission")
    private static int addWifiNetwork(WifiManager manager, WifiConfiguration configuration) {
        int id = manager.addNetwork(configuration);
        if (id == INVALID_NETWORK_ID) return INVALID_NETWORK_ID;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return id;

        if (!saveAddedWifiConfiguration(manager, id)) {
            return INVALID_NETWORK_ID;
        }
        return id;
    }

    @SuppressLint("MissingPermission")
    private static boolean saveAddedWifiConfiguration(WifiManager manager, int id) {
        if (manager.saveConfiguration()) {
            return true;
        } else {
            // Removing the just-added id after a failed save keeps an unsaved entry out of the
            // configured list.
            manager.removeNetwork(id);
            return false;
        }
    }

    public static WifiConfiguration createWifiConfiguration(ScanResult scanResult,
                                                             String ssid, String password) {

        LogUtils.d("createWifiConfiguration");

        WifiConfiguration mConfig = null;
        WifiCipherType type = WifiCipherType.WIFI_CIPHER_INVALID;

        // With no scan result the type stays INVALID, none of the branches below run, and only the
        // SSID and status are set.
        if (scanResult != null) {
            type = Utils.getWifiSecurityMode(scanResult.capabilities);
            LogUtils.d("type= " + type);
        }

        mConfig = new WifiConfiguration();
        mConfig.allowedAuthAlgorithms.clear();
        mConfig.allowedGroupCiphers.clear();
        mConfig.allowedKeyManagement.clear();
        mConfig.allowedPairwiseCiphers.clear();
        mConfig.allowedProtocols.clear();
        // WifiConfiguration expects an ASCII SSID and passphrase in double quotes; the password is
        // quoted the same way below.
        mConfig.SSID = "\"" + ssid + "\"";

        mConfig.status = WifiConfiguration.Status.ENABLED;
        if (type == WifiCipherType.WIFI_CIPHER_NOPASS) {
            mConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            mConfig.wepTxKeyIndex = 0;
        } else if (type == WifiCipherType.WIFI_CIPHER_WEP) {
            mConfig.hiddenSSID = true;
            mConfig.wepKeys[0] = "\"" + password + "\"";
            mConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            mConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            mConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            mConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            mConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            mConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            mConfig.wepTxKeyIndex = 0;
        } else if (type == WifiCipherType.WIFI_CIPHER_WPA) {

            mConfig.preSharedKey = "\"" + password + "\"";
            mConfig.hiddenSSID = false;

            // TKIP and CCMP are both allowed as group and pairwise ciphers, so either WPA cipher
            // suite is accepted.
            mConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            mConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            mConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            mConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            mConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

            mConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            mConfig.status = WifiConfiguration.Status.ENABLED;
        }

        return mConfig;
    }

    public static void toggleMobileData(Context context, boolean state) {
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        telephonyManager.setDataEnabled(state);
    }

    public static void setStatusBarBgColor(Window window) {
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        View decorView = window.getDecorView();
        // setSystemUiVisibility replaces all earlier flags, so any set before are cleared;
        // layout-fullscreen lets content draw under the status bar and the light flag asks for
        // dark status icons.
        decorView.setSystemUiVisibility(flags);
    }

    public static int calculateStatusColor(int color, int alpha) {
        // Alpha 0 returns the color unchanged, including its own alpha byte; otherwise the input
        // alpha is dropped and the result is opaque.
        if (alpha == 0) {
            return color;
        }
        // Each channel is scaled by 1 - alpha/255 and rounded by adding 0.5: for 0xFF336699 with
        // alpha 51, a is 0.8, red 51 becomes 41, green 102 becomes 82 and blue 153 becomes 122,
        // giving 0xFF29527A; alpha 255 gives opaque black.
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | (red << 16) | (green << 8) | blue;
    }
}
