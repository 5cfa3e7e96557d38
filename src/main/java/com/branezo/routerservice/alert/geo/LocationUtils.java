/*
 * Takes each position any locator found and, on ThreadManager's default pool, resolves its
 * address, checks it against the geofences and posts it to the server's reportTrack. The work
 * leaves the caller's thread because both Geocoder.getFromLocation and Retrofit's execute block.
 * The fence check runs before the upload, so a failed report never holds back a geofence alert.
 */
package com.branezo.routerservice.alert.geo;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.LogUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Where every position ends, whichever locator found it: reported to the server
 * (client/reportTrack) and held against the geofences.
 */
public class LocationUtils {
    private static final String TAG = "LocationUtils";
    private static final LocationUtils INSTANCE = new LocationUtils();

    public static LocationUtils getInstance() {
        return INSTANCE;
    }

    /** Street address of a point, "" when the geocoder knows none. */
    public String getAddress(double longitude, double latitude) {
        try {
            List<Address> addresses = new Geocoder(ToolKitApp.getApplication(), Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            // Only the first result's first line is used; getMaxAddressLineIndex is -1 when the
            // address has no lines, which also yields "".
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "geocode failed: " + e.getMessage());
        }
        return "";
    }

    public void onLocation(final double latitude, final double longitude, final String address) {
        ThreadManager.getDefaultThreadPool().add(new Runnable() {
            @Override
            public void run() {
                // The platform and fused locators pass null, so their address is looked up here;
                // an empty lookup still goes to the fences and the server as "".
                String site = TextUtils.isEmpty(address) ? getAddress(longitude, latitude) : address;
                GaoLocationUtils.getInstance().checkFences(latitude, longitude, site);
                try {
                    // time is the device clock when the report is built, not the time of the fix.
                    String body = new JSONObject().put("latitude", latitude).put("longitude", longitude)
                            .put("address", site).put("time", System.currentTimeMillis()).toString();
                    // A synchronous call on the pool thread; the response code is only logged and
                    // a failed report is not retried.
                    retrofit2.Response<String> response = RetrofitHelper.instance().getStrApiService(ApiService.class)
                            .reportTrack(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).execute();
                    LogUtils.d(TAG, "reportTrack " + response.code());
                } catch (Exception e) {
                    LogUtils.e(TAG, "reportTrack failed: " + e.getMessage());
                }
            }
        });
    }
}
