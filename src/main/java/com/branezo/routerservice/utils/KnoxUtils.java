package com.branezo.routerservice.utils;

import android.os.Build;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

/**
 * Samsung Knox: activates the licence on Samsung devices (the result arrives at
 * KnoxLicenseReceiver, which sets activited) and applies Knox restrictions once it is active.
 */
public class KnoxUtils {
    private static final String TAG = "KnoxUtils";
    /**
     * Where a licence key would be read from; nothing writes it, so the licence is asked for with an
     * empty key and refused.
     */
    public static final String SP_KNOX_LICENSE_KEY = "knox_license_key";

    /**
     * Only KnoxLicenseReceiver sets this. Until then init keeps asking for activation and
     * disableFactoryReset does nothing. Being static, it is false again after a process restart.
     */
    public static boolean activited = false;

    public static void init() {
        // On other manufacturers the Knox classes are never called.
        if (activited || !"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        String licenseKey = SPUtils.instance().getString(SP_KNOX_LICENSE_KEY, "");
        LogUtils.d(TAG, "activate Knox licence");
        KnoxEnterpriseLicenseManager.getInstance(ToolKitApp.getApplication()).activateLicense(licenseKey);
    }

    /** Knox's own factory-reset switch, used beside the user restriction when the licence is active. */
    public static void disableFactoryReset(boolean disable) {
        if (!activited) {
            LogUtils.d(TAG, "Knox licence not active, factory reset left to the user restriction");
            return;
        }
        try {
            // allow is the inverse of disable, so disable true forbids factory reset. A refusal is
            // logged, not thrown, so the caller goes on.
            EnterpriseDeviceManager.getInstance(ToolKitApp.getApplication()).getRestrictionPolicy().allowFactoryReset(!disable);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "Knox allowFactoryReset refused: " + e.getMessage());
        }
    }
}
