/*
 * Writes Android log lines under one fixed tag and prefixes each one with the caller's file, line
 * and method. Each level method captures a stack trace and stores the caller's frame in shared
 * static fields. createLog then formats the message from those fields.
 */
package com.branezo.hpush;

import android.util.Log;

public class HPushLog {
    public static final String TAG = "HPushLog";
    static String className;
    static String methodName;
    static int lineNumber;

    public static void v(String message) {
        getMethodNames(new Throwable().getStackTrace());
        Log.v(TAG, createLog(message));
    }

    public static void d(String message) {
        getMethodNames(new Throwable().getStackTrace());
        Log.d(TAG, createLog(message));
    }

    public static void i(String message) {
        getMethodNames(new Throwable().getStackTrace());
        Log.i(TAG, createLog(message));
    }

    public static void w(String message) {
        getMethodNames(new Throwable().getStackTrace());
        Log.w(TAG, createLog(message));
    }

    public static void e(String message) {
        getMethodNames(new Throwable().getStackTrace());
        Log.e(TAG, createLog(message));
    }

    private static String createLog(String message) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(").append(className).append(":").append(lineNumber).append(")");
        buffer.append(methodName).append("->").append(message);
        return buffer.toString();
    }

    /**
     * Frame 0 is the level method that created the Throwable, so frame 1 is its caller. If this
     * method were reached through one more wrapper, it would record the wrong call site.
     */
    private static void getMethodNames(StackTraceElement[] sElements) {
        className = sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }
}
