/*
 * Exercises server-configured alerts on an enrolled device, using the app and device that
 * EnrolledDeviceTest provides. Each test queues a policy, runs TaskWork.dataSync to fetch it and
 * waits for client/exeReport. It then changes what the platform reports and checks what reaches
 * client/alertLogReport. RAM and storage alerts are checked when the test fires the alert-check
 * alarm. Location reports are held against a stored fence that locks when left. Offline protection
 * must lock after an hour without a network, timed by advancing the main looper clock and sending
 * battery broadcasts.
 */
package com.branezo.routerservice;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;

import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.routerservice.work.TaskWork;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alerts the server configures, through the app's own path to the stand-in's client/alertLogReport:
 * free RAM and storage checked on the alert-check alarm, positions the platform's LocationManager
 * gives held against the stored geofences, and the offline lock.
 */
@RunWith(RobolectricTestRunner.class)
// the battery receiver and the offline lock read System.currentTimeMillis: instrumented, it follows the looper clock
@Config(application = Application.class, instrumentedPackages = {
        "com.branezo.routerservice.receiver.BatteryReceiver", "com.branezo.routerservice.utils.AutoLockUtils"})
public class AlertsTest extends EnrolledDeviceTest {
    private static final String ALERT = "client/alertLogReport";
    // 2^30 bytes, one GiB; the thresholds and totals below are multiples of it.
    private static final long GB = 1L << 30;

