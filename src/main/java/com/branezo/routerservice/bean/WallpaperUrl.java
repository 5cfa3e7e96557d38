package com.branezo.routerservice.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One wallpaper of the "wallpaper" policy: type 1/3 phone home/lock, 2/4 tablet home/lock.
 */
public class WallpaperUrl implements Serializable {
    /**
     * Gson fills both; a missing type stays 0, which is none of 1–4.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("url")
    private String url;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
