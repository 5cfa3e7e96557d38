/*
 * Tests app time fences by moving the default time zone so local time lands on a chosen hour, then
 * sending fences through a check-in and reading suspension from the device policy manager. After
 * the clock moves, the minute tick broadcast is what checks the fences again. assertSuspended
 * waits until the database pool reaches a queued task before it reads. The zone captured at
 * construction is restored after each test.
 */
package com.branezo.routerservice;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.branezo.routerservice.work.TaskWork;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App time fences from the server (apptimefence): an app outside its hours is suspended, at the
 * minute tick too, and freed inside them. The clock is moved by the default time zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppTimeFenceTest extends EnrolledDeviceTest {
    private static final String GAME = "com.example.game";
    private static final String NOTES = "com.example.notes";
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;

    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Number of exeReport posts awaited so far in this test; each fences call waits for one more.
     */
    private int reports;

    @Before
    public void setUp() throws Exception {
        device.install(GAME, NOTES);
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
    }

    /** Moves the local time to about the given hour of the day. */
    private static void clockAt(int hour) {
        // Target hour minus the current UTC time of day. Example: at 09:30 UTC and hour 12 the
        // offset is 12h - 9.5h = 2.5h, so local time reads 12:00.
        long offset = hour * HOUR - System.currentTimeMillis() % (24 * HOUR);
        // Folds the offset into (-12h, 12h]. Example: at 01:00 UTC and hour 15 the raw 14h becomes
        // -10h, and local time reads 15:00 of the previous UTC day.
        offset += offset > 12 * HOUR ? -24 * HOUR : offset <= -12 * HOUR ? 24 * HOUR : 0;
        // An offset of at most 12h is 43,200,000 ms, which fits in the int.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    private void fences(int value, String fences) throws Exception {
        // Value 1 sets the fences and 0 lifts them.
        device.queue("[{\"name\":\"apptimefence\",\"value\":" + value + ",\"extend\":[" + fences + "]}]");
        TaskWork.dataSync(0L);
        device.await("client/exeReport", ++reports, Duration.ofMillis(50));
    }

    /**
     * days goes straight into name: either a string of day digits such as "1234567" or a single
     * day number.
     */
    private static String fence(String pkg, Object days, String start, String end) {
        return "{\"pkgName\":\"" + pkg + "\",\"name\":\"" + days + "\",\"timeVal\":[{\"startTime\":\"" + start
                + "\",\"endTime\":\"" + end + "\"}]}";
    }

    /** Waits for the fence check on the database thread, then reads the app's state. */
    private void assertSuspended(boolean suspended, String pkg) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown runs only once the pool gets to this task; the 10 s bound fails the test
        // instead of hanging it.
        ThreadManager.getDataBaseThreadPool().add(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertEquals(pkg, suspended, dpm.isPackageSuspended(EnrolledDevice.ADMIN, pkg));
    }

    private void tick() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void theMinuteTickSuspendsTheAppOutsideItsHoursAndFreesItInside() throws Exception {
        clockAt(12);
        // 12:00 lies inside 11:00-13:00 on every day, so the app stays free.
        fences(1, fence(GAME, "1234567", "11:00", "13:00"));
        assertSuspended(false, GAME);

        // 15:00 falls outside the fence, so the next tick suspends the game.
        clockAt(15);
        tick();
        assertSuspended(true, GAME);

        clockAt(12);
        tick();
        assertSuspended(false, GAME);
    }

    @Test
    public void onlyTodaysFencesCountAndAnyOfThemFreesTheApp() throws Exception {
        clockAt(12);
        int today = TimeUtils.getDayOfWeek(new Date());
        // today % 7 + 1 is the next day: 3 gives 4, and 7 gives 1. The game's only fence is
        // therefore not today, and the game is suspended. Notes has two fences today, and the
        // first covers 12:00.
        fences(1, fence(GAME, today % 7 + 1, "11:00", "13:00") + "," + fence(NOTES, today, "11:00", "13:00")
                + "," + fence(NOTES, today, "14:00", "15:00"));
        assertSuspended(true, GAME);
        assertSuspended(false, NOTES);

        // fences lifted: every app is free
        fences(0, fence(GAME, today % 7 + 1, "11:00", "13:00"));
        assertSuspended(false, GAME);
    }
}
