package com.branezo.toolkit.utils;

import android.util.Log;

import com.branezo.toolkit.ToolKitApp;

/**
 * The app's logger. Messages reach logcat only in a debug config, except those logged with
 * {@code keep = true}: these are written in every build, so a log capture (logcat to a file)
 * on a release device still holds them.
 */
public class LogUtils {

    private static final String TAG = "ToolKit";

    private static boolean show(boolean keep) {
        // keep bypasses the debug check, so those lines reach logcat in release builds.
        return keep || ToolKitApp.isDebug();
    }

    public static void v(String msg) {
        // String.valueOf turns a null message into "null"; android.util.Log rejects a null
        // message.
        if (show(false)) Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg, false);
    }

    public static void d(String msg, boolean keep) {
        d(TAG, msg, keep);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, false);
    }

    public static void d(String tag, String msg, boolean keep) {
        if (show(keep)) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg, false);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, false);
    }

    public static void i(String tag, String msg, boolean keep) {
        if (show(keep)) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(msg, false);
    }

    /**
     * This form always logs under the shared tag.
     */
    public static void w(String msg, boolean keep) {
        if (show(keep)) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg, false);
    }

    public static void e(String msg, boolean keep) {
        e(TAG, msg, keep);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, false);
    }

    public static void e(String tag, String msg, boolean keep) {
        if (show(keep)) Log.e(tag, String.valueOf(msg));
    }

    /** Failures that should never happen are always written, with their stack trace. */
    public static void wtf(String tag, String msg, Throwable tr) {
        // Ignores the debug flag and logs at error level, not through Log.wtf.
        Log.e(tag, String.valueOf(msg), tr);
    }
}