    // Sets available RAM against a fixed 4 GiB total, and gives the data partition 1M blocks with
    // availBlocks counted as both free and available.
    private void memory(long availRam, int availBlocks) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = availRam;
        info.totalMem = 4 * GB;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // 4 KiB blocks: 1M blocks are 4 GiB
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, availBlocks, availBlocks);
    }

    /** Fires the alert-check alarm the configuration set, once it is set. */
    private void alertCheck() throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // At most 100 rounds of 50 ms, about 5 s, waiting for the alarm to be scheduled; only the
        // alarm whose PendingIntent has request code TASK_ALERT_CHECK is fired, and only once per
        // call.
        for (int i = 0; i < 100; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (shadowOf(alarm.operation).getRequestCode() == AlarmUtils.TASK_ALERT_CHECK) {
                    alarms.fireAlarm(alarm);
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no alert-check alarm");
    }

    @Test
    public void ramAndStorageAlertsFireUnderTheirThresholdsOnly() throws Exception {
        // Starts above both thresholds: 2 GiB of free RAM, and 512K free blocks of 4 KiB, which is
        // 2 GiB of storage, against 1 GiB each.
        memory(2 * GB, 1 << 19);
        // Alert 8 (type 2) and alert 9 (type 3) each have a 1 GiB threshold in size; the test
        // expects 8 on low RAM and 9 on low storage.
        device.queue("[{\"name\":\"alerts\",\"value\":1,\"extend\":["
                + "{\"alertId\":8,\"alertType\":2,\"size\":[" + GB + "],\"notification\":\"RAM low\",\"action\":\"none\",\"value\":1},"
                + "{\"alertId\":9,\"alertType\":3,\"size\":[" + GB + "],\"notification\":\"Storage low\",\"action\":\"none\",\"value\":1}]}]");
        // dataSync(0L) fetches the queued policy, and the exeReport shows it was applied; no alert
        // may be posted while both values are above their thresholds.
        TaskWork.dataSync(0L);
        device.await("client/exeReport", 1, Duration.ofMillis(50));
        assertEquals(0, device.posted(ALERT).length());

        // RAM under its threshold, storage still above
        memory(GB / 2, 1 << 19);
        alertCheck();
        // The first alert post: size echoes the 1 GiB threshold, and total is the 4 GiB of RAM
        // that memory() set.
        JSONObject ram = device.await(ALERT, 1, Duration.ofMillis(50));
        assertEquals(8, ram.getInt("alertId"));
        assertEquals(GB, ram.getLong("size"));
        assertEquals(4 * GB, ram.getLong("total"));

        // storage under its threshold too: only the storage alert is new
        memory(GB / 2, 1 << 10);
        alertCheck();
        // Waits for a second post; the count of exactly two then shows the RAM alert did not
        // repeat.
        JSONObject rom = device.await(ALERT, 2, Duration.ofMillis(50));
        assertEquals(9, rom.getInt("alertId"));
        // This total is storage: 1M blocks of 4 KiB, which is 4 GiB.
        assertEquals(4 * GB, rom.getLong("total"));
        assertEquals(2, device.posted(ALERT).length());
    }

    /** Whether the app locked the device into its kiosk, once what runs has settled. */
    private boolean locked() throws InterruptedException {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Polls for up to 50 rounds while no lock-task package is set, advancing the looper 50 ms
        // and sleeping 20 ms each round; the result is false if the app's package is not among the
        // packages in the end.
        for (int i = 0; i < 50 && dpm.getLockTaskPackages(EnrolledDevice.ADMIN).length == 0; i++) {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return Arrays.asList(dpm.getLockTaskPackages(EnrolledDevice.ADMIN)).contains(app.getPackageName());
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void aPositionOutsideTheFenceIsReportedAndLocksInsideDoesNot() throws Exception {
        // The location permissions and an enabled GPS provider let the app read the last known GPS
        // fix set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A 500 m fence centred on latitude 30.0, longitude 120.0, whose action is lock.
        device.queue("[{\"name\":\"lbs\",\"value\":1,\"extend\":[{\"alertId\":11,\"latitude\":30.0,"
                + "\"longitude\":120.0,\"radius\":500,\"action\":\"lock\",\"notification\":\"Out of area\",\"value\":1}]}]");
        TaskWork.dataSync(0L);
        device.await("client/exeReport", 1, Duration.ofMillis(50));

        // inside (about 110 m from the centre): the position is reported, no alert, no lock
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(30.001, 120.0));
        // The location policy makes the app report its position to client/reportTrack.
        device.queue("[{\"name\":\"location\",\"value\":1}]");
        TaskWork.dataSync(0L);
        JSONObject inside = device.await("client/reportTrack", 1, Duration.ofMillis(50));
        assertEquals(30.001, inside.getDouble("latitude"), 1e-9);
        assertEquals(120.0, inside.getDouble("longitude"), 1e-9);
        assertEquals(0, device.posted(ALERT).length());

        // outside (about 11 km away): the alert, and the lock the fence asks for
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(30.1, 120.0));
        device.queue("[{\"name\":\"location\",\"value\":1}]");
        TaskWork.dataSync(0L);
        JSONObject alert = device.await(ALERT, 1, Duration.ofMillis(50));
        // Both positions reached client/reportTrack; this outside one is the second.
        assertEquals(2, device.posted("client/reportTrack").length());
        // alertId is compared as text and alertType as a number; 4 is the type this fence alert
        // must carry.
        assertEquals("11", alert.getString("alertId"));
        assertEquals(4, alert.getInt("alertType"));
        assertEquals(30.1, alert.getDouble("latitude"), 1e-9);
        assertTrue(locked());
    }

    /** Lets the minutes pass, then a battery broadcast: the receiver checks the offline time. */
    private void batteryAfter(Duration passed) {
        // The clock is advanced first, so the receiver that the sticky broadcast triggers sees the
        // time that has passed.
        shadowOf(app.getMainLooper()).idleFor(passed);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50));
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void offlineLongerThanThePeriodLocksAndANetworkReturnBeforeItDoesNot() throws Exception {
        // The offline period is set to 1 hour before the network is taken away.
        device.queue("[{\"name\":\"offlineProtection\",\"value\":1,\"extend\":\"1\"}]"); // hours
        TaskWork.dataSync(0L);
        device.await("client/exeReport", 1, Duration.ofMillis(50));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same connected network can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // Offline for 1 + 58 = 59 minutes, just under the hour; then the network returns, which
        // must restart the count.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        batteryAfter(Duration.ofMinutes(1));
        batteryAfter(Duration.ofMinutes(58));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        batteryAfter(Duration.ofMinutes(1));
        // offline again: the hour counts from here
        shadowOf(connectivity).setActiveNetworkInfo(null);
        batteryAfter(Duration.ofMinutes(1));
        // 1 + 30 = 31 minutes offline since the network left again, under the hour, so no lock
        // yet.
        batteryAfter(Duration.ofMinutes(30));
        assertFalse(locked());

        // 1 + 30 + 31 = 62 minutes offline, past the hour, so the device must now be locked.
        batteryAfter(Duration.ofMinutes(31));
        assertTrue(locked());
    }
}
