package com.branezo.toolkit.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.UserManager;

import com.branezo.toolkit.ToolKitApp;

public class LockUtils {

    /** The user's storage is unlocked (the first unlock after boot has happened). */
    public static boolean isUserUnlocked() {
        UserManager um = (UserManager) ToolKitApp.getApplication().getSystemService(Context.USER_SERVICE);
        // With no UserManager the user counts as still locked.
        return um != null && um.isUserUnlocked();
    }

    /** The device is locked behind its lock screen. */
    public static boolean isDeviceScreenLocked() {
        KeyguardManager km = (KeyguardManager) ToolKitApp.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // With no KeyguardManager the device counts as not locked.
        return km != null && km.isDeviceLocked();
    }
}
