/*
 * Turns the back camera torch on or off through CameraManager and writes a Settings flag that
 * switches the flashlight feature on or off. The singleton's constructor stores the application
 * context and camera service in static fields that both methods read.
 */
package com.branezo.system.core;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;

import com.branezo.toolkit.ToolKitApp;

/**
 * 闪光灯管理
 */
public class FlashlightManager {

    private static FlashlightManager mFlashlightManager;
    private static CameraManager cameraManager;
    private static Context mContext;

    public FlashlightManager() {
        mContext = ToolKitApp.getApplication();
        cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

    }

    public static FlashlightManager getInstance() {
        if (mFlashlightManager == null) {
            mFlashlightManager = new FlashlightManager();
        }
        return mFlashlightManager;
    }

    private String getCameraId() throws CameraAccessException {
        try {
            // Returns the first camera that reports a flash unit and faces backwards; null when
            // none matches or the camera list cannot be read.
            String[] ids = cameraManager.getCameraIdList();
            for (String id : ids) {
                CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = c.get(CameraCharacteristics.LENS_FACING);
                if (flashAvailable != null && flashAvailable && lensFacing != null
                        && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 打开/关闭后置摄像头的闪光灯
     */
    public void enableFlashlight(boolean value) throws CameraAccessException {
        // The lookup runs twice, once to return early when no back flash exists and once for the
        // id passed to setTorchMode; access errors are printed, not thrown.
        if (getCameraId() == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(getCameraId(), value);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    public void disableFlashlight(boolean disable) {
        // Writes 1 when disable is true and 0 otherwise, and only when isSystemTrans passes.
        if (!ToolKitApp.isSystemTrans()) {
            return;
        }
        if (disable) {
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_flashlight_enabled", 1);
        } else {
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_flashlight_enabled", 0);
        }
    }
}
