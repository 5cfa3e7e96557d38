/*
 * Asks Google's fused provider once for a high-accuracy current fix and passes a non-null result
 * to LocationUtils.onLocation with no address, leaving geocoding to it. A null fix, a failed task,
 * or a runtime exception while getting the client all fall back to NativeLocator.locateOnce.
 */
package com.branezo.routerservice.alert.geo;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;

/**
 * One position from Google's fused location provider; where Google Play services cannot give
 * one, from the platform's LocationManager.
 */
public class GmapUtils {
    private static final String TAG = "GmapUtils";
    private static final GmapUtils INSTANCE = new GmapUtils();

    public static GmapUtils getInstance() {
        return INSTANCE;
    }

    public void getLocation() {
        try {
            // The null cancellation token means this request cannot be cancelled from here.
            LocationServices.getFusedLocationProviderClient(ToolKitApp.getApplication())
                    .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                    .addOnSuccessListener(location -> {
                        if (location != null) {
                            LocationUtils.getInstance().onLocation(location.getLatitude(), location.getLongitude(), null);
                        } else {
                            // A successful task may still carry no location; that case also falls
                            // back to the platform.
                            NativeLocator.locateOnce();
                        }
                    })
                    .addOnFailureListener(e -> {
                        LogUtils.e(TAG, "fused location failed: " + e.getMessage());
                        NativeLocator.locateOnce();
                    });
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "fused location unavailable: " + e.getMessage());
            NativeLocator.locateOnce();
        }
    }
}
