/*
 * Answers questions about installed packages through the application's PackageManager. It finds
 * the app in front from usage events and checks running processes through ActivityManager, and it
 * starts apps by their launcher intent. Lookups that miss return false or "" instead of throwing,
 * except getAppVersionCode, which passes NameNotFoundException on to the caller.
 */
package com.branezo.toolkit.utils;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.branezo.toolkit.ToolKitApp;

import java.util.List;

/**
 * Facts about installed apps and launching them.
 */
public class AppUtils {

    /** How far back the usage events are searched for the app in front. */
    private static final long TOP_APP_WINDOW_MS = 60 * 60 * 1000L;

    /**
     * Fetched on every call from the application that ToolKitApp holds.
     */
    private static PackageManager pm() {
        return ToolKitApp.getApplication().getPackageManager();
    }

    public static boolean isAppInstalled(String pkgName) {
        return isInstalled(pkgName, 0);
    }

    /** Also counts an app that is installed but hidden (which isAppInstalled does not find). */
    public static boolean isAppInstalled1(String pkgName) {
        return isInstalled(pkgName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
    }

    private static boolean isInstalled(String pkgName, int flags) {
        // A null or empty name returns false before PackageManager is queried.
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        try {
            pm().getPackageInfo(pkgName, flags);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppVersionName() {
        return getAppVersionName(ToolKitApp.getApplication().getPackageName());
    }

    public static String getAppVersionName(String pkgName) {
        try {
            return pm().getPackageInfo(pkgName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(String pkgName) throws PackageManager.NameNotFoundException {
        PackageInfo info = pm().getPackageInfo(pkgName, 0);
        // The long version code is narrowed to int, so a code of 2^32 + 5 comes back as 5.
        return (int) info.getLongVersionCode();
    }

    public static String getAppName(String pkgName) {
        try {
            return pm().getApplicationLabel(pm().getApplicationInfo(pkgName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The package of the activity last moved to the front, from the usage events; "" if none. */
    public static String getTopPkgName() {
        UsageStatsManager usm = (UsageStatsManager) ToolKitApp.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        String top = "";
        if (usm == null) {
            return top;
        }
        // The window runs from one hour ago up to now, in wall-clock milliseconds.
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - TOP_APP_WINDOW_MS, now);
        UsageEvents.Event event = new UsageEvents.Event();
        // Each ACTIVITY_RESUMED event overwrites top, so the last one the iterator yields wins; a
        // single Event object is refilled on each step.
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                top = event.getPackageName();
            }
        }
        return top;
    }

    public static boolean isAppRunning(String pkgName) {
        ActivityManager am = (ActivityManager) ToolKitApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service and a null process list both lead to false.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process may list several packages, so each one is compared; calling equals on pkg
            // means a null pkgName simply fails to match.
            if (process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (pkg.equals(pkgName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Starts the app's launcher activity; false when it has none. */
    public static boolean launchApp(Context context, String pkgName) {
        // A null name skips the lookup, and a package without a launcher activity also yields
        // null; both are logged and return false.
        Intent intent = pkgName == null ? null : context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            LogUtils.e("launchApp: no launch intent for " + pkgName);
            return false;
        }
        // NEW_TASK is needed because the context may be the application rather than an activity,
        // as it is in launchAppForKeepAlive.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void launchAppForKeepAlive(String pkgName) {
        // The result is dropped here, so a failed launch shows only in the log.
        launchApp(ToolKitApp.getApplication(), pkgName);
    }
}
