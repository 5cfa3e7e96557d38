/*
 * Static provisioning helpers. They hold the system property name and values that OfflineActivity
 * reads, and can name and enable a managed profile for the DeviceOwnerReceiver admin. They can
 * also log every extra of a provisioning intent, including the nested admin extras bundle, and
 * read the global device-provisioned flag.
 */
package com.branezo.mdm.provision;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.branezo.mdm.R;
import com.branezo.mdm.receiver.DeviceOwnerReceiver;
import com.branezo.toolkit.utils.LogUtils;

public class ProvisioningUtil {

    /**
     * Read with RO_SETDO_ZEROTOUCH as its default, so an unset property counts as "0".
     */
    public static final String RO_SETDO = "persist.sys.tabcontrol.setdo";
    public static final String RO_SETDO_NO = "1";
    public static final String RO_SETDO_ZEROTOUCH = "0";

    /**
     * 标识托管配置文件设置完成
     * 设置配置文件名称并通过 DevicePolicyManager.setProfileEnabled 启用配置文件
     */
    public static void enableProfile(Context context) {
        LogUtils.d("enableProfile", true);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminName = DeviceOwnerReceiver.getComponentName(context);
        // Both calls use the DeviceOwnerReceiver component as the admin, and the profile name
        // comes from the profile_name string resource.
        dpm.setProfileName(adminName, context.getString(R.string.profile_name));
        dpm.setProfileEnabled(adminName);
    }

    public static void parseIntent(Intent intent) {
        if (intent == null) {
            LogUtils.d("parseIntent error: intent is empty", true);
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            LogUtils.d("parseIntent error: Bundle is empty", true);
            return;
        }
        try {
            // A null intent or a null extras bundle returns early. Any exception stops the loop
            // and is logged, so keys after the failing one are not printed.
            for (String key : bundle.keySet()) {
                if (TextUtils.equals(key, DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)) {
                    //从bundle获取 PersistableBundle 类型的键值对
                    PersistableBundle admiBundle = bundle.getParcelable(key);
                    // Only the admin extras key is read as a PersistableBundle and logged one
                    // level deeper.
                    parseProviExtras(admiBundle);
                }

                LogUtils.d("key==>" + key + "; value:" + bundle.get(key));
            }

        } catch (Exception e) {
            LogUtils.e("parseIntent error:" + e.getMessage(), true);
            e.printStackTrace();
        }
    }

    public static void parseProviExtras(PersistableBundle bundle) {
        // A null bundle, such as a missing admin extras value, returns without logging anything.
        if (bundle == null) return;
        try {
            for (String key : bundle.keySet()) {
                LogUtils.d("parseProviExtras key==>" + key + "; value:" + bundle.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("parseProviExtras error:" + e.getMessage(), true);
        }

    }

    public static boolean isDeviceProvisioned(Context context) {
        // An unset DEVICE_PROVISIONED value reads as 0, so it counts as not provisioned, while any
        // nonzero value counts as provisioned.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

}
