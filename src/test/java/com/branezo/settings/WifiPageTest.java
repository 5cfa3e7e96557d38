/*
 * Opens WifiSettingsActivity over two scanned networks, waits for the list rows, then taps the
 * secured one. An empty password in the dialog is refused with a toast and nothing is saved, while
 * a typed password adds one configured network. editText digs the password field out of the
 * dialog's view tree, because the dialog is reached only through ShadowDialog.
 */
package com.branezo.settings;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.settings.ui.WifiSettingsActivity;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.recipe.ToolConfigBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiPageTest {

    /**
     * Every result gets the same BSSID and frequency, and only SSID, capabilities and level vary.
     */
    private static ScanResult network(String ssid, String capabilities, int level) {
        return org.robolectric.shadows.ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", capabilities, level, 2412);
    }

    /**
     * Depth-first search that returns the first EditText under view, view itself included, or null
     * when there is none.
     */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTheScannedNetworksRefusesAnEmptyPasswordAndConnectsWithOne() {
        Application app = RuntimeEnvironment.getApplication();
        ToolKitApp.init(app, new ToolConfigBuilder().build());
        // the view-model factory keeps the first test's application; this test's must be used
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("Office", "[WPA2-PSK-CCMP][ESS]", -45), network("Guest", "[ESS]", -60)));
        WifiSettingsActivity page = Robolectric.buildActivity(WifiSettingsActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rvWifi);
        // Rows appear only after the scan and layout finish, so the main looper is advanced 20 ms
        // at a time until two rows exist, for at most 200 steps (4 s of looper time); the assert
        // after it catches a timeout.
        for (int i = 0; i < 200 && list.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals(2, list.getChildCount());
        assertEquals("Office", ((TextView) list.getChildAt(0).findViewById(R.id.tv_wifi_name)).getText().toString());

        // Tapping Office, whose capabilities mark it as secured, opens the password dialog.
        list.getChildAt(0).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button with no text leaves the dialog open and saves no network.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ask.isShowing());
        assertEquals(app.getString(R.string.settings_wifi_password_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        EditText password = editText(ask.getWindow().getDecorView());
        password.setText("secret12");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // WifiConfiguration keeps the SSID and the pre-shared key wrapped in double quotes, so the
        // saved network holds both values with quotes around them.
        List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
        assertEquals(1, saved.size());
        assertEquals("\"Office\"", saved.get(0).SSID);
        assertEquals("\"secret12\"", saved.get(0).preSharedKey);
    }
}
