package com.branezo.dpc.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.toolkit.utils.BrandUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Owner checks and device facts the policy code branches on.
 */
public class DpcUtils {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static boolean isDeviceOwner(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A missing policy service reads as not owner.
        return dpm != null && dpm.isDeviceOwnerApp(context.getPackageName());
    }

    /** True when the app runs as profile owner of a managed (work) profile. */
    public static boolean isManagedProfileOwner(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Needs both: a profile owner on a user that is not a managed profile gives false.
        return dpm != null && dpm.isProfileOwnerApp(context.getPackageName()) && userManager.isManagedProfile();
    }

    /** Packages kept usable in lock task beside the kiosk apps: settings, phone and dialer. */
    public static List<String> getKioskLockApps() {
        // The list is fixed in size; adding or removing entries throws.
        return Arrays.asList(BrandUtils.getLockApps());
    }

    /** Turns the lock screen on (true) or off (false) for the device owner. */
    public static void setLockFeature(boolean enable) {
        EasyDevicePolicyManager policyManager = EasyDevicePolicyManager.instance();
        // The platform takes "disabled", so enable is inverted: true passes false. With a PIN,
        // pattern or password set the platform will not turn the lock screen off.
        policyManager.getDevicePolicyManager().setKeyguardDisabled(policyManager.getAdminComponent(), !enable);
    }
}
