/*
 * Opens Wi-Fi configuration from kiosk screens, using the in-app settings page when
 * KioskHardeningStore enables it and the system Wi-Fi settings otherwise.
 */
package com.branezo.dpc.kiosk;

import android.app.Activity;
import android.content.Intent;

import com.branezo.settings.ui.WifiSettingsActivity;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.NetworkUtils;

/**
 * Wi-Fi 入口的统一打开点：开启「应用内 Wi-Fi」时进 {@link WifiSettingsActivity}，否则打开系统设置。
 */
public final class KioskWifi {

    private KioskWifi() {
    }

    /**
     * 打开 Wi-Fi 配置；未开启应用内 Wi-Fi 或应用内页面打开失败时回落系统设置。
     */
    public static void open(Activity activity) {
        if (activity == null) {
            return;
        }
        if (KioskHardeningStore.inAppWifi()) {
            try {
                activity.startActivity(new Intent(activity, WifiSettingsActivity.class));
                return;
            } catch (Exception e) {
                // The exception is only logged; execution continues to the system settings below.
                LogUtils.w("应用内 Wi-Fi 页打开失败，回落系统设置：" + e.getMessage());
            }
        }
        NetworkUtils.openWifiSetting(activity);
    }
}
