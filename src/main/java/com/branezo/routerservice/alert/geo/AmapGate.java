package com.branezo.routerservice.alert.geo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.branezo.toolkit.ToolKitApp;

/**
 * AMap positions need the AMap key in the manifest's meta-data; without it the AMap SDK is not
 * used and location falls back to the platform's LocationManager.
 */
public class AmapGate {
    public static final String META_API_KEY = "com.amap.api.v2.apikey";

    /**
     * True when the manifest has no meta-data, the AMap key is empty, or the package cannot be
     * read; callers then locate through NativeLocator instead.
     */
    public static boolean disabled() {
        try {
            ApplicationInfo info = ToolKitApp.getApplication().getPackageManager()
                    .getApplicationInfo(ToolKitApp.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null || TextUtils.isEmpty(info.metaData.getString(META_API_KEY));
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
