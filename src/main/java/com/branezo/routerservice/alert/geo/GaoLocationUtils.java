/*
 * Finds one position through the AMap location client and checks positions against the geofences.
 * The AMap client is skipped for the platform locator when the manifest has no AMap key, when
 * setup throws, or when the fix fails; a good fix goes to LocationUtils.onLocation. addGeofences
 * replaces the fence list wholesale, and checkFences, which LocationUtils calls for each position
 * it handles, compares the point with every enabled circular fence. The list is read and replaced
 * under the instance lock, and checking walks a copy. Only a change of side is reported, to
 * AlertHandler.onGeoTrigger, and the new side is stored on the LocationFence itself.
 */
package com.branezo.routerservice.alert.geo;

import android.location.Location;

import com.amap.api.fence.GeoFence;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.branezo.routerservice.alert.AlertHandler;
import com.branezo.routerservice.bean.GeoFenceReport;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.LocationFence;
import com.branezo.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * AMap positions, and the geofences: each position is held against every fence that is on (a circle),
 * and a fence whose side changed (GeoFence.STATUS_IN / STATUS_OUT) goes to
 * AlertHandler.onGeoTrigger with the position.
 */
public class GaoLocationUtils {
    private static final String TAG = "GaoLocationUtils";
    private static final GaoLocationUtils INSTANCE = new GaoLocationUtils();

    /**
     * The fences last given to addGeofences. Each LocationFence carries its own last side, which
     * checkFences updates, so a crossing is detected only while the same objects stay in this list
     * between checks.
     */
    private final List<LocationFence> fences = new ArrayList<>();

    public static GaoLocationUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces rather than merges; a null list leaves no fences at all.
     */
    public synchronized void addGeofences(List<LocationFence> list) {
        fences.clear();
        if (list != null) {
            fences.addAll(list);
        }
    }

    /** One AMap position; without AMap, one from the platform. */
    public void startLocation() {
        // Without the key in the manifest meta-data the AMap SDK is not touched at all.
        if (AmapGate.disabled()) {
            NativeLocator.locateOnce();
            return;
        }
        try {
            // Privacy consent is declared before the client is built; an exception from these
            // calls or from the constructor is caught below and ends in the platform locator.
            AMapLocationClient.updatePrivacyShow(ToolKitApp.getApplication(), true, true);
            AMapLocationClient.updatePrivacyAgree(ToolKitApp.getApplication(), true);
            final AMapLocationClient client = new AMapLocationClient(ToolKitApp.getApplication());
            AMapLocationClientOption option = new AMapLocationClientOption();
            // A single fix per call, which is why the listener destroys the client.
            option.setOnceLocation(true);
            client.setLocationOption(option);
            client.setLocationListener(location -> {
                // The client is released before the result is looked at, so both the success and
                // the failure branch free it.
                client.onDestroy();
                if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    LocationUtils.getInstance().onLocation(location.getLatitude(), location.getLongitude(), location.getAddress());
                } else {
                    // The error info is null when no location object arrived; either way the
                    // platform locator is tried instead.
                    LogUtils.e(TAG, "AMap location failed: " + (location == null ? null : location.getErrorInfo()));
                    NativeLocator.locateOnce();
                }
            });
            client.startLocation();
        } catch (Exception e) {
            LogUtils.e(TAG, "AMap unavailable: " + e.getMessage());
            NativeLocator.locateOnce();
        }
    }

    /**
     * Called from LocationUtils' worker with the already resolved address; site only travels with
     * the report and plays no part in the decision.
     */
    public void checkFences(double latitude, double longitude, String site) {
        List<LocationFence> current;
        synchronized (this) {
            // A copy taken under the lock, so an addGeofences call during the loop cannot disturb
            // the iteration.
            current = new ArrayList<>(fences);
        }
        for (LocationFence fence : current) {
            // Only fences with value 1 and a full centre and radius take part; skipped fences keep
            // their stored side unchanged.
            if (fence.getValue() == null || fence.getValue() != 1 || fence.getLatitude() == null
                    || fence.getLongitude() == null || fence.getRadius() == null) {
                continue;
            }
            float[] distance = new float[1];
            // distanceBetween writes metres into distance[0], so the radius is compared as metres:
            // a point 120 m from a 100 m fence is STATUS_OUT, one 80 m away is STATUS_IN.
            Location.distanceBetween(latitude, longitude, fence.getLatitude(), fence.getLongitude(), distance);
            int status = distance[0] <= fence.getRadius() ? GeoFence.STATUS_IN : GeoFence.STATUS_OUT;
            // The same side as last time means no crossing, so nothing is reported.
            if (status == fence.getStatus()) {
                continue;
            }
            // The new side is stored before the report, so the next position on the same side
            // stays silent.
            fence.setStatus(status);
            // The position and the alert id (as custom id) are wrapped in the SDK's GeoFence
            // types, because onGeoTrigger takes a GeoFenceReport built from a GeoFence.
            AMapLocation position = new AMapLocation("");
            position.setLatitude(latitude);
            position.setLongitude(longitude);
            position.setAddress(site);
            GeoFence geoFence = new GeoFence();
            geoFence.setCustomId(String.valueOf(fence.getAlertId()));
            geoFence.setCurrentLocation(position);
            AlertHandler.onGeoTrigger(new GeoFenceReport(geoFence), status, geoFence.getCustomId());
        }
    }
}
