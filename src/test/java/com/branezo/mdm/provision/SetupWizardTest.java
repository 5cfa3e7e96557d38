/*
 * Drives the setup-wizard activities under Robolectric against the test server that AppWithServer
 * provides. A device whose serial the server has imported must store the server's codes, become
 * device owner, start provisioning work and move the wizard on with RESULT_OK. A device that is
 * not imported must move on with result code 101 and no enroll type. The offline step's outcome is
 * switched by a system property. setUp clears the stored enroll type and code before each test,
 * and nextStep pumps the main looper until the activity finishes and hands back the intent that
 * moves the wizard on.
 */
package com.branezo.mdm.provision;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import androidx.work.WorkManager;

import com.branezo.mdm.receiver.DeviceOwnerReceiver;
import com.branezo.standin.AppWithServer;
import com.branezo.toolkit.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The setup-wizard steps: the server's import check (DoActivity) and the offline step. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest extends AppWithServer {
    /**
     * Set in setUp from the current test's application and its device-policy service.
     */
    private Application app;
    private DevicePolicyManager dpm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ShadowProcess.setUid(Process.SYSTEM_UID);  // the wizard step runs as a system app
        // Removed before each test so the absence checks and the values read back later reflect
        // only what the current test wrote.
        SPUtils.instance().remove("key_enroll_type");
        SPUtils.instance().remove("key_enroll_code");
    }

    /**
     * SystemDevicePolicyManager lets the platform's owner call, which takes a user id, reach
     * Robolectric's one-argument setDeviceOwner, so isDeviceOwnerApp can be checked afterwards.
     */
    @Test
    @Config(shadows = SystemDevicePolicyManager.class)
    public void anImportedDeviceBecomesOwnerAndStartsProvisioning() throws Exception {
        ShadowBuild.setSerial("SN-7");  // a serial of its own: the stand-in keeps its imports for the class
        // Imports this device's serial with a project code and an enroll code, which the
        // assertions below expect to be stored unchanged.
        server.post("admin/import", "{\"sn\":\"SN-7\",\"projectCode\":\"P-7\",\"enrollCode\":\"E-7\"}");
        // setup() runs create, start and resume; nextStep then waits for the asynchronous reply
        // before anything is asserted.
        Intent next = nextStep(Robolectric.buildActivity(DoActivity.class).setup().get());

        // the device-owner path: codes from the server, enroll type 0, the vendor call, provisioning
        assertEquals("E-7", SPUtils.instance().getString("key_enroll_code"));
        assertEquals("P-7", SPUtils.instance().getString("key_project_code"));
        assertEquals("0", SPUtils.instance().getString("key_enroll_type"));
        assertTrue(dpm.isDeviceOwnerApp(app.getPackageName()));
        assertTrue(dpm.isAdminActive(DeviceOwnerReceiver.getComponentName(app)));
        // The default of 0 is not RESULT_OK (which is -1), so a missing extra fails the check
        // rather than passing it.
        assertEquals(Activity.RESULT_OK, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        // Work under the provisioning tag shows that provisioning was enqueued; get() blocks on
        // the returned future.
        assertFalse(WorkManager.getInstance(app).getWorkInfosByTag(
                "com.branezo.routerservice.work.ProvisionWork").get().isEmpty());
    }

    @Test
    public void aDeviceNotImportedTakesTheNormalPath() throws Exception {
        // The import is for a serial this device does not report, so the check finds no match.
        server.post("admin/import", "{\"sn\":\"another\",\"projectCode\":\"P-8\",\"enrollCode\":\"E-8\"}");
        Intent next = nextStep(Robolectric.buildActivity(DoActivity.class).setup().get());

        // 101 is the code this path must hand to the wizard in place of RESULT_OK.
        assertEquals(101, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertFalse(SPUtils.instance().contains("key_enroll_type"));
    }

    @Test
    public void theOfflineStepSkipsWhenThePropertySaysSo() {
        // With RO_SETDO_NO the step must finish at once with RESULT_OK and record no enroll type.
        ShadowSystemProperties.override(ProvisioningUtil.RO_SETDO, ProvisioningUtil.RO_SETDO_NO);
        OfflineActivity skipped = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        assertTrue(skipped.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(skipped).getNextStartedActivity()
                .getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertFalse(SPUtils.instance().contains("key_enroll_type"));

        // A second activity is built because the first is already finishing; with the zero-touch
        // value it must also finish with RESULT_OK, but must also store enroll type 0.
        ShadowSystemProperties.override(ProvisioningUtil.RO_SETDO, ProvisioningUtil.RO_SETDO_ZEROTOUCH);
        OfflineActivity owner = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        assertTrue(owner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(owner).getNextStartedActivity()
                .getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals("0", SPUtils.instance().getString("key_enroll_type"));
    }

    /** Waits for the import check's reply, then returns the intent that moves the wizard on. */
    private static Intent nextStep(DoActivity activity) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; each round idles the main looper so that a
        // reply posted there can run and finish the activity.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If 10 s pass without the activity finishing, the test fails here instead of on a null
        // intent below.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Every caller reads the ResultCode extra from this NEXT intent.
        assertEquals("com.android.wizard.NEXT", next.getAction());
        return next;
    }

    /**
     * The platform's part of the vendor API's setDeviceOwner (com.system.api.DpmApi): the hidden
     * call a system app makes, which Robolectric imitates only up to SDK 32, under an older form.
     */
    @Implements(DevicePolicyManager.class)
    public static class SystemDevicePolicyManager extends ShadowDevicePolicyManager {
        /**
         * Forwards to the one-argument setDeviceOwner and ignores userId, so the owner recorded
         * there is the one isDeviceOwnerApp reports.
         */
        @Implementation
        protected boolean setDeviceOwner(ComponentName admin, int userId) {
            return setDeviceOwner(admin);
        }
    }
}
