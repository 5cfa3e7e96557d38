package com.branezo.dpc.core;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Set;
import java.util.function.Consumer;

/**
 * The device policies the app applies as owner, for its own admin component. Calls that take a
 * pair of callbacks report success to the first and the failure (not owner, not supported…) to the
 * second.
 */
public interface DevicePolicyManagerGateway {

    DevicePolicyManager getDevicePolicyManager();

    ComponentName getAdmin();

    void setApplicationRestrictions(String packageName, Bundle restrictions, Consumer<Void> onSuccess, Consumer<Exception> onError);

    Bundle getApplicationRestrictions(String packageName);

    void clearResetPasswordToken();

    boolean setResetPasswordToken(byte[] token);

    /** Allows the package in lock task, makes the app's home screen the persistent home and opens it. */
    void setKiosk(String packageName, Consumer<Void> onSuccess, Consumer<Exception> onError);

    /** Drops the app's persistent home and empties the lock task allowlist, which ends lock task. */
    void clearKiosk(String packageName, Consumer<Void> onSuccess, Consumer<Exception> onError);

    void setLockTaskPackages(String[] packages, Consumer<Void> onSuccess, Consumer<Exception> onError);

    int getLockTaskFeatures();

    boolean isLockTaskPermitted(String packageName);

    boolean isPackageSuspended(String packageName) throws PackageManager.NameNotFoundException;

    void setPackagesSuspended(String[] packages, boolean suspended);

    boolean isApplicationHidden(String packageName);

    void setPermissionGrantState(String packageName, String permission, int grantState);

    boolean isLocationEnabled();

    void setLocationEnabled(boolean enabled, Consumer<Void> onSuccess, Consumer<Exception> onError);

    void setUserRestriction(String restriction, boolean enabled);

    void setUserRestriction(String restriction, boolean enabled, Consumer<Void> onSuccess, Consumer<Exception> onError);

    /** The user restrictions in force on this user. */
    Set<String> getUserRestrictions();

    void setNearbyAppStreamingPolicy(int policy, Consumer<Void> onSuccess, Consumer<Exception> onError);

    void setAutoTimeEnabled(boolean enabled, Consumer<Void> onSuccess, Consumer<Exception> onError);

    void setAutoTimeZoneEnabled(boolean enabled, Consumer<Void> onSuccess, Consumer<Exception> onError);

    void setAutoTimeRequired(boolean required, Consumer<Void> onSuccess, Consumer<Exception> onError);

    void setKeyguardDisabledFeatures(int features, Consumer<Void> onSuccess, Consumer<Exception> onError);

    void wipeData(int flags, Consumer<Void> onSuccess, Consumer<Exception> onError);

    void reboot();

    void setUsbDataSignalingEnabled(boolean enabled);
}
