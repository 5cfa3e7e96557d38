/*
 * Chooses package-name lists for lock and kiosk modes according to the device brand, and
 * classifies the chipset from Build.HARDWARE. isSamsung decides which list is returned or how it
 * is extended; the two hardware checks are independent string tests.
 */
package com.branezo.toolkit.utils;

import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.branezo.toolkit.ToolKitApp;

import java.util.ArrayList;
import java.util.List;

public class BrandUtils {

    private final static String   SAMSUNG                   = "samsung";

    private final static String[] LOCK_APPS         = {
            "com.android.settings",
            "com.android.phone",
            "com.google.android.dialer",
            "com.android.incallui",
            "com.android.dialer"
    };

    private final static String[] LOCK_APPS_SAMSUNG         = {
            "com.android.settings",
            "com.samsung.android.app.telephonyui",
            "com.android.phone",
            "com.samsung.android.incallui",
            "com.samsung.android.contacts",
            "com.google.android.dialer",
            "com.android.incallui",
            "com.android.dialer",
            "com.android.server.telecom"
    };

    /**
     * 是否是samsung 品牌
     */
    public static boolean isSamsung(){
        // Build.BRAND is lowercased first, so 'Samsung' and 'SAMSUNG' both match.
        return TextUtils.equals(Build.BRAND.toLowerCase(), SAMSUNG);
    }


    public static String[] getLockApps(){
        // The default SMS package is only logged; it does not change which list is returned.
        String smsPkg = Telephony.Sms.getDefaultSmsPackage(ToolKitApp.getApplication());
        LogUtils.e("smsPkg:"+smsPkg);
        if (isSamsung()){
            // The static arrays themselves are returned, so a caller writing into them changes the
            // result of every later call.
            return LOCK_APPS_SAMSUNG;
        }
        return LOCK_APPS;
    }

    public static String[] geKioskApps(){
        List<String> appList = new ArrayList<>();
        // A new list is built on each call, with this app's own package first, then the common
        // entries, then three Samsung packages only on Samsung devices.
        appList.add(ToolKitApp.getApplication().getPackageName());
        appList.add("com.android.settings");
        appList.add("com.android.phone");
        appList.add("com.android.incallui");
        appList.add("com.android.server.telecom");
        appList.add("com.android.dialer");
        appList.add("com.android.htcdialer");
        appList.add("com.google.android.dialer");
        appList.add("com.asus.asusincallui");
        if (BrandUtils.isSamsung()){
            appList.add("com.samsung.android.app.telephonyui");
            appList.add("com.samsung.android.incallui");
            appList.add("com.samsung.android.contacts");
        }
        return appList.toArray(new String[0]);
    }

    public static boolean isMtk(){
        // matches() must cover the whole string, so 'mt1234' passes while 'mt1234x' does not.
        return Build.HARDWARE.matches("mt[0-9]*");
    }

    public static boolean isSprd(){
        // Either 'sp' followed only by digits, or any value starting with 'ums'.
        return Build.HARDWARE.matches("sp[0-9]*") || Build.HARDWARE.startsWith("ums");
    }
}
