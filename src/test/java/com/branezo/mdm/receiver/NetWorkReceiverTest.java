/*
 * Makes the app device owner and enrolls it with the test server. It then fakes a Wi-Fi connection
 * named office with RSSI -48 and sends the connectivity broadcast. The receiver's reaction is work
 * tagged TaskWork, which waits for a network. Once the test driver releases that work, the latest
 * client/dataSync body must carry the SSID, the signal level and wifiStatus true.
 */
package com.branezo.mdm.receiver;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.branezo.standin.AppWithServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A network change that App's NetWorkReceiver hears: an enrolled device reports its new network by a check-in. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkReceiverTest extends AppWithServer {

    @Test
    public void aJoinedWifiNetworkReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Ownership is set before enrollment, so enrollment runs on a device the app owns.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(DeviceOwnerReceiver.getComponentName(app));
        enroll("SN-NET");

        WifiInfo office = ShadowWifiInfo.newInstance();
        shadowOf(office).setSSID("office");
        shadowOf(office).setRssi(-48);
        // The Wi-Fi info and an active connected Wi-Fi network are both set; the broadcast only
        // announces a change, and the values are read from these managers.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(office);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receiver, which the broadcast queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // the report waits for a network, which the test driver says is there
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosByTag(
                "com.branezo.routerservice.work.TaskWork").get()) {
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
        }

        // await matches on office, so the sync sent after the change is present; several syncs may
        // have been posted, so the last entry is the one read.
        JSONArray syncs = new JSONArray(server.await("client/dataSync", "office"));
        JSONObject sync = syncs.getJSONObject(syncs.length() - 1).getJSONObject("body");
        // contains rather than equals, so an SSID reported with quotes around it also passes.
        assertTrue(sync.toString(), sync.getString("ssid").contains("office"));
        assertEquals(-48, sync.getInt("rssi"));
        assertTrue(sync.getBoolean("wifiStatus"));
    }
}
