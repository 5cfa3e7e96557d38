/*
 * Drives server commands end to end under Robolectric. Each test queues a JSON task list with the
 * enrolled device from EnrolledDeviceTest and runs one check-in through TaskWork.dataSync on a
 * worker thread. It then reads the per-command results from the exeReport posts and checks the
 * system state each command should leave. run is the shared path, and settle waits for work that
 * lands later on other threads or the main looper. Within a test, successive run calls pass report
 * numbers 1, 2, 3 in order, one per check-in, and results are compared as the strings "1" and "2"
 * keyed by command name.
 */
package com.branezo.routerservice;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.branezo.dpc.kiosk.KioskActivity;
import com.branezo.dpc.kiosk.LockFragment;
import com.branezo.dpc.kiosk.PinController;
import com.branezo.file.FileScreens;
import com.branezo.routerservice.receiver.AlarmReceiver;
import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.routerservice.work.TaskWork;
import com.branezo.settings.R;
import com.branezo.settings.ui.SettingActivity;
import com.branezo.toolkit.utils.ActivityCollector;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.synoto.sdk.common.client.service.IRemoteControlService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Commands whose work the kiosk, device, file and settings code does, handed on by PolicyBroker:
 * queued in the management-server stand-in, fetched by a check-in, carried out, and reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ServerCommandsTest.ShadowUsbDevicePolicyManager.class)
public class ServerCommandsTest extends EnrolledDeviceTest {
    /**
     * Installed as a launchable app so it can be pinned, and the pin test also marks it as the
     * resumed app.
     */
    private static final String READER = "com.example.reader";

    /** USB data signalling as the platform keeps it (Robolectric reads it but has no setter). */
    @Implements(DevicePolicyManager.class)
    public static class ShadowUsbDevicePolicyManager extends ShadowDevicePolicyManager {
        /**
         * Forwards the DPC's call to the shadow's own setter, so isUsbDataSignalingEnabled later
         * reports what disableUsbData asked for; without it the read side would never change.
         */
        @Implementation
        protected void setUsbDataSignalingEnabled(boolean enabled) {
            setIsUsbDataSignalingEnabled(enabled);
        }
    }

    /**
     * Queues tasksJson, runs one check-in, then returns the results of the report with the given
     * number as a map from command name to result string.
     */
    private Map<String, String> run(String tasksJson, int report) throws Exception {
        device.queue(tasksJson);
        // the check-in runs on a worker thread, as WorkManager runs it (a pinned kiosk reads the database)
        Thread checkIn = new Thread(() -> TaskWork.dataSync(0L));
        checkIn.start();
        // join blocks until the check-in returns, so the report wait and the assertions after run
        // see the finished work rather than a check-in still in progress.
        checkIn.join();
        return CommandDispatchTest.results(device.await("client/exeReport", report, Duration.ofMillis(50)));
    }

