/*
 * Holds the settings the app passes in at start. The fields are package-private, so
 * ToolConfigBuilder fills them directly, and the public getters only read them. A setting that is
 * never given stays null, or false for debug.
 */
package com.branezo.toolkit.recipe;

import android.content.ComponentName;

import java.util.Map;
import java.util.function.Supplier;

/**
 * The settings the app hands to the toolkit once, at start (see ToolConfigBuilder).
 */
public class ToolConfig {

    String baseUrl;
    boolean debug;
    Supplier<Map<String, String>> httpHeader;
    String controlType;
    ComponentName adminComponent;
    String channel;
    IEnrollListener enrollListener;

    /**
     * Package-private, so code outside this package gets instances only through ToolConfigBuilder.
     */
    ToolConfig() {
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isDebug() {
        return debug;
    }

    public Supplier<Map<String, String>> getHttpHeader() {
        return httpHeader;
    }

    public String getControlType() {
        return controlType;
    }

    public ComponentName getAdminComponent() {
        return adminComponent;
    }

    public String getChannel() {
        return channel;
    }

    public IEnrollListener getEnrollListener() {
        return enrollListener;
    }
}
