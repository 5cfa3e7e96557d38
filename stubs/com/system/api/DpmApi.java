/*
 * Stand-in for the device ROM's vendor system API (com.system.api), which only exists on the
 * device's system image and is served by no registry. Called members only: it hands the request
 * to the platform's own (hidden) DevicePolicyManager calls, as the ROM does.
 */
package com.system.api;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.os.RemoteException;

public class DpmApi {
    private static DpmApi sInstance;
    private final DevicePolicyManager mDpm;

    protected DpmApi(Context context) {
        mDpm = (DevicePolicyManager) context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static synchronized DpmApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DpmApi(context);
        }
        return sInstance;
    }

    /** Activates the admin and makes it device owner of the calling user. */
    public boolean setDeviceOwner(ComponentName admin, boolean refreshing) throws RemoteException {
        if (admin == null || mDpm == null) {
            return false;
        }
        mDpm.setActiveAdmin(admin, refreshing);
        return mDpm.setDeviceOwner(admin, Process.myUserHandle().getIdentifier());
    }
}
