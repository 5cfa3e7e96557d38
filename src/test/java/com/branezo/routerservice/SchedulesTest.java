/*
 * Each test gets a freshly enrolled device from EnrolledDeviceTest, queues a server command as
 * JSON, runs a check-in with TaskWork.dataSync(0L), and waits on device.await for the nth post to
 * an endpoint before checking alarms, started activities, user restrictions or reports.
 * ShadowNetworkStatsManager replaces the platform's traffic queries with figures from its static
 * RX_TX map, and tearDown empties that map after every test. startedActivities drains the
 * activities started so far, so each later call sees only newer starts.
 */
package com.branezo.routerservice;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.INetworkStatsService;
import android.os.UserManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.branezo.dpc.notify.NoticeActivity;
import com.branezo.routerservice.receiver.AlarmReceiver;
import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.routerservice.work.TaskWork;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scheduled work, through the app's own path: a power-off time the server sets arms an alarm whose
 * firing warns the user and powers off through the vendor API, one that is no time is refused; a
 * hardware schedule's restrictions hold in its hours until it is turned off; the daily SIM traffic
 * report carries what the network statistics hold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SchedulesTest.ShadowNetworkStatsManager.class)
public class SchedulesTest extends EnrolledDeviceTest {

    /** Mobile traffic of the whole device by the start of the span asked for (Robolectric has none). */
    @Implements(NetworkStatsManager.class)
    public static class ShadowNetworkStatsManager {
        /**
         * Keyed by the exact start time of the span queried, in epoch millis, with {received,
         * sent} bytes as the value; it is static, so it lives across tests until tearDown clears
         * it.
         */
        static final Map<Long, long[]> RX_TX = new HashMap<>();

