/*
 * Stand-in for the device ROM's vendor system API (com.system.api): read access to system
 * properties. It hands on to the platform's android.os.SystemProperties. Called members only.
 */
package com.system.api;

import android.os.SystemProperties;

public class SysProp {
    public static String getString(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
