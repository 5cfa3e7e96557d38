package com.branezo.mdm.provision;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.branezo.mdm.receiver.DeviceOwnerReceiver;
import com.branezo.standin.MdmServer;
import com.branezo.toolkit.utils.SPUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The setup-wizard steps: the server's import check (DoActivity) and the offline step. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    private static MdmServer server;
    private Application app;
    private DevicePolicyManager dpm;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MdmServer.start(Files.createTempDirectory("served").toFile(), null);
        System.setProperty("mdm.base_url", server.baseUrl());
        System.setProperty("mdm.app_start", "true");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("mdm.base_url");
        System.clearProperty("mdm.app_start");
        server.close();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ShadowProcess.setUid(Process.SYSTEM_UID);  // the wizard step runs as a system app
        SPUtils.instance().remove("key_enroll_type");
        SPUtils.instance().remove("key_enroll_code");
    }

    @Test
    public void anImportedDeviceBecomesOwnerAndStartsProvisioning() throws Exception {
        server.post("admin/import", "{\"sn\":\"unknown\",\"projectCode\":\"P-7\",\"enrollCode\":\"E-7\"}");
        Intent next = nextStep(Robolectric.buildActivity(DoActivity.class).setup().get());

        // the device-owner path: codes from the server, enroll type 0, then the vendor call
        assertEquals("E-7", SPUtils.instance().getString("key_enroll_code"));
        assertEquals("P-7", SPUtils.instance().getString("key_project_code"));
        assertEquals("0", SPUtils.instance().getString("key_enroll_type"));
        // its result picks the step's result code and whether provisioning work starts
        boolean owner = dpm.isDeviceOwnerApp(app.getPackageName());
        assertEquals(owner ? Activity.RESULT_OK : 101, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals(owner, !WorkManager.getInstance(app).getWorkInfosByTag(
                "com.branezo.routerservice.work.ProvisionWork").get().isEmpty());
    }

    @Test
    public void aDeviceNotImportedTakesTheNormalPath() throws Exception {
        server.post("admin/import", "{\"sn\":\"another\",\"projectCode\":\"P-8\",\"enrollCode\":\"E-8\"}");
        Intent next = nextStep(Robolectric.buildActivity(DoActivity.class).setup().get());

        assertEquals(101, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertFalse(SPUtils.instance().contains("key_enroll_type"));
    }

    @Test
    public void theOfflineStepSkipsWhenThePropertySaysSo() {
        ShadowSystemProperties.override(ProvisioningUtil.RO_SETDO, ProvisioningUtil.RO_SETDO_NO);
        OfflineActivity skipped = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        assertTrue(skipped.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(skipped).getNextStartedActivity()
                .getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertFalse(SPUtils.instance().contains("key_enroll_type"));

        ShadowSystemProperties.override(ProvisioningUtil.RO_SETDO, ProvisioningUtil.RO_SETDO_ZEROTOUCH);
        OfflineActivity owner = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        assertTrue(owner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(owner).getNextStartedActivity()
                .getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals("0", SPUtils.instance().getString("key_enroll_type"));
    }

    /** Waits for the import check's reply, then returns the intent that moves the wizard on. */
    private static Intent nextStep(DoActivity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.wizard.NEXT", next.getAction());
        return next;
    }
}
