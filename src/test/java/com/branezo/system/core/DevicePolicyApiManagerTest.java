/*
 * Robolectric tests of the URL allow-list path of DevicePolicyApiManager. setUp clears the
 * singletons so that each test opens a fresh manager, preferences, DB manager and allow-list
 * database over the current Application. The tests then pass a policy either as JSON text or as a
 * PolicyDataModel built by urlPolicy. They check both the stored list and the system setting that
 * mirrors the policy's value. The list is stored only when the app carries the system flag.
 */
package com.branezo.system.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import com.branezo.system.database.UrlWhiteListDataBaseHelper;
import com.branezo.system.model.PolicyDataExtendModel;
import com.branezo.system.model.PolicyDataModel;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.recipe.ToolConfigBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DevicePolicyApiManagerTest {

    private Application app;

    @Before
    public void setUp() {
        // Nulling the static instance fields below makes every getInstance build anew; without
        // this, an instance from an earlier test would keep that test's Application and database.
        app = RuntimeEnvironment.getApplication();
        // The toolkit is given a device-owner receiver as its admin component before any manager
        // is created.
        ToolKitApp.init(app, new ToolConfigBuilder()
                .adminComponent(new ComponentName(app, "com.branezo.mdm.receiver.DeviceOwnerReceiver")).build());
        ReflectionHelpers.setStaticField(DevicePolicyApiManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PrefManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UrlWhiteListDataBaseHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(UrlWhiteListDataBaseHelper.class, "sqlDB", null);
    }

    private int urlFilterSetting() {
        // The -1 default tells "never written" apart from the 0 and 1 the policy writes.
        return Settings.System.getInt(app.getContentResolver(), "tabcontrol_mdm_url_white_list_enabled", -1);
    }

    /**
     * The model carries one extend entry per URL; with no URLs, extend is an empty list rather
     * than null.
     */
    private PolicyDataModel urlPolicy(String value, String... urls) {
        PolicyDataModel model = new PolicyDataModel();
        model.setValue(value);
        PolicyDataExtendModel[] entries = new PolicyDataExtendModel[urls.length];
        for (int i = 0; i < urls.length; i++) {
            entries[i] = new PolicyDataExtendModel();
            entries[i].setUrl(urls[i]);
        }
        model.setExtend(Arrays.asList(entries));
        return model;
    }

    @Test
    public void urlWhiteListIsStoredReplacedAndRemovedThroughDBManager() {
        // Marks the app as a system app; urlWhiteListNeedsTheVendorPath runs without this flag and
        // expects nothing stored.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        UrlWhiteListDataBaseHelper store = UrlWhiteListDataBaseHelper.getInstance(app);

        // JSON form of the policy: the entry with an empty url is dropped, so only two of the
        // three entries reach the store.
        DevicePolicyApiManager.getInstance().doUrlWhiteList(
                "{\"value\":\"1\",\"version\":\"3\",\"extend\":[{\"url\":\"a.example\",\"name\":\"A\"},{\"url\":\"b.example\"},{\"url\":\"\"}]}");
        assertEquals(Arrays.asList("a.example", "b.example"), store.getUrlWhiteListMain());
        assertEquals(1, urlFilterSetting());

        // A value of "0" replaces the whole list, so a.example and b.example are gone, and it
        // writes 0 to the setting.
        assertTrue(DevicePolicyApiManager.getInstance().doUrlWhiteList(urlPolicy("0", "c.example")));
        assertEquals(Collections.singletonList("c.example"), store.getUrlWhiteListMain());
        assertEquals(0, urlFilterSetting());

        // Value "1" with no entries still returns true and leaves the store empty.
        assertTrue(DevicePolicyApiManager.getInstance().doUrlWhiteList(urlPolicy("1")));
        assertTrue(store.getUrlWhiteListMain().isEmpty());
    }

    @Test
    public void urlWhiteListNeedsTheVendorPath() {
        // Without the system flag the call returns false, the store stays empty and the setting
        // keeps its -1 default.
        assertFalse(DevicePolicyApiManager.getInstance().doUrlWhiteList(urlPolicy("1", "a.example")));

        assertTrue(UrlWhiteListDataBaseHelper.getInstance(app).getUrlWhiteListMain().isEmpty());
        assertEquals(-1, urlFilterSetting());
    }
}
