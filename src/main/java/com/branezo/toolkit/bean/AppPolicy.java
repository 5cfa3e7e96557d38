/*
 * Per-app policy bean that is both a Room entity keyed by package name and a Parcelable. The five
 * int flags and the two permission collections are stored; the @Ignore update fields are not
 * stored but still travel through a Parcel. Each boolean helper reads a flag as on only when it
 * equals 1. The Parcel constructor has to read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.branezo.toolkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Policy for one app: the flags (1 = on) are stored in appPolicy; the update fields come only with
 * the task and are not stored.
 */
@Entity(tableName = "appPolicy")
public class AppPolicy implements Parcelable {
    /**
     * 1 means on; any other value, including the default 0, reads as off in the boolean helpers.
     */
    private int hideIcon;
    private int disableApp;
    private int blockNotification;
    private int initialUpdate;
    private int keepAlive;
    /**
     * Room can store this map and the list below only through a registered type converter.
     */
    private Map<String, String> appPermissions;
    private List<Map<String, String>> appPermsPolicy;
    /**
     * Primary key, so it must be set to a non-null package name before the row is inserted.
     */
    @NonNull
    @PrimaryKey
    private String pkgName;

    /**
     * Carried with a task but never stored: a row read back from Room has these at their defaults
     * (false, 0, null).
     */
    @Ignore
    private boolean update;
    @Ignore
    private int versionCode;
    @Ignore
    private boolean updateNotification;
    @Ignore
    private String url;
    @Ignore
    private String md5;

    public AppPolicy() {
    }

    /**
     * Reads in the same order writeToParcel writes; a field moved or added on one side only shifts
     * every later read. readHashMap and readArrayList return raw types, hence the suppressed
     * unchecked warning.
     */
    @SuppressWarnings("unchecked")
    protected AppPolicy(Parcel in) {
        hideIcon = in.readInt();
        disableApp = in.readInt();
        blockNotification = in.readInt();
        initialUpdate = in.readInt();
        keepAlive = in.readInt();
        appPermissions = in.readHashMap(String.class.getClassLoader());
        appPermsPolicy = in.readArrayList(HashMap.class.getClassLoader());
        pkgName = in.readString();
        // Booleans cross the parcel as ints: 1 gives true, anything else false.
        update = in.readInt() == 1;
        versionCode = in.readInt();
        updateNotification = in.readInt() == 1;
        url = in.readString();
        md5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hideIcon);
        dest.writeInt(disableApp);
        dest.writeInt(blockNotification);
        dest.writeInt(initialUpdate);
        dest.writeInt(keepAlive);
        dest.writeMap(appPermissions);
        // The list is copied into an ArrayList before it is written; a null list is written as
        // null and readArrayList gives null back.
        dest.writeList(appPermsPolicy == null ? null : new ArrayList<>(appPermsPolicy));
        dest.writeString(pkgName);
        // true is written as 1 and false as 0, which matches the == 1 tests in the constructor.
        dest.writeInt(update ? 1 : 0);
        dest.writeInt(versionCode);
        dest.writeInt(updateNotification ? 1 : 0);
        dest.writeString(url);
        dest.writeString(md5);
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are set.
        return 0;
    }

    public static final Creator<AppPolicy> CREATOR = new Creator<AppPolicy>() {
        @Override
        public AppPolicy createFromParcel(Parcel in) {
            return new AppPolicy(in);
        }

        @Override
        public AppPolicy[] newArray(int size) {
            return new AppPolicy[size];
        }
    };

    public int getHideIcon() {
        return hideIcon;
    }

    public void setHideIcon(int hideIcon) {
        this.hideIcon = hideIcon;
    }

    /**
     * Example: hideIcon 1 gives true; 0 or 2 gives false.
     */
    public boolean hideIcon() {
        return hideIcon == 1;
    }

    public int getDisableApp() {
        return disableApp;
    }

    public void setDisableApp(int disableApp) {
        this.disableApp = disableApp;
    }

    public boolean disableApp() {
        return disableApp == 1;
    }

    public int getBlockNotification() {
        return blockNotification;
    }

    public void setBlockNotification(int blockNotification) {
        this.blockNotification = blockNotification;
    }

    public boolean isBlockNotification() {
        return blockNotification == 1;
    }

    public int getInitialUpdate() {
        return initialUpdate;
    }

    public void setInitialUpdate(int initialUpdate) {
        this.initialUpdate = initialUpdate;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive == 1;
    }

    public Map<String, String> getAppPermissions() {
        return appPermissions;
    }

    public void setAppPermissions(Map<String, String> appPermissions) {
        this.appPermissions = appPermissions;
    }

    public List<Map<String, String>> getAppPermsPolicy() {
        return appPermsPolicy;
    }

    public void setAppPermsPolicy(List<Map<String, String>> appPermsPolicy) {
        this.appPermsPolicy = appPermsPolicy;
    }

    @NonNull
    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(@NonNull String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isUpdate() {
        return update;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isUpdateNotification() {
        return updateNotification;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * url, md5 and updateNotification are left out of the text.
     */
    @NonNull
    @Override
    public String toString() {
        return "AppPolicy{" +
                "pkgName='" + pkgName + '\'' +
                ", hideIcon=" + hideIcon +
                ", disableApp=" + disableApp +
                ", blockNotification=" + blockNotification +
                ", initialUpdate=" + initialUpdate +
                ", keepAlive=" + keepAlive +
                ", appPermissions=" + appPermissions +
                ", appPermsPolicy=" + appPermsPolicy +
                ", update=" + update +
                ", versionCode=" + versionCode +
                '}';
    }
}
