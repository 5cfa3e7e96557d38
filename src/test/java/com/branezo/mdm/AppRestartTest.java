/*
 * Runs App.onCreate again on the state left by the earlier start, against the test server that
 * AppWithServer provides. One test keeps the enroll code but has no device token. It checks that
 * the start re-enrolls and that the server receives exactly one self-heal report, even with an
 * extra runOnce. The other test makes the app device owner and compares a start with the same
 * serial against a start with a changed serial.
 */
package com.branezo.mdm;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.branezo.mdm.receiver.DeviceOwnerReceiver;
import com.branezo.routerservice.enroll.TokenSelfHeal;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.standin.AppWithServer;
import com.branezo.toolkit.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App started again (onCreate once more, as TestApp starts a process) on what the last start left. */
@RunWith(RobolectricTestRunner.class)
public class AppRestartTest extends AppWithServer {
    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void withTheEnrollCodeKeptButTheTokenGoneTheStartEnrollsOnceMore() throws Exception {
        CacheUtils.setEnrollCode("P-1");
        app.onCreate();
        // This extra call checks that the self-heal does not enroll twice within one process.
        TokenSelfHeal.runOnce();  // a second run in the same process

        String diag = server.await("public/diag", "token.selfheal.ok");
        // The pause lets a possible second report reach the server before the reports are counted.
        Thread.sleep(500);
        // Splitting on the marker counts its occurrences: a text that holds it once splits into 2
        // parts, giving 1.
        assertEquals(diag, 1, server.get("admin/reports?path=public/diag").split("token.selfheal.ok").length - 1);
        String token = CacheUtils.getDeviceToken();
        assertFalse(token.isEmpty());
        // The server's device list must hold exactly the token the client stored.
        assertTrue(server.get("admin/devices").contains("\"deviceToken\": \"" + token + "\""));
    }

    @Test
    public void aChangedSerialLocksTheDeviceAndStopsTheStartTheSameSerialDoesNot() {
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DeviceOwnerReceiver.getComponentName(app);
        // Lock task packages can be set only by the device owner, so the app is made owner first.
        shadowOf(dpm).setDeviceOwner(admin);
        // the start's last step stores the location type
        SPUtils.instance().remove("sp_key_location_type");
        app.onCreate();
        // With the serial unchanged, the start runs to its end, which stores "gao", and sets no
        // lock.
        assertFalse(SPUtils.instance().getBoolean("imei_lock"));
        assertEquals("gao", SPUtils.instance().getString("sp_key_location_type"));

        // The key is cleared again, so its absence after the next start shows that the start
        // stopped before its last step.
        SPUtils.instance().remove("sp_key_location_type");
        ShadowBuild.setSerial("SN-OTHER");
        app.onCreate();
        assertTrue(SPUtils.instance().getBoolean("imei_lock"));
        // The lock puts the app's own package into the lock task list.
        assertTrue(Arrays.asList(dpm.getLockTaskPackages(admin)).contains(app.getPackageName()));
        assertFalse(SPUtils.instance().contains("sp_key_location_type"));
    }
}