        @Implementation
        protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long startTime, long endTime) {
            // A start time never put yields a zero bucket, so only the days the test registered
            // report traffic.
            long[] bytes = RX_TX.getOrDefault(startTime, new long[2]);
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            // The bucket's byte counts are written into its fields by reflection, so the app reads
            // them through the bucket's ordinary getters.
            ReflectionHelpers.setField(bucket, "mRxBytes", bytes[0]);
            ReflectionHelpers.setField(bucket, "mTxBytes", bytes[1]);
            return bucket;
        }
    }

    @After
    public void tearDown() throws Exception {
        // Without this, figures put by one test would still answer queries in the next.
        ShadowNetworkStatsManager.RX_TX.clear();
    }

    private List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns, so the loop empties the
        // queue as it collects.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        return started;
    }

    @Test
    public void aPowerOffTimeArmsTheAlarmAndItsFiringWarnsThenPowersOff() throws Exception {
        // One hour ahead, so the alarm is set in the future and is found by exact trigger time
        // below.
        long time = System.currentTimeMillis() + 3_600_000L;
        device.queue("[{\"name\":\"powerOffTime\",\"value\":1,\"extend\":\"" + time + "\"}]");
        TaskWork.dataSync(0L);
        // The first exeReport post shows the check-in's command was handled and its alarm set.
        device.await("client/exeReport", 1, Duration.ofMillis(50));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // More than one alarm may be scheduled; the one whose trigger equals the time sent is the
        // power-off alarm.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            if (scheduled.triggerAtTime == time) {
                alarm = scheduled;
            }
        }
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(new ComponentName(app, AlarmReceiver.class), fired.getComponent());
        // Discards activities started before the firing, so the list after it holds only what the
        // alarm caused.
        startedActivities();

        alarms.fireAlarm(alarm);
        // Running the main looper lets the receiver handle the fired broadcast before activity
        // starts are read.
        shadowOf(app.getMainLooper()).idle();
        Intent notice = startedActivities().get(0);
        assertEquals(new ComponentName(app, NoticeActivity.class), notice.getComponent());
        assertEquals(NoticeActivity.TYPE_SHUT, notice.getStringExtra("para_type"));

        // a minute later the vendor API asks the system to power off
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After sixty more seconds of looper time, the earliest activity started must carry the
        // shutdown request.
        List<Intent> started = startedActivities();
        assertTrue(started.size() > 0);
        assertEquals("com.android.internal.intent.action.REQUEST_SHUTDOWN", started.get(0).getAction());
    }

    @Test
    public void aRebootOrPowerOffTimeThatIsNoTimeIsRefusedAndArmsNoAlarm() throws Exception {
        // An empty extend and one that is text, not millis, are each sent as a separate command in
        // one check-in.
        device.queue("[{\"name\":\"rebootTime\",\"value\":1,\"extend\":\"\"},"
                + "{\"name\":\"powerOffTime\",\"value\":1,\"extend\":\"at noon\"}]");
        TaskWork.dataSync(0L);
        Map<String, String> results = CommandDispatchTest.results(device.await("client/exeReport", 1, Duration.ofMillis(50)));

        // Result "2" is the failure result for each of the two commands.
        assertEquals("2", results.get("rebootTime"));
        assertEquals("2", results.get("powerOffTime"));
        // Alarms for other tasks may exist; only shutdown and reboot alarms must be absent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            int task = shadowOf(alarm.operation).getSavedIntent().getIntExtra("task", 0);
            assertTrue("alarm of task " + task, task != AlarmUtils.TASK_SHUTDOWN && task != AlarmUtils.TASK_REBOOT);
        }
    }

    @Test
    public void aHardwareScheduleSetsItsRestrictionInItsHoursAndTurnedOffLiftsItAfterABadOne() throws Exception {
        UserManager users = (UserManager) app.getSystemService(Context.USER_SERVICE);
        // The span runs from 00:00 to 23:59, so the check-in falls within its hours and the
        // restriction is set at once.
        device.queue("[{\"name\":\"hardwareSchedule\",\"value\":1,\"extend\":[{\"name\":\"disableBluetoothConfig\","
                + "\"timeFence\":[{\"name\":\"1234567\",\"timeVal\":[{\"startTime\":\"00:00\",\"endTime\":\"23:59\"}]}]}]}]");
        TaskWork.dataSync(0L);
        device.await("client/exeReport", 1, Duration.ofMillis(50));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_CONFIG_BLUETOOTH));
        // an extend that is no schedule is not the one followed
        device.queue("[{\"name\":\"hardwareSchedule\",\"value\":1,\"extend\":\"soon\"}]");
        TaskWork.dataSync(0L);
        device.await("client/exeReport", 2, Duration.ofMillis(50));

        // turned off as the server does it: value 0 and no extend
        device.queue("[{\"name\":\"hardwareSchedule\",\"value\":0}]");
        TaskWork.dataSync(0L);
        device.await("client/exeReport", 3, Duration.ofMillis(50));
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_CONFIG_BLUETOOTH));
    }

    @Test
    public void simTrafficOfTheLastFiveDaysIsReported() throws Exception {
        // Both phone-state permissions are granted so the app may read subscriptions and the
        // subscriber id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460001234567890");
        // Subscription 1 resolves to this same manager, so the subscriber id set above is the one
        // reported as imsi.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        // Robolectric publishes no statistics service: one that answers nothing, the shadow gives the figures
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, new INetworkStatsService.Default());
        for (int day = 1; day <= 5; day++) {
            // Day d back starts at local midnight and gets 1000·d received and 10·d sent bytes,
            // e.g. day 3 gives {3000, 30}.
            long start = LocalDate.now().minusDays(day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            ShadowNetworkStatsManager.RX_TX.put(start, new long[]{1000L * day, 10L * day});
        }

        // the daily work MdmService scheduled runs once the network is there
        JSONArray days = device.await("client/reportFlow", 1, Duration.ofMillis(50)).getJSONArray("data");
        // Exactly the five registered days are reported.
        assertEquals(5, days.length());
        for (int i = 0; i < 5; i++) {
            JSONObject day = days.getJSONObject(i);
            // Entry i is the day i+1 back, newest first; its totalBytes is received plus sent,
            // 1000·(i+1)+10·(i+1), e.g. i=2 gives 3030.
            long start = LocalDate.now().minusDays(i + 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            assertEquals("460001234567890", day.getString("imsi"));
            assertEquals(start, day.getLong("startTime"));
            assertEquals(1010L * (i + 1), day.getLong("totalBytes"));
        }
    }
}
