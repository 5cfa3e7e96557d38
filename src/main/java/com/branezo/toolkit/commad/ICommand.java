/*
 * Defines the string keys exchanged when sending and receiving device-management messages. The
 * nested Policy interface groups keys for configuration policies, while the constants declared
 * directly on ICommand name actions to perform. Every member is implicitly public static final, so
 * each is a compile-time constant usable in switch cases. Only the string values travel in
 * messages, and several values differ noticeably from their Java names.
 */
package com.branezo.toolkit.commad;

/**
 * 收发信息的具体行为定义
 * */
public interface ICommand {
    /**
     * 策略
     * */
    interface Policy{
        //单应用
        String APPKIOSK = "appKiosk";
        String ABOUT = "about";
        String ALERTS = "alerts";
        //应用网络限制
        String NETWORKRESTRICTION = "networkRestriction";
        String INTERNETRESTRICTION = "internetRestriction";
        String CHECKCYCLE = "checkCycle";
        String ALERTCYCLE = "alertCycle";
        String MOBILEDATA = "mobileData";
        /**
         * The value is "passCode", so code matching incoming keys must compare against this
         * constant's value rather than go by its name.
         */
        String ACTION_PASSCODE_LENGTH = "passCode";
        /**
         * Carried as "lockScreen"; the value, not the constant name, is what appears in messages.
         */
        String KEYGUARD_DISABLED_CONTROL = "lockScreen";
        String LBS = "lbs";
        String SHOWQUITKEY = "showQuitKey";
        //禁止下拉菜单锁定
        String DISABLEDROPDOWNSTATUSBAR = "disableDropDownStatusBar";
        //禁止使用飞行模式锁定
        String DISABLEFLIGHTMODE = "disableFlightMode";
        String REBOOTTIME = "rebootTime";
        String APPRESTRICTION = "appRestriction";
        String ONLYCHARGEUSB = "onlyChargeUSB";
        //禁止使用HOTSPOT锁定
        String DISABLEHOTSPOT = "disableHotspot";
        String WLAN = "wlan";
        String OFFLINE_PROTECTION = "offlineProtection";
        String APPPOLICY = "appPolicy";
        String WEBAPPS = "webApps";
        String FRP_ACCOUNTS = "frpAdminEmails";
        String DEVICETIMEFENCE = "timefence";
        String APPTIMEFENCE = "apptimefence";
        /**
         * Same value "appListReport" as ICommand.ACTION_APPLISTREPORT, so a lookup keyed only on
         * the string cannot tell the policy from the action; the surrounding context has to
         * distinguish them.
         */
        String APPLISTREPORT = "appListReport";
        String CHANGEAPPREPORT = "changeAppReport";
        String HIDE_SYSTEM_APPS = "hideSystemApps";
        String WALLPAPER = "wallpaper";
        /**
         * The boot animation is carried under "powerAnimation", which pairs it with the
         * "powerLain" key below.
         */
        String BOOT_ANIMATION = "powerAnimation";
        String SHUTDOWN_ANIMATION = "shutdownAnimation";
        String POWERLAIN = "powerLain";
        String SHUTDOWNLAIN = "shutdownLain";
        //禁止拍照
        String DISABLECAMERA = "disableCamera";
        String DISABLEMESSAGE = "disableMessage";
        //禁止恢复出厂设置
        String DISABLEFACTORYRESET = "disableFactoryReset";
        //禁止USB数据传输
        String DISABLE_USB_DATA = "disableUsbData";
        //禁止外置存储
        String DISABLEEXTERNALSTORAGE = "disableExternalStorage";
        String SYNCHRONIZEDATEANDTIME = "synchronizeDateAndTime";
        String SYNCHRONIZETIMEZONE = "synchronizeTimeZone";
        //禁止录音
        String DISABLEMICROPHONE = "disableMicrophone";
        String DISABLEBTTRANSFERFILE = "disableBtTransferFile";
        String DISABLEBTTRANSFER = "disableBtTransfer";
        //禁止来电
        String DISABLECALL = "disableCall";
        //禁止Location Service
        String DISABLEGPS = "disableGPS";
        //禁止移动数据
        String DISABLEMOBILEDATA = "disableMobileData";
        /**
         * Carried as "allowRoamingData"; readers and writers must match that exact string.
         */
        String DISALLOW_DATA_ROAMING = "allowRoamingData";
        String KIOSK_HARDENING = "kioskHardening";
        //禁止截屏
        String DISABLESCREENSHOTS = "disableScreenshots";
        String HARDWARE_SCHEDULE = "hardwareSchedule";
        String WIFICONFIGURATION = "wifiConfiguration";
        //禁止手动创建账户
        String DISALLOW_MODIFY_ACCOUNTS = "modifyOrCreateAccounts";
        //禁用未知来源程序安装
        String DISABLEUNKNOWNSOURCES = "disableUnknownSources";
        //禁用USB调试
        String DISABLEUSBDEBUGGINGMODE = "disableUSBDebuggingMode";
        //设置音量
        String DISABLEVOLUMESETTING = "disableVolumeSetting";
        //设置亮度
        String DISABLESCREENBRIGHTNESSSETTING = "disableScreenBrightnessSetting";
        //禁用Wifi
        String DISABLEWIFI = "disableWifi";
        //禁止分享位置
        String DISALLOW_SHARE_LOCATION = "disallowShareLocation";
        String DISABLEFLASH = "disableFlash";
        /**
         * Distinct from WIFICONFIGURATION: this key is "disableWiFiConfiguration", with a capital
         * F in WiFi, so case-sensitive matching needs that exact casing.
         */
        String DISALLOW_CONFIG_WIFI = "disableWiFiConfiguration";
        String DISABLE_BLUETOOTH_CONFIG = "disableBluetoothConfig";
        String DISABLE_CREATE_WINDOWS = "disableCreateWindows";
        String DISABLENFCMODE = "disableNFCMode";
        String DISABLENOTIFYBAR = "disableNotifyBar";
        String DISALLOW_CONFIG_VPN = "disableConfigVpn";
        String DISALLOWINSTALLAPPS = "disallowInstallApps";
        String DISALLOWUNINSTALLAPPS = "disallowUninstallApps";
        String LOCKCONFIG = "lockConfig";
        //禁止安全模式
        String DISALLOWSAFEBOOT = "disableSafeMode";
        String POWERONTIME = "powerOnTime";
        String POWEROFFTIME = "powerOffTime";
        String FILEUPLOAD = "fileUpload";
        String FILEDOWNLOAD = "fileDownload";
        String FLOW = "flow";
    }
    /**
     * 执行动作
     * */
    String ACTION_REBOOT = "reboot";
    String ACTION_DATASYNC = "dataSync";
    String ACTION_LAUNCH_APP = "launchApp";
    String ACTION_LOCATION = "location";
    String ACTION_SET_SOUND = "setSound";
    String ACTION_SET_PASSCODE ="setPasscode";
    String ACTION_CLEAR_PASSCODE = "clearPasscode";
    String ACTION_INSTALLAPP = "installApp";
    String ACTION_UNINSTALLAPP = "uninstallApp";
    String ACTION_SYNOTO = "synoTo";
    String ACTION_LOCATION_ON = "locationOn";
    /**
     * Turning location off uses "locationShut", which does not mirror the "locationOn" value
     * above.
     */
    String ACTION_LOCATION_OFF = "locationShut";
    String ACTION_UPDATE_DEVICE_NAME = "updateDeviceName";
    String ACTION_PIN_APP = "pinApp";
    String ACTION_UNPIN_APP = "unpinApp";
    String ACTION_LOCK = "lock";
    String ACTION_UNLOCK = "unlock";
    String ACTION_FACTORYRESET = "factoryReset";
    String ACTION_RESETPASSWORD = "resetPassword";
    String ACTION_SENDMSG = "sendMsg";
    String ACTION_POWER_OFF = "powerOff";
    String ACTION_LOGCAPTURE = "logCapture";
    String ACTION_CLEARPOLICY = "clearPolicy";
    String ACTION_SOURCE_FILE = "sourceFile";
    String ACTION_UNBUNDLE = "unbundle";
    String ACTION_SCREENBRIGHTNESS = "screenBrightness";
    String ACTION_APPUSETIMELIST = "appUseTimeList";
    String ACTION_APPLISTREPORT = "appListReport";
    /**
     * POSITIONING and INSTALL_AND_UPDATE_APP lack the ACTION_ prefix but belong to the same action
     * group.
     */
    String POSITIONING = "trackingDeviceLocation";
    String INSTALL_AND_UPDATE_APP = "installAndUpdateApp";
    /**
     * The value "TCPing" is mixed case, and String.equals is case-sensitive, so a lowercase key
     * would not match it.
     */
    String ACTION_TCPING = "TCPing";
    String ACTION_CLEARAPPCACHE = "clearAppCache";
    String ACTION_SCREENSHOT = "screenShot";
    String ACTION_OEM_CONFIG="oemConfig";
    String ACTION_UNINSTALL_OEM_CONFIG="uninstallOemConfig";

    /**
     * REMOVE_FILES ("removeFiles") and FILE_DELETE ("fileDelete") are separate keys, and one
     * string does not match the other.
     */
    String REMOVE_FILES = "removeFiles";
    String ACTION_AUTO_UPDATE = "autoUpdate";
    String ACTION_OTA_CHECK = "checkNow";
    String FILE_DELETE = "fileDelete";


}
