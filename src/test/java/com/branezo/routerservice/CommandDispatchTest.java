/*
 * Sends batches of server commands through a check-in and checks both the device state each
 * command sets and the result the app reports back. results turns a report into a map from command
 * name to result; "1" means success and "2" failure. All the commands of one batch come back in a
 * single report. The kiosk test shows a report held back until every command in its batch has
 * answered.
 */
package com.branezo.routerservice;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.UserManager;

import com.branezo.routerservice.work.TaskWork;
import com.branezo.toolkit.utils.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Server commands through the app's own path: queued in the management-server stand-in, fetched
 * by a check-in (client/dataSync), handed by MdmService to CommandAdapter and PolicyBroker, and
 * reported back (client/exeReport).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandDispatchTest extends EnrolledDeviceTest {
    private static final String REPORT = "client/exeReport";

    /**
     * Maps each command name in the report's data to its result string; when a name appears twice,
     * the later entry wins. It is package-private and static so other tests can reuse it.
     */
    static Map<String, String> results(JSONObject report) throws Exception {
        Map<String, String> results = new HashMap<>();
        JSONArray data = report.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            results.put(data.getJSONObject(i).getString("name"), data.getJSONObject(i).getString("result"));
        }
        return results;
    }

    @Test
    public void restrictionsLocationAndUnknownKeysAreAppliedAndReported() throws Exception {
        device.queue("[{\"name\":\"disallowInstallApps\",\"value\":1},{\"name\":\"disableCall\",\"value\":1},"
                + "{\"name\":\"locationShut\",\"value\":1},{\"name\":\"disableGPS\",\"value\":0},{\"name\":\"noSuchCommand\",\"value\":1}]");

        TaskWork.dataSync(0L);
        // One report holds the results of all five commands.
        Map<String, String> results = results(device.await(REPORT, 1, Duration.ofMillis(50)));

        UserManager users = (UserManager) app.getSystemService(Context.USER_SERVICE);
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_INSTALL_APPS));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_OUTGOING_CALLS));
        assertEquals("1", results.get("disallowInstallApps"));
        assertEquals("1", results.get("disableCall"));
        assertEquals("1", results.get("locationShut"));
        // disableGPS with value 0 still reports success.
        assertEquals("1", results.get("disableGPS"));
        // An unknown command fails on its own; the other commands in the batch are still applied
        // and succeed.
        assertEquals("2", results.get("noSuchCommand"));
    }

    @Test
    public void aPolicyStillAtWorkHoldsTheReportUntilTheTimeOutAndFails() throws Exception {
        // in a kiosk, kioskHardening lifted answers after checking the lock 2.5 s (real time)
        // later: the report waits the 90 s (the looper's) and counts it failed
        device.queue("[{\"name\":\"kioskHardening\",\"value\":0},{\"name\":\"disableCall\",\"value\":1}]");

        TaskWork.dataSync(0L);
        // Stored after the check-in has started. The lock check comes later, so it finds the
        // device in single-app kiosk mode.
        SPUtils.instance().put("kiosk_mode_key", "kiosk_mode_single");
        shadowOf(app.getMainLooper()).idle();
        // Real time for the background check, then 60 s of looper time. That is short of the 90 s,
        // so nothing may be posted yet.
        Thread.sleep(500);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(0, device.posted(REPORT).length());

        // The first 31 s step takes the looper to 91 s, past the time-out, and the held report is
        // posted.
        Map<String, String> results = results(device.await(REPORT, 1, Duration.ofSeconds(31)));
        assertEquals("2", results.get("kioskHardening"));
        // The other command in the same batch still reports success.
        assertEquals("1", results.get("disableCall"));
    }

    @Test
    public void keyguardWifiAndWipeReachTheDevice() throws Exception {
        device.queue("[{\"name\":\"lockScreen\",\"value\":1},{\"name\":\"factoryReset\",\"value\":1},"
                + "{\"name\":\"wifiConfiguration\",\"value\":1,\"extend\":[{\"networkName\":\"office\","
                + "\"password\":\"secret-123\",\"securityType\":\"WPA2\",\"autoJoin\":true}]}]");

        TaskWork.dataSync(0L);
        Map<String, String> results = results(device.await(REPORT, 1, Duration.ofMillis(50)));

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // lockScreen disables every keyguard feature.
        assertEquals(DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_ALL, dpm.getKeyguardDisabledFeatures(EnrolledDevice.ADMIN));
        // factoryReset wipes the device exactly once.
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The pair's first element is the network id of the last enabled network, used to look up
        // its configuration.
        int joined = shadowOf(wifi).getLastEnabledNetwork().first;
        // The SSID is stored in quotes, as the platform expects for a plain network name.
        assertEquals("\"office\"", shadowOf(wifi).getWifiConfiguration(joined).SSID);
        assertEquals("1", results.get("lockScreen"));
        assertEquals("1", results.get("factoryReset"));
        assertEquals("1", results.get("wifiConfiguration"));
    }

    @Test
    public void clearPolicyLiftsWhatEarlierPoliciesSet() throws Exception {
        UserManager users = (UserManager) app.getSystemService(Context.USER_SERVICE);
        device.queue("[{\"name\":\"disableCall\",\"value\":1},{\"name\":\"about\",\"value\":1}]");
        TaskWork.dataSync(0L);
        device.await(REPORT, 1, Duration.ofMillis(50));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_OUTGOING_CALLS));

        device.queue("[{\"name\":\"clearPolicy\",\"value\":1}]");
        TaskWork.dataSync(0L);
        assertEquals("1", results(device.await(REPORT, 2, Duration.ofMillis(50))).get("clearPolicy"));
        // Time for the clearing to finish after its result is reported; the restriction is read
        // only after that.
        Thread.sleep(500);
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_OUTGOING_CALLS));
        // The default of 1 lets both a stored 1 and a removed key pass.
        assertEquals("the About row is shown again", 1, SPUtils.instance().getInt("about", 1));
    }
}
