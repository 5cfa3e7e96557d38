/*
 * Room entity with one row per package name, holding the version code an app must have and the URL
 * and MD5 of its package; size lives only in memory.
 */
package com.branezo.toolkit.bean;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * An app of the kiosk task, with where to download the version it must have.
 */
@Entity(tableName = "kioskApp")
public class KioskApp {
    /**
     * Primary key, so it must be set to a non-null package name before insert, and a package has
     * only one row.
     */
    @NonNull
    @PrimaryKey
    private String pkgName;
    private int versionCode;
    private String url;
    private String md5;
    /**
     * Ignored by Room, so a row read back has size null. Only objects built in memory carry it,
     * and toString prints it.
     */
    @Ignore
    private Long size;

    @NonNull
    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(@NonNull String pkgName) {
        this.pkgName = pkgName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    @NonNull
    @Override
    public String toString() {
        return "KioskApp{" +
                "pkgName='" + pkgName + '\'' +
                ", versionCode=" + versionCode +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", size=" + size +
                '}';
    }
}
