/*
 * Fills one ToolConfig through chained setters, each of which returns the builder, and build hands
 * back that same object.
 */
package com.branezo.toolkit.recipe;

import android.content.ComponentName;

import java.util.Map;
import java.util.function.Supplier;

public class ToolConfigBuilder {

    /**
     * One config exists per builder, so calling build twice returns the same object, and a setter
     * called after build still changes it.
     */
    private final ToolConfig config = new ToolConfig();

    public ToolConfigBuilder baseUrl(String baseUrl) {
        config.baseUrl = baseUrl;
        return this;
    }

    public ToolConfigBuilder debug(boolean debug) {
        config.debug = debug;
        return this;
    }

    /**
     * The headers are asked for anew on each request, so values saved after start are sent.
     */
    public ToolConfigBuilder httpHeader(Supplier<Map<String, String>> httpHeader) {
        // The supplier itself is stored; no header map is read here.
        config.httpHeader = httpHeader;
        return this;
    }

    public ToolConfigBuilder controlType(String controlType) {
        config.controlType = controlType;
        return this;
    }

    public ToolConfigBuilder adminComponent(ComponentName adminComponent) {
        config.adminComponent = adminComponent;
        return this;
    }

    public ToolConfigBuilder channel(String channel) {
        config.channel = channel;
        return this;
    }

    public ToolConfigBuilder enrollListener(IEnrollListener enrollListener) {
        config.enrollListener = enrollListener;
        return this;
    }

    /**
     * Nothing is checked, so an unset baseUrl or listener stays null in the returned config.
     */
    public ToolConfig build() {
        return config;
    }
}
