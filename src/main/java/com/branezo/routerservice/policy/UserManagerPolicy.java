/*
 * Maps a policy task to Android user restrictions and applies them through the DPC gateway, with
 * the task's enable flag choosing whether each restriction is set or cleared. The task name is
 * first looked up in EXTRA_RESTRICTIONS; a hit applies that one restriction and returns. Other
 * names go through the switch, which either picks a restriction for the shared call at the end or
 * does extra device work first. The wifi case finishes on its own and returns. The onSuccess and
 * onFail callbacks are handed to every gateway call the chosen path makes.
 */
package com.branezo.routerservice.policy;

import android.app.admin.DevicePolicyManager;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.routerservice.R;
import com.branezo.routerservice.utils.KnoxUtils;
import com.branezo.system.core.DevicePolicyApiManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class UserManagerPolicy extends Order {
    /**
     * Names whose only action is a single setUserRestriction call; they are resolved before the
     * switch, so a name listed here never reaches it.
     */
    public static final Map<String, String> EXTRA_RESTRICTIONS = new HashMap<String, String>() {{
        put("disableSafeMode", UserManager.DISALLOW_SAFE_BOOT);
        put("disallowInstallApps", UserManager.DISALLOW_INSTALL_APPS);
        put("disallowUninstallApps", UserManager.DISALLOW_UNINSTALL_APPS);
        put("disableConfigVpn", UserManager.DISALLOW_CONFIG_VPN);
        put("disableWiFiConfiguration", UserManager.DISALLOW_CONFIG_WIFI);
        put("modifyOrCreateAccounts", UserManager.DISALLOW_MODIFY_ACCOUNTS);
        put("allowRoamingData", UserManager.DISALLOW_DATA_ROAMING);
        put("disallowShareLocation", UserManager.DISALLOW_SHARE_LOCATION);
        put("disableCreateWindows", UserManager.DISALLOW_CREATE_WINDOWS);
        put("disableBluetoothConfig", UserManager.DISALLOW_CONFIG_BLUETOOTH);
    }};

    public UserManagerPolicy(TaskData taskData, long id) {
        super(taskData, id);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onFail) {
        String name = taskData.getName();
        // Example: name "disallowInstallApps" with enable true gives
        // setUserRestriction(DISALLOW_INSTALL_APPS, true, ...), then the method returns.
        String restriction = EXTRA_RESTRICTIONS.get(name);
        if (restriction != null) {
            EasyDevicePolicyManager.instance().getDpcGateWay().setUserRestriction(restriction, taskData.enable(), onSuccess, onFail);
            return;
        }
        // restriction is null on entry; a case that sets it and breaks falls through to the shared
        // call below.
        switch (name) {
            case "disableHotspot":
                restriction = UserManager.DISALLOW_CONFIG_TETHERING;
                break;
            case "disableWifi":
                Set<String> userRestrictions = EasyDevicePolicyManager.instance().getDpcGateWay().getUserRestrictions();
                // Enabling the wifi block is refused when the SIM count is zero or less, or when
                // mobile-network config is already restricted. Example: enable true with no SIM
                // shows a toast, calls onFail and changes nothing. Disabling always takes the else
                // branch.
                if (taskData.enable()
                        && (NetworkUtils.getSimCount() <= 0 || userRestrictions.contains(UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS))) {
                    LogUtils.e("没有imei,不能执行禁用WIFI策略 , restrictions is contains :" + userRestrictions.contains(UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS) + ", SimCount: " + NetworkUtils.getSimCount());
                    // The toast is posted through ThreadManager's handler instead of being shown
                    // on the calling thread.
                    ThreadManager.getThreadHandler().post(() -> Toast.makeText(ToolKitApp.getApplication(), R.string.diable_wifi_policy_error, Toast.LENGTH_SHORT).show());
                    onFail.accept(new IllegalArgumentException("imei is empty,can not disable WIFI"));
                } else {
                    if (taskData.enable()) {
                        // When enabling the block, wifi is switched off first, because
                        // doEnableWifi receives !enable, which is false.
                        ConnectWifiManager.getInstance().doEnableWifi(!taskData.enable());
                    }
                    // The block is applied in three layers: the user restriction, the
                    // DevicePolicyApiManager switch and, on system builds, a system setting.
                    EasyDevicePolicyManager.instance().getDpcGateWay().setUserRestriction(UserManager.DISALLOW_CONFIG_WIFI, taskData.enable(), onSuccess, onFail);
                    DevicePolicyApiManager.getInstance().disableWifi(taskData.enable());
                    if (ToolKitApp.isSystemTrans()) {
                        // Stores the task's raw value, not the boolean from enable(), under this
                        // settings key.
                        Settings.System.putInt(ToolKitApp.getApplication().getContentResolver(), "tabcontrol_mdm_wifi_enabled", taskData.getValue());
                    }
                }
                // Returns instead of breaking because restriction is still null here; breaking
                // would reach the "unrecognized command" log.
                return;
            case "disableMobileData":
                Set<String> userRestrictions1 = EasyDevicePolicyManager.instance().getDpcGateWay().getUserRestrictions();
                // When mobile data is being blocked and wifi config is already restricted, both
                // the wifi restriction and the wifi disable are lifted first. The same callbacks
                // are passed to that call and to the final one, so they can be invoked once for
                // each.
                if (taskData.enable()) {
                    if (userRestrictions1.contains(UserManager.DISALLOW_CONFIG_WIFI)) {
                        EasyDevicePolicyManager.instance().getDpcGateWay().setUserRestriction(UserManager.DISALLOW_CONFIG_WIFI, !taskData.enable(), onSuccess, onFail);
                        DevicePolicyApiManager.getInstance().disableWifi(!taskData.enable());
                    }
                }
                restriction = UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS;
                break;
            case "disableBtTransfer":
                restriction = UserManager.DISALLOW_BLUETOOTH;
                break;
            case "disableCall":
                restriction = UserManager.DISALLOW_OUTGOING_CALLS;
                break;
            case "disableMessage":
                restriction = UserManager.DISALLOW_SMS;
                break;
            case "disableBtTransferFile":
                restriction = UserManager.DISALLOW_BLUETOOTH_SHARING;
                break;
            case "disableNFCMode":
                // NFC blocking also sets the nearby app streaming policy. This happens before
                // DISALLOW_OUTGOING_BEAM is applied below, and both calls get the callbacks.
                if (taskData.enable()) {
                    EasyDevicePolicyManager.instance().getDpcGateWay().setNearbyAppStreamingPolicy(DevicePolicyManager.NEARBY_STREAMING_DISABLED, onSuccess, onFail);
                } else {
                    EasyDevicePolicyManager.instance().getDpcGateWay().setNearbyAppStreamingPolicy(DevicePolicyManager.NEARBY_STREAMING_ENABLED, onSuccess, onFail);
                }
                restriction = UserManager.DISALLOW_OUTGOING_BEAM;
                break;
            case "disableMicrophone":
                restriction = UserManager.DISALLOW_UNMUTE_MICROPHONE;
                break;
            case "disableFlightMode":
                restriction = UserManager.DISALLOW_AIRPLANE_MODE;
                break;
            case "disableVolumeSetting":
                restriction = UserManager.DISALLOW_ADJUST_VOLUME;
                break;
            case "disableScreenBrightnessSetting":
                restriction = UserManager.DISALLOW_CONFIG_BRIGHTNESS;
                break;
            case "synchronizeDateAndTime":
                // From API level R onward, auto time and auto time zone are set separately.
                // Earlier levels use setAutoTimeRequired. Both paths then add
                // DISALLOW_CONFIG_DATE_TIME.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    EasyDevicePolicyManager.instance().getDpcGateWay().setAutoTimeEnabled(taskData.enable(), onSuccess, onFail);
                    EasyDevicePolicyManager.instance().getDpcGateWay().setAutoTimeZoneEnabled(taskData.enable(), onSuccess, onFail);
                } else {
                    EasyDevicePolicyManager.instance().getDpcGateWay().setAutoTimeRequired(taskData.enable(), onSuccess, onFail);
                }
                restriction = UserManager.DISALLOW_CONFIG_DATE_TIME;
                break;
            case "onlyChargeUSB":
                restriction = UserManager.DISALLOW_USB_FILE_TRANSFER;
                break;
            case "disableExternalStorage":
                if (ToolKitApp.isSystemTrans()) {
                    // The mount flag is the inverse of enable, so enabling the policy passes
                    // false.
                    DevicePolicyApiManager.getInstance().mountSD(!taskData.enable());
                }
                restriction = UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA;
                break;
            case "disableUnknownSources":
                restriction = UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES;
                break;
            case "disableUSBDebuggingMode":
                restriction = UserManager.DISALLOW_DEBUGGING_FEATURES;
                break;
            case "disableFactoryReset":
                // Factory reset is blocked both through the helper and through the
                // DISALLOW_FACTORY_RESET restriction below.
                KnoxUtils.disableFactoryReset(taskData.enable());
                restriction = UserManager.DISALLOW_FACTORY_RESET;
                break;
            default:
                break;
        }
        // An unknown name leaves restriction null and is only logged, so neither onSuccess nor
        // onFail is called.
        if (TextUtils.isEmpty(restriction)) {
            LogUtils.e("unrecognized command==>" + taskData.getName());
        } else {
            EasyDevicePolicyManager.instance().getDpcGateWay().setUserRestriction(restriction, taskData.enable(), onSuccess, onFail);
        }
    }
}
