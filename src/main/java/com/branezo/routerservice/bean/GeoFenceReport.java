/*
 * Builds a serializable location report from either an AMap GeoFence event or a Google Play
 * services Geofence, and stamps it with the time of construction. Gson takes the JSON field names
 * from the SerializedName keys. The site text comes from the AMap location's own address when
 * there is one; otherwise it is looked up through LocationUtils from the coordinates.
 */
package com.branezo.routerservice.bean;

import android.text.TextUtils;

import com.amap.api.fence.GeoFence;
import com.amap.api.location.AMapLocation;
import com.google.android.gms.location.Geofence;
import com.google.gson.annotations.SerializedName;
import com.branezo.routerservice.alert.geo.LocationUtils;

import java.io.Serializable;

public class GeoFenceReport implements Serializable {

    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("site")
    private String site;

    public GeoFenceReport(GeoFence fence) {
        // The timestamp is set before the null checks. A null fence, or an AMap fence with no
        // current location, still yields a report that holds only the time, with zero coordinates
        // and a null site.
        this.timestamp = System.currentTimeMillis();
        if (fence == null) {
            return;
        }
        AMapLocation location = fence.getCurrentLocation();
        if (location == null) {
            return;
        }
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // An empty or null address falls back to LocationUtils, which takes longitude before
        // latitude.
        if (TextUtils.isEmpty(location.getAddress())) {
            this.site = LocationUtils.getInstance().getAddress(longitude, latitude);
        } else {
            this.site = location.getAddress();
        }
    }

    public GeoFenceReport(Geofence fence) {
        this.timestamp = System.currentTimeMillis();
        if (fence == null) {
            return;
        }
        // The coordinates come from the Geofence object itself, not from a location fix, so the
        // site is always resolved through LocationUtils.
        this.latitude = fence.getLatitude();
        this.longitude = fence.getLongitude();
        this.site =  LocationUtils.getInstance().getAddress(longitude, latitude);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    @Override
    public String toString() {
        return "GeoFenceReport{" +
                "timestamp=" + timestamp +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", site='" + site + '\'' +
                '}';
    }
}
