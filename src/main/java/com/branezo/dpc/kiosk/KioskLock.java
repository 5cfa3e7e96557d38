package com.branezo.dpc.kiosk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

/**
 * Android lock task for the kiosk: whether the device is held in it, entering it from the kiosk
 * screen or with the kiosk app, and leaving it. Lock task is forced while a hardening policy is
 * stored, an app is pinned or the lock screen shows.
 */
public final class KioskLock {

    private KioskLock() {
    }

    private static Context ctx() {
        return ToolKitApp.getApplication();
    }

    private static DevicePolicyManager dpm() {
        return (DevicePolicyManager) ctx().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static boolean isLocked() {
        ActivityManager am = (ActivityManager) ctx().getSystemService(Context.ACTIVITY_SERVICE);
        // Both pinned and lock-task states count; only LOCK_TASK_MODE_NONE is unlocked.
        return am != null && am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    public static boolean enforced() {
        // Any one of the three forces lock task, so each must be gone before the kiosk may leave
        // it.
        return KioskHardeningStore.enabled() || PinController.isActive()
                || TextUtils.equals(SPUtils.instance().getString("current_kiosk_key"), "kiosk_mode_lock");
    }

    /** Locked with the given package in front. */
    public static boolean pinnedTo(String pkg) {
        return isLocked() && TextUtils.equals(AppUtils.getTopPkgName(), pkg);
    }

    /** Whether lock task keeps the package from starting: locked and not on the allowlist. */
    public static boolean blocksLaunch(String pkg) {
        // Unlocked never blocks, whatever the allowlist holds.
        return isLocked() && !dpm().isLockTaskPermitted(pkg);
    }

    /**
     * Ends the lock task held now. Emptying the allowlist makes the system end every lock task; the
     * kiosk sets its allowlist again when it next applies a mode.
     */
    public static void releaseCurrent(String reason) {
        // When not locked the allowlist is left alone.
        if (!isLocked()) {
            return;
        }
        LogUtils.w("KioskLock release: " + reason);
        // Success needs no action; on failure the error is only logged and the device stays in
        // lock task.
        EasyDevicePolicyManager.instance().getDpcGateWay().setLockTaskPackages(new String[0], unused -> {
        }, error -> LogUtils.e("KioskLock release failed: " + error.getMessage()));
    }

    /** The lock-task features the stored kiosk mode allows. */
    private static void applyFeatures() {
        // Any kiosk_mode_key other than "kiosk_mode_mutiles" takes the single-app mask.
        boolean multi = TextUtils.equals(SPUtils.instance().getString("kiosk_mode_key"), "kiosk_mode_mutiles");
        // Set before the task starts, so it starts with the features of the current mode.
        dpm().setLockTaskFeatures(ToolKitApp.getAdminComponent(),
                multi ? KioskHardeningStore.multiFeatureMask() : KioskHardeningStore.singleFeatureMask());
    }

    /** Puts the kiosk screen into lock task when it is forced and not held yet. */
    public static void enterIfNeeded(Activity activity) {
        // Without device owner rights or an allowlist entry startLockTask would fall back to
        // user-confirmed screen pinning, so the method returns instead.
        if (activity == null || !enforced() || isLocked() || !DpcUtils.isDeviceOwner(activity)
                || !dpm().isLockTaskPermitted(activity.getPackageName())) {
            return;
        }
        applyFeatures();
        activity.startLockTask();
    }

    /**
     * Starts the app in lock task when lock task is forced; false when it is not forced or the app
     * has no launcher activity, so the caller launches it the plain way.
     */
    public static boolean launchLocked(Activity activity, String pkg) {
        // A false return here makes the caller launch the app without lock task.
        if (activity == null || !enforced() || !DpcUtils.isDeviceOwner(activity)) {
            return false;
        }
        // Null when the package has no launcher activity or is not installed.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch == null) {
            return false;
        }
        applyFeatures();
        // The app starts in its own task, and that task is the one lock task holds.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(launch, ActivityOptions.makeBasic().setLockTaskEnabled(true).toBundle());
        return true;
    }
}
