package com.branezo.toolkit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.recipe.ToolConfigBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the helpers the other packages rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolkitHelpersTest {

    @Before
    public void init() {
        ToolKitApp.init(RuntimeEnvironment.getApplication(), new ToolConfigBuilder().build());
    }

    @Test
    public void prefsKeepEachTypeUntilRemoved() {
        SPUtils sp = SPUtils.instance();
        sp.put("s", "text");
        sp.put("i", 7);
        sp.put("l", Long.valueOf(5_000_000_000L));
        sp.put("b", true);
        assertEquals("text", sp.getString("s"));
        assertEquals(7, sp.getInt("i", 0));
        assertEquals(5_000_000_000L, sp.getLong("l", 0));
        assertTrue(sp.getBoolean("b"));
        assertTrue(sp.getAll().keySet().contains("l"));

        sp.remove("s");
        assertFalse(sp.contains("s"));
        assertEquals("", sp.getString("s"));
        assertEquals("dflt", sp.getString("s", "dflt"));
    }

    @Test
    public void eventBusDeliversToTheObserversOfItsChannel() {
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> received = new ArrayList<>();
        List<Object> other = new ArrayList<>();
        LiveDataBus.get().with("app_state_change", String.class).observe(owner, received::add);
        LiveDataBus.get().with("kiosk_change").observe(owner, other::add);

        LiveDataBus.get().with("app_state_change").postValue("com.example.app");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("com.example.app", received.get(0));
        assertFalse(other.contains("com.example.app"));
    }

    private static Calendar at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    @Test
    public void timeWindowsIncludeTheirEndsAndMayRunOverMidnight() {
        assertTrue(TimeUtils.isTimeInScope("08:00", "12:00", at(8, 0)));
        assertTrue(TimeUtils.isTimeInScope("08:00", "12:00", at(12, 0)));
        assertFalse(TimeUtils.isTimeInScope("08:00", "12:00", at(12, 1)));
        assertTrue(TimeUtils.isTimeInScope("22:00", "06:00", at(23, 30)));
        assertTrue(TimeUtils.isTimeInScope("22:00", "06:00", at(5, 59)));
        assertFalse(TimeUtils.isTimeInScope("22:00", "06:00", at(12, 0)));
        assertFalse(TimeUtils.isTimeInScope("", "06:00", at(5, 0)));
    }

    @Test
    public void daysAreNumberedFromMondayAndCountedFromMidnight() {
        Calendar sunday = Calendar.getInstance();
        sunday.set(2024, Calendar.JUNE, 2, 10, 0);
        Calendar monday = Calendar.getInstance();
        monday.set(2024, Calendar.JUNE, 3, 10, 0);
        assertEquals(7, TimeUtils.getDayOfWeek(sunday.getTime()));
        assertEquals(1, TimeUtils.getDayOfWeek(monday.getTime()));

        long today = TimeUtils.getCurrentDayTimeMills();
        long yesterday = TimeUtils.getDayBefore(-1);
        assertTrue(TimeUtils.isSameDay(today, System.currentTimeMillis()));
        assertFalse(TimeUtils.isSameDay(yesterday, today));
        assertTrue(TimeUtils.isSameDay(yesterday, today - 1));
        assertTrue(TimeUtils.getCurrentMonthFirstDayTimeMills() <= today);
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isConnected());
        assertTrue(NetworkUtils.isWifiConnected());
        assertFalse(NetworkUtils.isEthernet());

        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertFalse(NetworkUtils.isNetworkOnline(app));
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertTrue(NetworkUtils.isNetworkOnline(app));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnected());
        assertFalse(NetworkUtils.isWifiConnected());
    }
}
