/*
 * Exercises the settings screens as a device-owner app: setUp installs the admin and clears
 * singletons, and each test drives one screen through its views. The kiosk tile test shows that
 * the rows SettingActivity offers depend on the caller's uid and on the stored about switch. The
 * other tests cover the mobile-data toggle, the Wi-Fi scan list with repeats merged, and renaming
 * the device from the about page.
 */
package com.branezo.settings;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.apps.AppsAdapter;
import com.branezo.dpc.kiosk.apps.AppsViewModel;
import com.branezo.settings.ui.AboutActivity;
import com.branezo.settings.ui.MobileDataSettingsActivity;
import com.branezo.settings.ui.SettingActivity;
import com.branezo.settings.ui.WifiSettingsActivity;
import com.branezo.settings.ui.WifiViewModel;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.recipe.ToolConfigBuilder;
import com.branezo.toolkit.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ComponentName admin = new ComponentName(app, "com.branezo.mdm.receiver.DeviceOwnerReceiver");
        // The same admin component is given to the toolkit and registered below as active admin
        // and device owner, so both sides agree.
        ToolKitApp.init(app, new ToolConfigBuilder().adminComponent(admin).controlType("do").build());
        // The cleared static singletons are rebuilt on first use for this test's application, not
        // kept from an earlier test.
        ReflectionHelpers.setStaticField(EasyDevicePolicyManager.class, "mPolicyManager", null);
        ReflectionHelpers.setStaticField(SPUtils.class, "instance", null);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
    }

    @Test
    public void kioskSettingsTileOpensTheRowsThePolicyAllows() {
        // With the system uid the mobile row shows; with uid 10123 further down it is gone.
        ShadowProcess.setUid(Process.SYSTEM_UID);
        // about stored as 0 hides the about row, and 1 shows it.
        SPUtils.instance().put("about", 0);
        android.app.Activity kiosk = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The tile comes from the real adapter over the settings app info, and clicking it is
        // expected to start SettingActivity from the kiosk activity.
        AppsAdapter adapter = new AppsAdapter(kiosk, Arrays.asList(new AppsViewModel(app).initSettingsAppInfo()));
        FrameLayout parent = new FrameLayout(kiosk);
        androidx.recyclerview.widget.RecyclerView.ViewHolder tile = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(tile, 0);
        tile.itemView.performClick();
        Intent opened = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());

        // The page is opened with the intent the tile started.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llWifi).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llMobile).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.llAbout).getVisibility());
        settings.findViewById(R.id.llWifi).performClick();
        assertEquals(WifiSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.llMobile).performClick();
        assertEquals(MobileDataSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ShadowProcess.setUid(10123);
        SPUtils.instance().put("about", 1);
        // This second page is built after the uid and the switch change, and only it is checked
        // against the new values.
        SettingActivity asApp = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        assertEquals(View.GONE, asApp.findViewById(R.id.llMobile).getVisibility());
        asApp.findViewById(R.id.llAbout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(asApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mobileDataRowTogglesMobileData() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Mobile data starts off, so the first click turns it on and shows ic_on, and the second
        // turns it off again and shows ic_off.
        telephony.setDataEnabled(false);
        MobileDataSettingsActivity page = Robolectric.buildActivity(MobileDataSettingsActivity.class).setup().get();
        ImageView toggle = page.findViewById(R.id.ivMobileDataSwitch);
        page.findViewById(R.id.llMobile).performClick();
        assertTrue(telephony.isDataEnabled());
        assertEquals(R.mipmap.ic_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.llMobile).performClick();
        assertFalse(telephony.isDataEnabled());
        assertEquals(R.mipmap.ic_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.ivBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void wifiScanListsEachNetworkOnce() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two Office entries with different signal, one Guest and one with an empty SSID; the list
        // is expected to show Office once, then Guest, and to drop the nameless one.
        shadowOf(wifi).setScanResults(Arrays.asList(network("Office", "[WPA2-PSK-CCMP][ESS]", -45),
                network("Office", "[WPA2-PSK-CCMP][ESS]", -80), network("Guest", "[ESS]", -60), network("", "[ESS]", -50)));
        WifiViewModel viewModel = new WifiViewModel(app);
        AtomicReference<List<ScanResult>> shown = new AtomicReference<>();
        viewModel.getResource().observeForever(shown::set);
        viewModel.scanWifiList();
        // Idling the main looper lets anything scanWifiList queued there reach the observer before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown.get().size());
        assertEquals("Office", shown.get().get(0).SSID);
        assertEquals("Guest", shown.get().get(1).SSID);
    }

    /**
     * Every result shares one BSSID and one frequency, so only SSID, capabilities and level tell
     * them apart.
     */
    private static ScanResult network(String ssid, String capabilities, int level) {
        return org.robolectric.shadows.ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", capabilities, level, 2412);
    }

    @Test
    public void renamingTheDeviceStoresTheNameAndAnEmptyNameIsRefused() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Clicking the name opens the rename dialog, which ShadowDialog returns as the latest one
        // shown.
        about.findViewById(R.id.tvDeviceName).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.etDeviceName);

        // OK with the field empty keeps the dialog open and shows the please_put_device_name
        // toast.
        rename.findViewById(R.id.btnOk).performClick();
        assertTrue(rename.isShowing());
        assertEquals(app.getString(R.string.please_put_device_name), ShadowToast.getTextOfLatestToast());

        name.setText("Classroom 3");
        // A non-empty name closes the dialog and is written both as the global device name and as
        // the Bluetooth adapter name.
        rename.findViewById(R.id.btnOk).performClick();
        assertFalse(rename.isShowing());
        assertEquals("Classroom 3", Settings.Global.getString(app.getContentResolver(), Settings.Global.DEVICE_NAME));
        assertEquals("Classroom 3", BluetoothAdapter.getDefaultAdapter().getName());
        // The label updates on the main looper; the check only asks that it ends with the name, so
        // a prefix before the name is allowed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.TextView) about.findViewById(R.id.tvDeviceName)).getText().toString().endsWith("Classroom 3"));
    }
}
