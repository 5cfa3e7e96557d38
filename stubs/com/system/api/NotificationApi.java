/*
 * Stand-in for the device ROM's vendor system API (com.system.api): per-app notification blocking,
 * which only the system image can do; here it does nothing. Called members only.
 */
package com.system.api;

import android.content.Context;

public class NotificationApi {
    private static NotificationApi sInstance;

    public static synchronized NotificationApi getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationApi();
        }
        return sInstance;
    }

    public void setNotificationsDisabled(Context context, String pkgName, boolean disabled) {
    }
}
