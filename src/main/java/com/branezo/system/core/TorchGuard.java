/*
 * Keeps the device torch off. A lazily created singleton bound to the application context
 * registers a torch callback that, whenever a camera reports its torch switched on, turns it off
 * again and logs the result. enable() registers the callback once and returns false when no camera
 * has a flash unit, disable() unregisters it, and isActive() reports whether a callback is held.
 */
package com.branezo.system.core;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;

/**
 * 手电筒守护
 *
 * 原理：
 * - 通过 CameraManager.TorchCallback 监听 torch 状态变化；检测到“被打开”时立即 setTorchMode(cameraId, false) 强制关闭。
 */
public final class TorchGuard {

    /**
     * Volatile lets the double-checked locking in get() publish a fully constructed instance to
     * other threads.
     */
    private static volatile TorchGuard sInstance;

    public static TorchGuard get() {
        if (sInstance == null) {
            synchronized (TorchGuard.class) {
                if (sInstance == null) {
                    sInstance = new TorchGuard(ToolKitApp.getApplication());
                }
            }
        }
        return sInstance;
    }

    private final CameraManager cameraManager;
    private CameraManager.TorchCallback callback;

    private TorchGuard(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Returns the first id, in getCameraIdList order, whose characteristics report a flash unit,
     * or null when none do.
     */
    public String flashCameraId() throws CameraAccessException {
        for (String id : cameraManager.getCameraIdList()) {
            CameraCharacteristics ch = cameraManager.getCameraCharacteristics(id);
            Boolean flash = ch.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (Boolean.TRUE.equals(flash)) return id;
        }
        return null;
    }

    public synchronized boolean isActive() {
        return callback != null;
    }

    public synchronized boolean enable() throws CameraAccessException {
        String camId = flashCameraId();
        if (camId == null) return false;
        // Repeated calls keep the existing callback, so it is registered at most once.
        if (callback != null) return true;
        callback = new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // Turning the torch off fires another callback with enabled false, which returns
                // here and so cannot loop.
                if (!enabled) return;
                try {
                    cameraManager.setTorchMode(cameraId, false);
                    LogUtils.w("TorchGuard：手电被打开，已强制关闭 camera=" + cameraId);
                } catch (Exception e) {
                    LogUtils.w("TorchGuard：关闭手电失败 camera=" + cameraId + " " + e.getMessage());
                }
            }
        };
        // Callbacks run on the main thread whatever thread called enable.
        cameraManager.registerTorchCallback(callback, new Handler(Looper.getMainLooper()));
        return true;
    }

    public synchronized void disable() {
        if (callback != null) {
            cameraManager.unregisterTorchCallback(callback);
            // Clearing the field lets a later enable register a fresh callback.
            callback = null;
        }
    }
}
