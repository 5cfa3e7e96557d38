/*
 * Holds what the launcher shows for one app: label, icon, package name, suspended flag, type and
 * version. Equality and hash code use only the package name, so two objects for the same package
 * count as one in sets, maps and list lookups even when their label, icon or version differ.
 */
package com.branezo.toolkit.bean;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * One tile of the kiosk launcher. Two tiles are equal when they show the same package.
 */
public class AppInfo {
    private String appName;
    private Drawable drawable;
    private String appPkgName;
    private boolean suspended;
    private int appType;
    private String appVersion;
    private int appCode;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    /**
     * The setter spells the name with a lower-case n (Pkgname), unlike the getter, and callers
     * must use this spelling.
     */
    public void setAppPkgname(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppInfo)) {
            return false;
        }
        // Objects.equals treats two null package names as equal, so two objects with no package
        // name are equal to each other.
        return Objects.equals(appPkgName, ((AppInfo) o).appPkgName);
    }

    @Override
    public int hashCode() {
        // Built from the same single field as equals, which keeps the equals and hashCode
        // contract.
        return Objects.hashCode(appPkgName);
    }

    /**
     * The drawable is left out, so the text shows no icon object.
     */
    @NonNull
    @Override
    public String toString() {
        return "AppInfo{" +
                "appName='" + appName + '\'' +
                ", appPkgName='" + appPkgName + '\'' +
                ", suspended=" + suspended +
                ", appType=" + appType +
                ", appVersion='" + appVersion + '\'' +
                ", appCode=" + appCode +
                '}';
    }
}
