package com.branezo.dpc.core;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;

import androidx.core.location.LocationManagerCompat;

import com.branezo.dpc.util.DpcUtils;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * DevicePolicyManagerGateway over the platform DevicePolicyManager, acting for the app's admin
 * component.
 */
public class DevicePolicyManagerGatewayImpl implements DevicePolicyManagerGateway {

    private final Context mContext;
    private final DevicePolicyManager mDevicePolicyManager;
    private final ComponentName mAdmin;

    public DevicePolicyManagerGatewayImpl(Context context) {
        mContext = context.getApplicationContext();
        mDevicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mAdmin = ToolKitApp.getAdminComponent();
    }

    private interface PolicyCall {
        void run() throws Exception;
    }

    /** Runs the call and reports to exactly one of the two callbacks. */
    private void apply(String name, PolicyCall call, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        try {
            call.run();
        } catch (Exception e) {
            LogUtils.e(name + " failed: " + e.getMessage());
            onError.accept(e);
            return;
        }
        onSuccess.accept(null);
    }

    /** Calls added after the app's minimum SDK fail through the error callback on older releases. */
    private static void requireSdk(int sdk) {
        if (Build.VERSION.SDK_INT < sdk) {
            throw new UnsupportedOperationException("needs API " + sdk);
        }
    }

    @Override
    public DevicePolicyManager getDevicePolicyManager() {
        return mDevicePolicyManager;
    }

    @Override
    public ComponentName getAdmin() {
        return mAdmin;
    }

    @Override
    public void setApplicationRestrictions(String packageName, Bundle restrictions, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("setApplicationRestrictions",
                () -> mDevicePolicyManager.setApplicationRestrictions(mAdmin, packageName, restrictions), onSuccess, onError);
    }

    @Override
    public Bundle getApplicationRestrictions(String packageName) {
        return mDevicePolicyManager.getApplicationRestrictions(mAdmin, packageName);
    }

    @Override
    public void clearResetPasswordToken() {
        mDevicePolicyManager.clearResetPasswordToken(mAdmin);
    }

    @Override
    public boolean setResetPasswordToken(byte[] token) {
        return mDevicePolicyManager.setResetPasswordToken(mAdmin, token);
    }

    /** The app's own home activity, which hosts the kiosk screens. */
    private ComponentName getHomeActivity() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(mContext.getPackageName());
        ResolveInfo info = mContext.getPackageManager().resolveActivity(home, 0);
        return info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @Override
    public void setKiosk(String packageName, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("setKiosk", () -> {
            ComponentName home = getHomeActivity();
            if (home == null) {
                throw new IllegalStateException("no home activity in " + mContext.getPackageName());
            }
            Set<String> packages = new LinkedHashSet<>();
            packages.add(mContext.getPackageName());
            packages.add(packageName);
            packages.addAll(DpcUtils.getKioskLockApps());
            mDevicePolicyManager.setLockTaskPackages(mAdmin, packages.toArray(new String[0]));
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mDevicePolicyManager.addPersistentPreferredActivity(mAdmin, filter, home);
            mContext.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setComponent(home).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }, onSuccess, onError);
    }

    @Override
    public void clearKiosk(String packageName, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("clearKiosk", () -> {
            mDevicePolicyManager.clearPackagePersistentPreferredActivities(mAdmin, packageName);
            mDevicePolicyManager.setLockTaskPackages(mAdmin, new String[0]);
        }, onSuccess, onError);
    }

    @Override
    public void setLockTaskPackages(String[] packages, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("setLockTaskPackages", () -> mDevicePolicyManager.setLockTaskPackages(mAdmin, packages), onSuccess, onError);
    }

    @Override
    public int getLockTaskFeatures() {
        return mDevicePolicyManager.getLockTaskFeatures(mAdmin);
    }

    @Override
    public boolean isLockTaskPermitted(String packageName) {
        return mDevicePolicyManager.isLockTaskPermitted(packageName);
    }

