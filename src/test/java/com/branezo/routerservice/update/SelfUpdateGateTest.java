/*
 * Checks SelfUpdateGate.shouldDefer, which takes a JSON update list and says whether to hold it
 * back. The test moves the device clock by swapping the default time zone and sets the charger
 * state through a sticky battery broadcast. It then walks the hours at the edges of the window:
 * with the charger, 23 and 5 go ahead while 6 and 22 wait, and at 2 on battery the update waits.
 */
package com.branezo.routerservice.update;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.recipe.ToolConfigBuilder;
import com.branezo.toolkit.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's own update goes only at night (23:00 to 06:00) on the charger once the switch asks for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfUpdateGateTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ToolKitApp.init(app, new ToolConfigBuilder().build());
        // Dropping the SPUtils singleton makes the next instance() call build a new one, so an
        // auto-update switch stored by another test does not carry over.
        ReflectionHelpers.setStaticField(SPUtils.class, "instance", null);
    }

    @After
    public void tearDown() {
        // Restores the zone that hour() replaced, since TimeZone.setDefault changes it for the
        // whole JVM.
        TimeZone.setDefault(zone);
    }

    /** The device's clock at this hour now: a zone whose offset puts the present moment there. */
    private static void hour(int hour) {
        // offset is hour minus the UTC hour, brought into -12..11: for hour 2 at 20 UTC,
        // floorMod(2 - 20 + 12, 24) - 12 = 6, and 20 + 6 wraps to 2; for hour 14 at 10 UTC it
        // gives +4.
        int utc = Instant.now().atOffset(ZoneOffset.UTC).getHour();
        int offset = Math.floorMod(hour - utc + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    private void plugged(int plugged) {
        // Sent sticky so the latest battery state can be read without waiting for a broadcast;
        // plugged 0 also marks the battery discharging, and any other value marks it charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                        : BatteryManager.BATTERY_STATUS_CHARGING));
    }

    @Test
    public void theOwnUpdateWaitsForTheNightOnTheCharger() {
        String self = "[{\"pkgName\":\"" + app.getPackageName() + "\",\"versionCode\":9}]";
        String other = "[{\"pkgName\":\"com.example.notes\",\"versionCode\":9}]";
        hour(14);
        plugged(0);
        // Before the switch is stored, the update is never deferred, even at 14:00 off the
        // charger.
        assertFalse("the switch is off", SelfUpdateGate.shouldDefer(self));
        SPUtils.instance().put("sp_key_auto_update", true);
        assertTrue(SelfUpdateGate.shouldDefer(self));
        assertFalse("other apps never wait", SelfUpdateGate.shouldDefer(other));

        hour(2);
        assertTrue("night, on battery", SelfUpdateGate.shouldDefer(self));
        plugged(BatteryManager.BATTERY_PLUGGED_AC);
        assertFalse(SelfUpdateGate.shouldDefer(self));
        hour(23);
        assertFalse(SelfUpdateGate.shouldDefer(self));
        hour(5);
        assertFalse(SelfUpdateGate.shouldDefer(self));
        hour(6);
        assertTrue(SelfUpdateGate.shouldDefer(self));
        hour(22);
        assertTrue(SelfUpdateGate.shouldDefer(self));
    }
}