    /**
     * Waits through FileScreens.settle and then asserts the condition, so a wait that ends with
     * the condition still false fails the test instead of passing on.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        FileScreens.settle(done);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Task number carried in the AlarmUtils.TASK extra of the alarm's PendingIntent, 0 when the
     * extra is absent; used to pick out the pin-release and shutdown alarms.
     */
    private static int task(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmUtils.TASK, 0);
    }

    private DevicePolicyManager dpm() {
        return (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Test
    public void pinAndUnpinHoldAndFreeTheDevice() throws Exception {
        device.installLaunchable(READER);
        // the system holds the pinned app in lock task, in front
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_LOCKED);
        // The usage event is stamped with the current time, before any pin command runs.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(READER, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);

        // A package that is not installed is reported as 2 and leaves nothing pinned.
        assertEquals("2", run("[{\"name\":\"pinApp\",\"value\":1,\"extend\":[{\"pkgName\":\"com.example.absent\"}]}]", 1).get("pinApp"));
        assertFalse(PinController.isActive());
        // With READER and a 30-minute limit the pin reports 1, and exactly one alarm carrying
        // PinController.ALARM_REQUEST is scheduled for it.
        assertEquals("1", run("[{\"name\":\"pinApp\",\"value\":1,\"extend\":[{\"pkgName\":\"" + READER + "\",\"minutes\":30}]}]", 2).get("pinApp"));
        assertTrue(PinController.isActive());
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(alarm -> task(alarm) == PinController.ALARM_REQUEST).count());
        // Unpinning clears the pin; a second unpin, with nothing pinned, reports 2.
        assertEquals("1", run("[{\"name\":\"unpinApp\",\"value\":1}]", 3).get("unpinApp"));
        assertFalse(PinController.isActive());
        assertEquals("2", run("[{\"name\":\"unpinApp\",\"value\":1}]", 4).get("unpinApp"));
    }

    @Test
    public void lockShowsTheLockScreenWithTheServersMessageUntilUnlock() throws Exception {
        // Lock reports 1 once the check-in has carried it out; the screen itself appears
        // afterwards, hence the settles below.
        assertEquals("1", run("[{\"name\":\"lock\",\"value\":1}]", 1).get("lock"));
        // the system opens the home activity that the lock started, and App's callbacks record it
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Robolectric does not launch started activities, so the kiosk is built from the recorded
        // intent and registered with ActivityCollector by hand.
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ActivityCollector.addActivity(kiosk, KioskActivity.class);
        // The lock fragment is attached to kiosk_container after creation, so the test waits for
        // it before checking lock task.
        settle(() -> kiosk.getSupportFragmentManager().findFragmentById(com.branezo.dpc.R.id.kiosk_container) instanceof LockFragment);
        assertTrue(shadowOf(kiosk).isLockTask());

        // A type 1 message sent while locked shows on the lock screen as title and content on two
        // lines; its own result is not checked.
        run("[{\"name\":\"sendMsg\",\"value\":1,\"extend\":[{\"type\":1,\"title\":\"Notice\",\"content\":\"Bring it to IT\"}]}]", 2);
        TextView message = kiosk.findViewById(com.branezo.dpc.R.id.tvLockMessage);
        settle(() -> message.getText().toString().equals("Notice\nBring it to IT"));

        assertEquals("1", run("[{\"name\":\"unlock\",\"value\":1}]", 3).get("unlock"));
        JSONArray checkIns = device.posted("client/dataSync");
        assertTrue(checkIns.getJSONObject(checkIns.length() - 1).getJSONObject("body").getBoolean("lockStatus"));
        // After unlock the kiosk finishes, leaves lock task and the admin's lock-task package list
        // empties; the collector entry is removed by hand, as it was added.
        settle(kiosk::isFinishing);
        ActivityCollector.removeActivity(kiosk);
        assertFalse(shadowOf(kiosk).isLockTask());
        settle(() -> dpm().getLockTaskPackages(EnrolledDevice.ADMIN).length == 0);
    }

    @Test
    public void deviceCommandsReachTheSystemAndMistakesFail() throws Exception {
        // the ROM's remote-control service, bound by its action and package
        List<String> controlled = new ArrayList<>();
        // attachInterface makes queryLocalInterface return this object for that descriptor, so the
        // ROM service's calls land in controlled without a real IPC.
        Binder binder = new Binder();
        binder.attachInterface(new IRemoteControlService() {
            @Override
            public void initRemoteControl(String address, String port) {
                controlled.add(address + ":" + port);
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }, "cn.synoto.sdk.common.client.service.IRemoteControlService");
        // Binding an intent with that action and package connects to this binder under the given
        // component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("cn.synoto.sdk.common.REMOTE_CONTROL").setPackage("com.android.synoto.generic"),
                new ComponentName("com.android.synoto.generic", "Remote"), binder);
        // Lower bound for the shutdown alarm's trigger time.
        long before = System.currentTimeMillis();

        // Six commands in one check-in; updateDeviceName takes a plain string extend, the others a
        // list or nothing.
        Map<String, String> results = run("[{\"name\":\"updateDeviceName\",\"value\":1,\"extend\":\"Front desk\"},"
                + "{\"name\":\"synoTo\",\"value\":1,\"extend\":[{\"address\":\"remote.example\",\"port\":\"5900\"}]},"
                + "{\"name\":\"frpAdminEmails\",\"value\":1,\"extend\":[\"admin@example.com\",\"it@example.com\"]},"
                + "{\"name\":\"disableUsbData\",\"value\":1},{\"name\":\"synchronizeTimeZone\",\"value\":1},"
                + "{\"name\":\"powerOff\",\"value\":1}]", 1);

        // All six report 1; comparing the values as a list works in any map order because they are
        // all equal.
        assertEquals(Collections.nCopies(6, "1"), new ArrayList<>(results.values()));
        assertEquals("Front desk", Settings.Global.getString(app.getContentResolver(), Settings.Global.DEVICE_NAME));
        assertEquals("Front desk", BluetoothAdapter.getDefaultAdapter().getName());
        assertEquals(Collections.singletonList("remote.example:5900"), controlled);
        // The emails land as the factoryResetProtectionAdmin string array in the app restrictions
        // the admin sets for Google Play services.
        Bundle gms = dpm().getApplicationRestrictions(EnrolledDevice.ADMIN, "com.google.android.gms");
        assertArrayEquals(new String[]{"admin@example.com", "it@example.com"}, gms.getStringArray("factoryResetProtectionAdmin"));
        assertFalse(dpm().isUsbDataSignalingEnabled());
        assertTrue(dpm().getAutoTimeZoneEnabled(EnrolledDevice.ADMIN));
        // powered off as the power-off schedule does it: its alarm, due now
        ShadowAlarmManager.ScheduledAlarm shutdown = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().stream().filter(alarm -> task(alarm) == AlarmUtils.TASK_SHUTDOWN).findFirst().get();
        // The shutdown alarm is due between the start of this step and now, so it fires at once.
        assertTrue(shutdown.triggerAtTime >= before && shutdown.triggerAtTime <= System.currentTimeMillis());
        assertEquals(new ComponentName(app, AlarmReceiver.class), shadowOf(shutdown.operation).getSavedIntent().getComponent());

        // Malformed extends: none for the name, an empty remote-control list, and a string where
        // an email array is expected; each reports 2.
        results = run("[{\"name\":\"updateDeviceName\",\"value\":1},{\"name\":\"synoTo\",\"value\":1,\"extend\":[]},"
                + "{\"name\":\"frpAdminEmails\",\"value\":1,\"extend\":\"admin@example.com\"}]", 2);
        assertEquals(Collections.nCopies(3, "2"), new ArrayList<>(results.values()));
        // The failed frpAdminEmails leaves the earlier two-address list in place rather than
        // clearing or replacing it.
        assertArrayEquals(new String[]{"admin@example.com", "it@example.com"}, dpm()
                .getApplicationRestrictions(EnrolledDevice.ADMIN, "com.google.android.gms").getStringArray("factoryResetProtectionAdmin"));
    }

    @Test
    public void removeFilesDeletesFilesAndFoldersAndAMissingOneFails() throws Exception {
        // A folder with a file one level down, and a lone temp file, both in the system temp
        // directory.
        File folder = Files.createTempDirectory("received").toFile();
        File nested = new File(folder, "week1/report.txt");
        assertTrue(nested.getParentFile().mkdirs());
        Files.write(nested.toPath(), new byte[]{1});
        File single = File.createTempFile("notes", ".txt");

        // One removeFiles command lists both paths; it reports 1 and deletes the folder with its
        // contents as well as the file.
        assertEquals("1", run("[{\"name\":\"removeFiles\",\"value\":1,\"extend\":[{\"filePath\":\"" + single
                + "\"},{\"filePath\":\"" + folder + "\"}]}]", 1).get("removeFiles"));
        assertFalse(single.exists());
        assertFalse(folder.exists());

        // fileDelete is given the file that is already gone, so it reports 2.
        assertEquals("2", run("[{\"name\":\"fileDelete\",\"value\":1,\"extend\":[{\"filePath\":\"" + single + "\"}]}]", 2).get("fileDelete"));
    }

    @Test
    public void internetAndAppRestrictionsReachChromeAndEveryInstalledApp() throws Exception {
        // Two ordinary apps installed before the restrictions arrive.
        device.install("com.example.notes", "com.example.game");

        // internetRestriction with value 2 and one URL, and an appRestriction that keeps only
        // com.example.notes.
        Map<String, String> results = run("[{\"name\":\"internetRestriction\",\"value\":2,\"extend\":[{\"url\":\"https://games.example\"}]},"
                + "{\"name\":\"appRestriction\",\"value\":1,\"extend\":[{\"pkgName\":\"com.example.notes\"}]}]", 1);

        assertEquals("1", results.get("internetRestriction"));
        assertEquals("1", results.get("appRestriction"));
        Bundle chrome = dpm().getApplicationRestrictions(EnrolledDevice.ADMIN, "com.android.chrome");
        // The blocked URLs reach Chrome's managed restrictions as a JSON array string under
        // URLBlocklist.
        assertEquals("[\"https://games.example\"]", chrome.getString("URLBlocklist"));
        // Installed apps not on the kept list are hidden, and the kept one stays visible.
        assertFalse(dpm().isApplicationHidden(EnrolledDevice.ADMIN, "com.example.notes"));
        assertTrue(dpm().isApplicationHidden(EnrolledDevice.ADMIN, "com.example.game"));

        // an app installed later is held to the kept list
        device.install("com.example.chat");
        // The PACKAGE_ADDED broadcast is sent by hand so the restriction is applied to the new
        // package; the hiding may land later, hence settle.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        settle(() -> dpm().isApplicationHidden(EnrolledDevice.ADMIN, "com.example.chat"));
    }

    @Test
    public void settingsRowsFollowTheServersSwitches() throws Exception {
        // The settings page is open before the command arrives, and its wifi row starts visible.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llWifi).getVisibility());

        // Switching wlan and about to 0 reports 1 for each and hides both rows on the page that is
        // already open.
        Map<String, String> results = run("[{\"name\":\"wlan\",\"value\":0},{\"name\":\"about\",\"value\":0}]", 1);

        assertEquals("1", results.get("wlan"));
        assertEquals("1", results.get("about"));
        // The open page updates after the check-in returns, so the wifi row is waited for, and the
        // about row is checked once it has changed.
        settle(() -> settings.findViewById(R.id.llWifi).getVisibility() == View.GONE);
        assertEquals(View.GONE, settings.findViewById(R.id.llAbout).getVisibility());
    }
}
