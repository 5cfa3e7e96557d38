/*
 * Drives provisioning from the platform's success intent to the enrollment result.
 * ProvisioningSuccessActivity gets ACTION_PROVISIONING_SUCCESSFUL with admin extras, must finish,
 * and must start FinalizeActivity. The test builds FinalizeActivity from that started intent and
 * polls its explanation text until the enrollment with the test server has finished. setUp clears
 * the enroll code, binds the push service and makes the app device owner.
 */
package com.branezo.mdm.provision;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.widget.TextView;

import com.branezo.hpush.HPushService;
import com.branezo.mdm.R;
import com.branezo.mdm.receiver.DeviceOwnerReceiver;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.standin.AppWithServer;
import com.branezo.toolkit.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR/NFC provisioning: the platform's success intent, then finalize and enroll with the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest extends AppWithServer {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the code keeps a value left by an earlier test from being sent in place of the
        // extras' "E-1".
        CacheUtils.setEnrollCode("");
        // the system's part: binding the push service hands out the binder of the running service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HPushService.class),
                Robolectric.setupService(HPushService.class).onBind(null));
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setDeviceOwner(DeviceOwnerReceiver.getComponentName(app));
    }

    @Test
    public void qrProvisioningEnrollsWithTheServerAndShowsSuccess() throws Exception {
        FinalizeActivity finalize = provision();
        String done = app.getString(R.string.finish_setup);
        // waitForExplanation returns the last text it saw, so on a timeout the failure shows what
        // the screen displayed instead.
        assertEquals(done, waitForExplanation(finalize, done));
        // The enroll type from the extras is stored as the string "3".
        assertEquals("3", SPUtils.instance().getString("key_enroll_type"));
        String enroll = server.get("admin/reports?path=client/enroll");
        // The server records the type as the number 3 and the code "E-1" that the extras supplied.
        assertTrue(enroll, enroll.contains("\"enrollType\": 3, \"enrollCode\": \"E-1\""));
        assertTrue(server.get("admin/devices").contains(CacheUtils.getDeviceToken()));
    }

    @Test
    public void anEnrollErrorShowsTheErrorText() throws Exception {
        ShadowBuild.setSerial("");  // the stand-in refuses a device with neither serial nor IMEI
        FinalizeActivity finalize = provision();
        String error = app.getString(R.string.error_message, "Registration failed:1001");
        assertEquals(error, waitForExplanation(finalize, error));
        // On error the next button changes to the try-again text.
        assertEquals(app.getString(R.string.try_again),
                ((TextView) finalize.findViewById(R.id.suw_navbar_next)).getText().toString());
    }

    private FinalizeActivity provision() {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("enrollCode", "E-1");
        extras.putString("projectCode", "P-1");
        extras.putString("enrollType", "3");
        Intent success = new Intent(DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL)
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras);
        // setup runs the activity's creation, and the handoff is expected to finish there.
        ProvisioningSuccessActivity handoff =
                Robolectric.buildActivity(ProvisioningSuccessActivity.class, success).setup().get();
        assertTrue(handoff.isFinishing());
        Intent next = shadowOf(handoff).getNextStartedActivity();
        assertEquals(FinalizeActivity.class.getName(), next.getComponent().getClassName());
        // FinalizeActivity is built from the exact intent the handoff started, so it receives
        // whatever the handoff passed on.
        return Robolectric.buildActivity(FinalizeActivity.class, next).setup().get();
    }

    private static String waitForExplanation(FinalizeActivity activity, String expected) throws InterruptedException {
        TextView explanation = activity.findViewById(R.id.explanation);
        // The loop allows up to 200 rounds of 50 ms, about 10 s. Each round idles the main looper
        // so that results posted from the enroll call reach the view.
        for (int i = 0; i < 200 && !expected.contentEquals(explanation.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return explanation.getText().toString();
    }
}
