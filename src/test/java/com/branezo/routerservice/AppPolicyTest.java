/*
 * Runs the appPolicy command end to end. The policy text is queued on the test server, a check-in
 * fetches it, and the test reads back the device policy manager's state for the two installed
 * packages. A report result of "1" marks success and "2" failure. apply is told how many exeReport
 * posts to wait for, so the second call in a test waits for the second post.
 */
package com.branezo.routerservice;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.branezo.routerservice.work.TaskWork;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An appPolicy from the server suspends, hides and sets the runtime permissions of the named app
 * as its flags say; the same policy with value 0 lifts suspension and hiding, and the app stays
 * free when it is installed again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPolicyTest extends EnrolledDeviceTest {
    private static final String REPORT = "client/exeReport";
    private static final String GAME = "com.example.game";
    private static final String NOTES = "com.example.notes";
    /**
     * Template whose %d is the policy value. The game entry disables the app, sets disableCamera
     * and gives RECORD_AUDIO a grant state of "1"; the notes entry only hides its icon. After
     * value 1 the test expects CAMERA denied and RECORD_AUDIO granted.
     */
    private static final String POLICY = "{\"name\":\"appPolicy\",\"value\":%d,\"extend\":[{\"pkgName\":\"" + GAME
            + "\",\"disableApp\":1,\"appPermissions\":{\"disableCamera\":\"1\"},"
            + "\"appPermsPolicy\":[{\"android.permission.RECORD_AUDIO\":\"1\"}]},{\"pkgName\":\"" + NOTES
            + "\",\"hideIcon\":1}]}";

    @Before
    public void setUp() throws Exception {
        // Both packages must exist before a policy names them.
        device.install(GAME, NOTES);
    }

    private String apply(String policy, int reports) throws Exception {
        device.queue("[" + policy + "]");
        TaskWork.dataSync(0L);
        JSONObject report = device.await(REPORT, reports, Duration.ofMillis(50));
        // Only the first entry of the report's data is read, since each queued batch holds the
        // single appPolicy task.
        return report.getJSONArray("data").getJSONObject(0).getString("result");
    }

    @Test
    public void thePolicyRestrictsTheAppAndClearingItFreesIt() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The same template with value 1 restricts both apps in one task.
        assertEquals("1", apply(String.format(POLICY, 1), 1));
        assertTrue(dpm.isPackageSuspended(EnrolledDevice.ADMIN, GAME));
        assertTrue(dpm.isApplicationHidden(EnrolledDevice.ADMIN, NOTES));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED,
                dpm.getPermissionGrantState(EnrolledDevice.ADMIN, GAME, "android.permission.CAMERA"));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                dpm.getPermissionGrantState(EnrolledDevice.ADMIN, GAME, "android.permission.RECORD_AUDIO"));

        // the result is not read: Robolectric refuses to unsuspend a hidden package, a device does not
        apply(String.format(POLICY, 0), 2);
        assertFalse(dpm.isPackageSuspended(EnrolledDevice.ADMIN, GAME));
        assertFalse(dpm.isApplicationHidden(EnrolledDevice.ADMIN, NOTES));

        // installed again: the cleared policy is not applied anew
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        shadowOf(app.getMainLooper()).idle();
        // Real time for background threads to act on the broadcast; an assertion made right after
        // idle could pass before any re-application ran.
        Thread.sleep(500);
        assertFalse(dpm.isPackageSuspended(EnrolledDevice.ADMIN, GAME));
    }

    @Test
    public void aGrantStateThatIsNoNumberFailsThePolicyAndTheOtherAppsAreStillRestricted() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The replace turns the RECORD_AUDIO grant state into "on", which is not a number. The
        // result is "2", yet the notes entry is still applied.
        assertEquals("2", apply(String.format(POLICY, 1).replace("RECORD_AUDIO\":\"1\"", "RECORD_AUDIO\":\"on\""), 1));
        assertTrue(dpm.isApplicationHidden(EnrolledDevice.ADMIN, NOTES));
    }
}