    @Override
    public boolean isPackageSuspended(String packageName) throws PackageManager.NameNotFoundException {
        return mDevicePolicyManager.isPackageSuspended(mAdmin, packageName);
    }

    @Override
    public void setPackagesSuspended(String[] packages, boolean suspended) {
        mDevicePolicyManager.setPackagesSuspended(mAdmin, packages, suspended);
    }

    @Override
    public boolean isApplicationHidden(String packageName) {
        return mDevicePolicyManager.isApplicationHidden(mAdmin, packageName);
    }

    @Override
    public void setPermissionGrantState(String packageName, String permission, int grantState) {
        mDevicePolicyManager.setPermissionGrantState(mAdmin, packageName, permission, grantState);
    }

    @Override
    public boolean isLocationEnabled() {
        return LocationManagerCompat.isLocationEnabled((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));
    }

    @Override
    public void setLocationEnabled(boolean enabled, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("setLocationEnabled", () -> {
            requireSdk(Build.VERSION_CODES.R);
            mDevicePolicyManager.setLocationEnabled(mAdmin, enabled);
        }, onSuccess, onError);
    }

    @Override
    public void setUserRestriction(String restriction, boolean enabled) {
        setUserRestriction(restriction, enabled, unused -> {
        }, error -> {
        });
    }

    @Override
    public void setUserRestriction(String restriction, boolean enabled, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("setUserRestriction " + restriction, () -> {
            if (enabled) {
                mDevicePolicyManager.addUserRestriction(mAdmin, restriction);
            } else {
                mDevicePolicyManager.clearUserRestriction(mAdmin, restriction);
            }
        }, onSuccess, onError);
    }

    @Override
    public Set<String> getUserRestrictions() {
        Bundle restrictions = ((UserManager) mContext.getSystemService(Context.USER_SERVICE)).getUserRestrictions();
        Set<String> set = new HashSet<>();
        for (String key : restrictions.keySet()) {
            if (restrictions.getBoolean(key)) {
                set.add(key);
            }
        }
        return set;
    }

    @Override
    public void setNearbyAppStreamingPolicy(int policy, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("setNearbyAppStreamingPolicy", () -> {
            requireSdk(Build.VERSION_CODES.S);
            mDevicePolicyManager.setNearbyAppStreamingPolicy(policy);
        }, onSuccess, onError);
    }

    @Override
    public void setAutoTimeEnabled(boolean enabled, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("setAutoTimeEnabled", () -> {
            requireSdk(Build.VERSION_CODES.R);
            mDevicePolicyManager.setAutoTimeEnabled(mAdmin, enabled);
        }, onSuccess, onError);
    }

    @Override
    public void setAutoTimeZoneEnabled(boolean enabled, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("setAutoTimeZoneEnabled", () -> {
            requireSdk(Build.VERSION_CODES.R);
            mDevicePolicyManager.setAutoTimeZoneEnabled(mAdmin, enabled);
        }, onSuccess, onError);
    }

    @Override
    public void setAutoTimeRequired(boolean required, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("setAutoTimeRequired", () -> mDevicePolicyManager.setAutoTimeRequired(mAdmin, required), onSuccess, onError);
    }

    @Override
    public void setKeyguardDisabledFeatures(int features, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("setKeyguardDisabledFeatures", () -> mDevicePolicyManager.setKeyguardDisabledFeatures(mAdmin, features), onSuccess, onError);
    }

    @Override
    public void wipeData(int flags, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        apply("wipeData", () -> mDevicePolicyManager.wipeData(flags), onSuccess, onError);
    }

    @Override
    public void reboot() {
        mDevicePolicyManager.reboot(mAdmin);
    }

    @Override
    public void setUsbDataSignalingEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mDevicePolicyManager.setUsbDataSignalingEnabled(enabled);
        }
    }
}
