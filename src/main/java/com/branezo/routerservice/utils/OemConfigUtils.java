package com.branezo.routerservice.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.OemRestrictionsData;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.download.EasyDownloadManager;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * OEM config: the managed configuration (application restrictions) the server sets for an app. It
 * is kept under "OEM_CONFIG_DATA" + package so that it is set again when the app is installed or
 * updated.
 */
public class OemConfigUtils {
    private static final String TAG = "OemConfigUtils";
    public static final String SP_OEM_CONFIG_DATA = "OEM_CONFIG_DATA";

    /** The "oemConfig" task: keep the config, set it now, or install the app first. */
    public static void saveOemConfig(TaskData taskData, long taskId) {
        // With no package the task fails here instead of storing config under the bare prefix.
        OemRestrictionsData data = OemRestrictionsData.parseJson(taskData.getExtend());
        if (data == null || TextUtils.isEmpty(data.getPkgName())) {
            throw new IllegalArgumentException("oemConfig without package");
        }
        // The config is kept before it is applied, so a later install or update can set it again
        // even if this attempt fails.
        SPUtils.instance().put(SP_OEM_CONFIG_DATA + data.getPkgName(), data.getConfigJson());
        if (AppUtils.isAppInstalled(data.getPkgName())) {
            doOemConfigPkg(data.getConfigJson(), data.getPkgName(), 0, TaskData.VALUE_OPEN);
        } else {
            // PackageInstallReceiver sets the kept config once the app is installed.
            EasyDownloadManager.instance().startInstallOEMConfigTask(taskData, taskId);
        }
    }

    /** The "uninstallOemConfig" task: forget the config and clear it from the app. */
    public static void removeOemConfig(TaskData taskData) {
        OemRestrictionsData data = OemRestrictionsData.parseJson(taskData.getExtend());
        if (data == null || TextUtils.isEmpty(data.getPkgName())) {
            throw new IllegalArgumentException("uninstallOemConfig without package");
        }
        // It is removed from storage first, so a later install does not bring the config back.
        SPUtils.instance().remove(SP_OEM_CONFIG_DATA + data.getPkgName());
        doOemConfigPkg(null, data.getPkgName(), 0, TaskData.VALUE_CLOSE);
    }

    /**
     * Sets the JSON object's keys as the package's application restrictions (value 1) or clears
     * them (value 0), after delaySeconds.
     */
    public static void doOemConfigPkg(final String configJson, final String pkg, int delaySeconds, final int value) {
        // Clearing needs only the package. Setting with no JSON does nothing and leaves the app's
        // current restrictions.
        if (TextUtils.isEmpty(pkg) || (value == TaskData.VALUE_OPEN && TextUtils.isEmpty(configJson))) {
            return;
        }
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing passes an empty Bundle, which removes all of the package's
                    // restrictions, not only the keys once set.
                    Bundle bundle = value == TaskData.VALUE_OPEN ? toBundle(new JSONObject(configJson)) : new Bundle();
                    DevicePolicyManager dpm = (DevicePolicyManager) ToolKitApp.getApplication()
                            .getSystemService(Context.DEVICE_POLICY_SERVICE);
                    dpm.setApplicationRestrictions(ToolKitApp.getAdminComponent(), pkg, bundle);
                    LogUtils.d(TAG, "oem config set for " + pkg + ": " + bundle);
                } catch (JSONException | SecurityException e) {
                    LogUtils.e(TAG, "oem config for " + pkg + " failed: " + e.getMessage());
                }
            }
        };
        // A delay of zero or less runs the work on the calling thread.
        if (delaySeconds > 0) {
            ThreadManager.executeWithDelay(apply, delaySeconds);
        } else {
            apply.run();
        }
    }

    private static Bundle toBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object item = json.get(key);
            // Values keep the type org.json parsed. Integers that fit become int and larger ones
            // long. Doubles, arrays and null fall through to text, e.g. 1.5 becomes "1.5" and
            // [1,2] becomes "[1,2]".
            if (item instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) item);
            } else if (item instanceof Integer) {
                bundle.putInt(key, (Integer) item);
            } else if (item instanceof Long) {
                bundle.putLong(key, (Long) item);
            } else if (item instanceof JSONObject) {
                // Nested objects become nested Bundles, converted the same way.
                bundle.putBundle(key, toBundle((JSONObject) item));
            } else {
                bundle.putString(key, String.valueOf(item));
            }
        }
        return bundle;
    }
}
