/*
 * Tests TorchGuard and FlashlightManager over Robolectric's shadow CameraManager. setUp resets
 * both singletons and keeps the camera shadow. addCamera then registers a back camera with or
 * without a flash unit. A test asks FlashlightManager for the torch, idles the main looper so that
 * posted work runs, and reads camera "0"'s torch mode. The last test checks that the flashlight
 * setting is written only when the app carries the system flag.
 */
package com.branezo.system.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.recipe.ToolConfigBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TorchGuardTest {

    private Application app;
    private ShadowCameraManager cameras;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ToolKitApp.init(app, new ToolConfigBuilder().build());
        // Clearing both singletons keeps one test's guard state and camera lookups from leaking
        // into the next.
        ReflectionHelpers.setStaticField(TorchGuard.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FlashlightManager.class, "mFlashlightManager", null);
        cameras = shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
    }

    private void addCamera(String id, boolean flash) {
        // Only the two characteristics below are set; the tests rely on FLASH_INFO_AVAILABLE to
        // decide whether a torch exists.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        cameras.addCamera(id, characteristics);
    }

    @Test
    public void guardSwitchesTheTorchOffUntilDisabled() throws Exception {
        addCamera("0", true);

        // Here enable returns true because camera "0" has a flash; guardNeedsACameraWithFlash
        // shows false without one.
        assertTrue(TorchGuard.get().enable());
        FlashlightManager.getInstance().enableFlashlight(true);
        // Idling delivers the torch callback and the guard's reaction before the read, so the
        // torch is expected back off.
        shadowOf(app.getMainLooper()).idle();
        assertFalse(cameras.getTorchMode("0"));

        // After disable the same request must leave the torch on, showing the guard no longer
        // intervenes.
        TorchGuard.get().disable();
        assertFalse(TorchGuard.get().isActive());
        FlashlightManager.getInstance().enableFlashlight(true);
        shadowOf(app.getMainLooper()).idle();
        assertTrue(cameras.getTorchMode("0"));
    }

    @Test
    public void guardNeedsACameraWithFlash() throws Exception {
        addCamera("0", false);

        // With no flash-capable camera, enable fails and the guard stays inactive.
        assertFalse(TorchGuard.get().enable());
        assertFalse(TorchGuard.get().isActive());
    }

    @Test
    public void flashlightSettingIsWrittenOnlyOnTheVendorPath() {
        // Without the system flag the setting is never written and keeps the -1 default.
        FlashlightManager.getInstance().disableFlashlight(true);
        assertEquals(-1, Settings.System.getInt(app.getContentResolver(), "tabcontrol_mdm_flashlight_enabled", -1));

        // Once the app is flagged as a system app, the same call writes 1 to the setting.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        FlashlightManager.getInstance().disableFlashlight(true);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "tabcontrol_mdm_flashlight_enabled", -1));
    }
}
