package com.branezo.toolkit.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserManager;

import com.branezo.toolkit.ToolKitApp;

/**
 * Lets the app's own installs through a policy that forbids installing: acquire lifts the
 * install restrictions the policy set, and release (install result, overdue alarm, or boot after
 * an interrupted install) sets them again. The lifted restrictions are kept in the prefs so a
 * restart cannot lose them.
 */
public class InstallRestrictionLease {

    private static final String[] RESTRICTIONS = {
            UserManager.DISALLOW_INSTALL_APPS, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES};
    private static final String KEY_LIFTED = "install_lease_lifted";
    /** How long an install may hold the lease before the alarm takes it back. */
    private static final long LEASE_MS = 10 * 60 * 1000L;
    /** The alarm receiver's "task" number for an overdue lease. */
    private static final int ALARM_REQUEST = 34;
    private static final String ALARM_ACTION = "com.easycontrol.mdm.custom_service";
    private static final String ALARM_RECEIVER = "com.branezo.routerservice.receiver.AlarmReceiver";

    /**
     * Synchronized with release so one lease ending cannot interleave with a new one updating the
     * stored list.
     */
    public static synchronized void acquire() {
        Context context = ToolKitApp.getApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = ToolKitApp.getAdminComponent();
        Bundle restrictions = ((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserRestrictions();
        // Appends to any list still stored, so a second acquire before release keeps what the
        // first one lifted.
        StringBuilder lifted = new StringBuilder(SPUtils.instance().getString(KEY_LIFTED));
        try {
            for (String restriction : RESTRICTIONS) {
                // Only restrictions set right now are lifted and recorded, so release never adds
                // one the policy did not have.
                if (restrictions.getBoolean(restriction)) {
                    dpm.clearUserRestriction(admin, restriction);
                    // Recorded right after each clear, so a SecurityException on the second still
                    // leaves the first recorded.
                    lifted.append(restriction).append(',');
                }
            }
        } catch (SecurityException e) {
            // The install goes ahead even when lifting failed.
            LogUtils.e("InstallRestrictionLease acquire: " + e.getMessage(), true);
        }
        // The alarm uses the same PendingIntent every time, so a second acquire moves the deadline
        // to ten minutes from now instead of adding an alarm.
        if (lifted.length() > 0) {
            SPUtils.instance().put(KEY_LIFTED, lifted.toString());
            ExactAlarm.set((AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
                    System.currentTimeMillis() + LEASE_MS, alarmIntent(context));
        }
    }

    public static synchronized void release() {
        String lifted = SPUtils.instance().getString(KEY_LIFTED);
        // No stored list means nothing was lifted, so nothing is restored and a boot call does
        // nothing.
        if (lifted.isEmpty()) {
            return;
        }
        Context context = ToolKitApp.getApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            for (String restriction : lifted.split(",")) {
                // The list reads "a,b,"; split drops the trailing empty piece and this skips any
                // other empty one.
                if (!restriction.isEmpty()) {
                    dpm.addUserRestriction(ToolKitApp.getAdminComponent(), restriction);
                }
            }
        } catch (SecurityException e) {
            LogUtils.e("InstallRestrictionLease release: " + e.getMessage(), true);
        }
        // Removed only after the loop, so a process death mid-restore leaves the list for onBoot.
        SPUtils.instance().remove(KEY_LIFTED);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // Cancel matches by request code, action and component; the extras are not compared.
            am.cancel(alarmIntent(context));
        }
    }

    /** The lease alarm fired: the install took too long, so the restrictions go back now. */
    public static void forceRelease() {
        LogUtils.w("InstallRestrictionLease overdue, restoring restrictions", true);
        release();
    }

    /** An install cut off by a restart never reports back: restore what it lifted. */
    public static void onBoot() {
        release();
    }

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(ALARM_ACTION).setClassName(context, ALARM_RECEIVER).putExtra("task", ALARM_REQUEST);
        // A fixed request code and intent give the same PendingIntent each call, which lets a new
        // alarm replace the old one and cancel find it.
        return PendingIntent.getBroadcast(context, ALARM_REQUEST, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
