/*
 * Calls DeviceOwnerReceiver.onReceive directly with two broadcasts. The owner-changed action, on a
 * device already owned and provisioned, must start MdmService, set the no-factory-reset
 * restriction and store enroll type 5. The password-succeeded action must delete the log of
 * failed-attempt times. Each test calls ToolKitApp.init first, before the receiver runs.
 */
package com.branezo.mdm.receiver;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;
import android.provider.Settings;

import com.branezo.routerservice.MdmService;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceOwnerReceiverTest {

    @Test
    public void becomingOwnerOfAProvisionedDeviceStartsTheServiceAndAppliesDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        ToolKitApp.init(app, null);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The owner and the provisioned flag are set before the broadcast, so the receiver sees
        // the state that follows a real owner change.
        shadowOf(dpm).setDeviceOwner(DeviceOwnerReceiver.getComponentName(app));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // The enroll type and the started-service list are both cleared, so the 5 and the service
        // checked below can only come from this broadcast.
        SPUtils.instance().remove("key_enroll_type");
        shadowOf(app).clearStartedServices();

        new DeviceOwnerReceiver().onReceive(app, new Intent(DevicePolicyManager.ACTION_DEVICE_OWNER_CHANGED));

        // getNextStartedService takes the earliest recorded start, so MdmService must be the first
        // service the receiver starts.
        assertEquals(MdmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(app.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
        // an owner set over adb registers as enroll type 5
        assertEquals("5", SPUtils.instance().getString("key_enroll_type"));
    }

    @Test
    public void aPasswordSuccessClearsTheFailedAttemptsLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ToolKitApp.init(app, null);
        // The file the receiver must delete, in the app's private logs directory; createNewFile
        // returning true proves it was freshly made here.
        File log = new File(app.getDir("logs", Context.MODE_PRIVATE), "failed_pw_attempts_timestamps.log");
        assertTrue(log.createNewFile());

        // EXTRA_USER carries the current process's user handle with the intent.
        new DeviceOwnerReceiver().onReceive(app, new Intent(DeviceOwnerReceiver.ACTION_PASSWORD_SUCCEEDED)
                .putExtra(Intent.EXTRA_USER, android.os.Process.myUserHandle()));

        assertFalse(log.exists());
    }
}
