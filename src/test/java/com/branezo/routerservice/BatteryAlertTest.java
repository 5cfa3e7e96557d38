package com.branezo.routerservice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.branezo.dpc.kiosk.KioskActivity;
import com.branezo.file.FileScreens;
import com.branezo.routerservice.work.TaskWork;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A battery alert the server configures ("alerts") fires when a battery broadcast reports a level
 * under its threshold, and the stand-in receives it (client/alertLogReport) while the device locks
 * with the alert's message; above it nothing goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryAlertTest extends EnrolledDeviceTest {
    private static final String ALERT = "client/alertLogReport";

    @Before
    public void setUp() throws Exception {
        // the level the alert configuration is checked against when it arrives: above the threshold
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        battery(50);
        device.queue("[{\"name\":\"alerts\",\"value\":1,\"extend\":[{\"alertId\":7,\"alertType\":1,\"size\":[20],"
                + "\"notification\":\"Battery low\",\"action\":\"lock\",\"value\":1}]}]");
        TaskWork.dataSync(0L);
        device.await("client/exeReport", 1, Duration.ofMillis(50));
        // the receiver ignores levels in the first 90 s after boot
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(91));
    }

    private void battery(int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        app.sendStickyBroadcast(intent);
    }

    @Test
    public void aLevelUnderTheThresholdIsReportedAndLocksWithItsMessageAndOneAboveIsNot() throws Exception {
        // the configuration was checked at level 50
        assertEquals(0, device.posted(ALERT).length());

        battery(15);
        JSONObject alert = device.await(ALERT, 1, Duration.ofMillis(50));
        assertEquals(7, alert.getInt("alertId"));
        assertEquals(1, alert.getInt("alertType"));
        assertEquals(20, alert.getInt("size"));
        // the system opens the home activity that the lock started: the lock screen, with the alert's message
        FileScreens.settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        FileScreens.settle(() -> kiosk.findViewById(com.branezo.dpc.R.id.tvLockMessage) != null);
        assertEquals("Battery low", ((TextView) kiosk.findViewById(com.branezo.dpc.R.id.tvLockMessage)).getText().toString());
    }
}
