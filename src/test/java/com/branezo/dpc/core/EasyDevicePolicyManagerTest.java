/*
 * Robolectric tests of device policy calls made through EasyDevicePolicyManager, its gateway and
 * DevicePolicyApiManager, run with and without device-owner rights. setUp initialises ToolKitApp
 * with a device-owner admin component and clears the cached singletons, so each test builds them
 * afresh against its own application and shadow DevicePolicyManager. A test must call becomeOwner
 * before a call that needs owner rights. Results are checked on the shadowed DevicePolicyManager
 * and UserManager, in shared preferences, and in the list the callbacks fill.
 */
package com.branezo.dpc.core;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.UserManager;

import com.branezo.dpc.PermissionUtils;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.system.core.DevicePolicyApiManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.recipe.ToolConfigBuilder;
import com.branezo.toolkit.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EasyDevicePolicyManagerTest {

    private Application app;
    private ComponentName admin;
    private DevicePolicyManager dpm;
    private UserManager userManager;
    /**
     * Filled by the success and failure callbacks of gateway calls; each test instance gets a new
     * list.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        admin = new ComponentName(app, "com.branezo.mdm.receiver.DeviceOwnerReceiver");
        ToolKitApp.init(app, new ToolConfigBuilder().adminComponent(admin).controlType("do").build());
        // Cleared so that instance() and getInstance() rebuild against this test's application
        // instead of reusing one a previous test created.
        ReflectionHelpers.setStaticField(EasyDevicePolicyManager.class, "mPolicyManager", null);
        ReflectionHelpers.setStaticField(DevicePolicyApiManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SPUtils.class, "instance", null);
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        userManager = (UserManager) app.getSystemService(Context.USER_SERVICE);
    }

    /**
     * Sets both active admin and device owner; DpcUtils.isDeviceOwner and DevicePolicyApiManager
     * then report ownership.
     */
    private void becomeOwner() {
        ShadowDevicePolicyManager shadow = shadowOf(dpm);
        shadow.setActiveAdmin(admin);
        shadow.setDeviceOwner(admin);
    }

    private DevicePolicyManagerGateway gateway() {
        return EasyDevicePolicyManager.instance().getDpcGateWay();
    }

    private TaskData chromeTask(int value, String extend) {
        TaskData task = new TaskData();
        task.setName("browserRestrictions");
        task.setValue(value);
        task.setExtend(extend);
        return task;
    }

    @Test
    public void ownerSetsAndClearsUserRestrictions() {
        becomeOwner();
        assertTrue(DpcUtils.isDeviceOwner(app));
        assertTrue(DevicePolicyApiManager.getInstance().isDeviceOwner());

        // The gateway reports through callbacks, and a success adds null to results.
        gateway().setUserRestriction(UserManager.DISALLOW_CONFIG_WIFI, true, results::add, results::add);
        // Takes no callbacks, so its effect is checked on UserManager and it adds nothing to
        // results.
        DevicePolicyApiManager.getInstance().setUserRestriction(UserManager.DISALLOW_CAMERA, true);
        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertTrue(gateway().getUserRestrictions().contains(UserManager.DISALLOW_CONFIG_WIFI));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_CAMERA));

        gateway().setUserRestriction(UserManager.DISALLOW_CONFIG_WIFI, false);
        DevicePolicyApiManager.getInstance().setUserRestriction(UserManager.DISALLOW_CAMERA, false);
        assertFalse(gateway().getUserRestrictions().contains(UserManager.DISALLOW_CONFIG_WIFI));
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_CAMERA));
    }

    @Test
    public void withoutOwnerRightsRestrictionsFail() {
        // becomeOwner is not called here, so the admin is not device owner.
        assertFalse(DpcUtils.isDeviceOwner(app));
        assertFalse(DevicePolicyApiManager.getInstance().isDeviceOwner());

        gateway().setUserRestriction(UserManager.DISALLOW_CONFIG_WIFI, true, results::add, results::add);
        DevicePolicyApiManager.getInstance().setUserRestriction(UserManager.DISALLOW_CAMERA, true);

        assertEquals(1, results.size());
        // The refusal reaches the failure callback as a SecurityException instead of being thrown.
        assertTrue(results.get(0) instanceof SecurityException);
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI));
        // The direct call fails without adding to results or throwing.
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_CAMERA));
    }

    @Test
    public void chromeAllowAndBlockListsAreSetAndCleared() {
        becomeOwner();
        // Two entries, the second with an empty url; only the non-empty one appears in the lists
        // below.
        String extend = "[{\"url\":\"https://a.example\"},{\"url\":\"\"}]";

        // Value 1 allows the listed urls, blocks every other one with "*", and turns on
        // ForceGoogleSafeSearch.
        EasyDevicePolicyManager.instance().browserRestrications(chromeTask(1, extend));
        Bundle chrome = dpm.getApplicationRestrictions(admin, EasyDevicePolicyManager.CHROME_PACKAGE);
        assertEquals("[\"https://a.example\"]", chrome.getString("URLAllowlist"));
        assertEquals("[\"*\"]", chrome.getString("URLBlocklist"));
        assertTrue(chrome.getBoolean("ForceGoogleSafeSearch"));

        // Value 2 swaps the two lists: the urls are blocked and "*" is allowed.
        EasyDevicePolicyManager.instance().browserRestrications(chromeTask(2, extend));
        chrome = dpm.getApplicationRestrictions(admin, EasyDevicePolicyManager.CHROME_PACKAGE);
        assertEquals("[\"https://a.example\"]", chrome.getString("URLBlocklist"));
        assertEquals("[\"*\"]", chrome.getString("URLAllowlist"));

        // Value 0 removes both list keys from the restrictions kept for CHROME_PACKAGE.
        EasyDevicePolicyManager.instance().browserRestrications(chromeTask(0, extend));
        chrome = dpm.getApplicationRestrictions(admin, EasyDevicePolicyManager.CHROME_PACKAGE);
        assertFalse(chrome.containsKey("URLAllowlist"));
        assertFalse(chrome.containsKey("URLBlocklist"));
    }

    @Test
    public void resetPasswordTokenIsCreatedOnceAndSetOnlyForTheOwner() {
        // The admin is not yet owner, so no token is stored.
        EasyDevicePolicyManager.instance().initLockScreenPassword();
        assertEquals("", SPUtils.instance().getString("password_token_key"));

        // set while the device is secured, the token waits for the user's credential; once the
        // device is no longer secured, the next start sets the stored token again and it is active
        android.app.KeyguardManager keyguard = (android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsDeviceSecure(true);
        becomeOwner();
        EasyDevicePolicyManager.instance().initLockScreenPassword();
        assertFalse(dpm.isResetPasswordTokenActive(admin));
        shadowOf(keyguard).setIsDeviceSecure(false);
        EasyDevicePolicyManager.instance().initLockScreenPassword();
        assertTrue(dpm.isResetPasswordTokenActive(admin));
        String stored = SPUtils.instance().getString("password_token_key");
        // 44 Base64 characters encode 32 bytes: 32 bytes make 11 groups of three, the last one
        // padded, at 4 characters each.
        assertEquals(44, stored.length());
        // Forces the shadow to report the token active; getPasswordToken must then return the
        // stored string decoded.
        shadowOf(dpm).activateResetToken(admin);
        assertTrue(dpm.isResetPasswordTokenActive(admin));
        assertArrayEquals(java.util.Base64.getDecoder().decode(stored), EasyDevicePolicyManager.instance().getPasswordToken());
        // Reading the token leaves the stored value unchanged.
        assertEquals(stored, SPUtils.instance().getString("password_token_key"));
    }

    @Test
    public void ownerGrantsTheAppsRuntimePermissions() {
        // The app requests one dangerous permission and one normal one; only CAMERA is registered
        // as dangerous.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.INTERNET};
        PermissionInfo camera = new PermissionInfo();
        camera.name = Manifest.permission.CAMERA;
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app.getPackageManager()).addPermissionInfo(camera);
        becomeOwner();

        PermissionUtils.grantAllPermissions(app.getPackageName());

        // Only the dangerous permission gets an explicit grant; INTERNET stays in the default
        // state.
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                dpm.getPermissionGrantState(admin, app.getPackageName(), Manifest.permission.CAMERA));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT,
                dpm.getPermissionGrantState(admin, app.getPackageName(), Manifest.permission.INTERNET));
    }
}
