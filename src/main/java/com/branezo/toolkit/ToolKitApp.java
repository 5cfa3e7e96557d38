package com.branezo.toolkit;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import com.branezo.toolkit.recipe.ToolConfig;

import java.util.Collections;
import java.util.Map;

/**
 * Entry point of the toolkit: keeps the Application and the ToolConfig the app starts it with,
 * and answers what kind of install the app runs as.
 */
public class ToolKitApp {

    /** Control type under which the app owns the device outright. */
    private static final String CONTROL_TYPE_FULL = "do";

    private static Application application;
    private static ToolConfig toolConfig;

    /**
     * Call this before anything else. getBaseUrl and getAdminComponent dereference the config
     * without a null check.
     */
    public static void init(Application app, ToolConfig config) {
        application = app;
        toolConfig = config;
    }

    public static Application getApplication() {
        return application;
    }

    public static ToolConfig getToolConfig() {
        return toolConfig;
    }

    public static boolean isDebug() {
        // Answers false before init, so debug behaviour stays off until a config arrives.
        return toolConfig != null && toolConfig.isDebug();
    }

    public static String getBaseUrl() {
        return toolConfig.getBaseUrl();
    }

    /**
     * Base URL registered for a domain key. The config registers no domain besides the base URL,
     * so every key answers none and the request keeps its URL.
     */
    public static String getUrlByKey(String key) {
        return null;
    }

    /** The app's common headers, asked for anew on each call. */
    public static Map<String, String> getHeader() {
        // Falls back to an empty, immutable map when there is no config, no header supplier, or
        // the supplier yields null. Callers must not add to the result.
        if (toolConfig == null || toolConfig.getHttpHeader() == null) {
            return Collections.emptyMap();
        }
        Map<String, String> header = toolConfig.getHttpHeader().get();
        return header == null ? Collections.<String, String>emptyMap() : header;
    }

    public static ComponentName getAdminComponent() {
        return toolConfig.getAdminComponent();
    }

    /** Runs under the system uid (android:sharedUserId="android.uid.system"). */
    public static boolean isSystemUid() {
        return Process.myUid() == Process.SYSTEM_UID;
    }

    /** Installed as a system app or signed to run as the system uid: system settings are writable. */
    public static boolean isSystemTrans() {
        // The system uid alone is enough. Otherwise FLAG_SYSTEM on the app info decides, and
        // without an Application the answer is false.
        if (isSystemUid()) {
            return true;
        }
        ApplicationInfo info = application == null ? null : application.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** Configured for full control (device owner) of the device. */
    public static boolean isFullControl() {
        // The comparison ignores case. A missing config or control type means not full control.
        return toolConfig != null && CONTROL_TYPE_FULL.equalsIgnoreCase(toolConfig.getControlType());
    }
}
