/*
 * Platform fallback locator used by the AMap and fused paths. It picks GPS when that provider is
 * enabled and network otherwise, reports the last known position at once when there is one, then
 * listens on the main looper and removes its listener at the first fresh fix. A SecurityException
 * from a missing permission or an IllegalArgumentException from the provider is only logged.
 */
package com.branezo.routerservice.alert.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;

/**
 * One position from the platform's LocationManager (GPS, else network): the last known one at
 * once, then the first fresh fix.
 */
public class NativeLocator {
    private static final String TAG = "NativeLocator";

    public static void locateOnce() {
        LocationManager manager = (LocationManager) ToolKitApp.getApplication().getSystemService(Context.LOCATION_SERVICE);
        try {
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                // With a last known fix, onLocation can run twice per call: once here and once for
                // the fresh fix.
                LocationUtils.getInstance().onLocation(last.getLatitude(), last.getLongitude(), null);
            }
            // Zero time and distance thresholds take the first fix as soon as it comes; the main
            // looper lets this run from any thread.
            manager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Removed before reporting, so each call yields at most one fresh fix.
                    manager.removeUpdates(this);
                    LocationUtils.getInstance().onLocation(location.getLatitude(), location.getLongitude(), null);
                }
            }, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtils.e(TAG, "locate failed: " + e.getMessage());
        }
    }
}
