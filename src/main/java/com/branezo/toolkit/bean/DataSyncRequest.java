/*
 * Builds a snapshot of device state for a sync upload. Field initializers read build info,
 * battery, CPU and RAM readings and stored preference values. The constructor then fills
 * brightness, device name, network, Bluetooth, locale and lock state, handing the object to
 * ToolUtils.initDataSyncData partway through. createPostJson stamps a task id and turns the
 * snapshot into JSON through GsonUtils, writing each field under its @SerializedName key.
 * createRequestBody wraps that JSON in an OkHttp body. Values are read once, at construction, so
 * fresh readings need a new instance.
 */
package com.branezo.toolkit.bean;

import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.BluetoothUtil;
import com.branezo.toolkit.utils.DeviceUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.utils.ToolUtils;
import com.branezo.toolkit.utils.WifiUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DataSyncRequest implements Serializable {

    /**
     * Boxed, so it stays null until setTaskId runs; createPostJson always sets it before
     * serializing.
     */
    @SerializedName("taskId")
    private Long taskId;

    @SerializedName("androidVersion")
    private String androidVersion = Build.VERSION.RELEASE;
    @SerializedName("buildNumber")
    private String buildNumber = Build.DISPLAY;
    @SerializedName("kernelVersion")
    private String kernelVersion = DeviceUtils.getLinuxKernalInfo();
    @SerializedName("appVersion")
    private String appVersion = AppUtils.getAppVersionName();

    @SerializedName("batteryLevel")
    private String batteryLevel = DeviceUtils.getBatteryLevel();
    @SerializedName("chargeStatus")
    private String chargeStatus = DeviceUtils.getBatteryStatus();
    /**
     * 电池温度
     */
    @SerializedName("batteryTemperature")
    private String batteryTemperature = String.valueOf(SPUtils.instance().getInt("key_temperature", 26));
    /**
     * 电池健康
     */
    @SerializedName("batteryHealthStatus")
    private String batteryHealthStatus = SPUtils.instance().getString("key_battery_health");

    @SerializedName("cpuRate")
    private String cpuRate = DeviceUtils.getCpuUsage2();
    @SerializedName("ramUsed")
    private String ramUsed = DeviceUtils.getRamUsed();
    /**
     * romUsed, uptime, kioskAppUptime, mccmnc, imsi, telNo, simFlows, telephonys and fotaVersion
     * are assigned nowhere in this class except by setters, so they stay null unless
     * initDataSyncData or a caller fills them.
     */
    @SerializedName("romUsed")
    private String romUsed;

    @SerializedName("uptime")
    private String uptime;
    @SerializedName("kioskAppUptime")
    private String kioskAppUptime;

    /**
     * Both speeds start as the string "0", and only their setters change them.
     */
    @SerializedName("uploadSpeed")
    private String uploadSpeed = "0";
    @SerializedName("downloadSpeed")
    private String downloadSpeed = "0";
    /**
     * Copied from the value stored under sync_data_md5 when the object is built, so it reflects
     * whatever was last saved there.
     */
    @SerializedName("md5")
    private String md5 = SPUtils.instance().getString("sync_data_md5");
    /**
     * Percentage from 0 to 100, computed in the constructor from the system's 0–255 brightness
     * setting; 0 when the setting can't be read.
     */
    @SerializedName("brightness")
    private int brightness;
    @SerializedName("mccmnc")
    private List<String> mccmnc;
    @SerializedName("imsi")
    private List<String> imsi;
    @SerializedName("telNo")
    private List<String> telNo;

    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("fcmId")
    private String fcmId;
    @SerializedName("locale")
    private String locale;
    @SerializedName("androidLevel")
    private int androidLevel;
    @SerializedName("buildDate")
    private String buildDate;
    @SerializedName("mobileData")
    private String mobileData;
    @SerializedName("wifiStatus")
    private boolean wifiStatus;
    @SerializedName("ssid")
    private String ssid;
    @SerializedName("rssi")
    private int rssi;
    @SerializedName("frequency")
    private int frequency;
    @SerializedName("btStatus")
    private boolean btStatus;
    @SerializedName("btMac")
    private String btMac;
    @SerializedName("mac")
    private String mac;
    @SerializedName("connectedDevice")
    private String connectedDevice;
    @SerializedName("simFlows")
    private String simFlows;
    @SerializedName("ethernet")
    private boolean ethernet;
    @SerializedName("chipset")
    private String chipset;
    @SerializedName("securityPatch")
    private String securityPatch;
    @SerializedName("telephonys")
    private String telephonys;

    @SerializedName("locationService")
    private Boolean locationService;
    @SerializedName("fotaVersion")
    private String fotaVersion;

    @SerializedName("lockStatus")
    private Boolean lockStatus;

    /**
     * Runs after every field initializer, so the preference and device reads above have already
     * happened when initDataSyncData receives this object.
     */
    public DataSyncRequest() {
        try {
            // Settings.System.getString returns the setting's raw text; parseInt throws on null or
            // non-numeric text, and the catch turns that into 0.
            int localBrightness = Integer.parseInt(
                    Settings.System.getString(ToolKitApp.getApplication().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS));
            // Scales to a percentage with integer division: 128 gives 12800 / 255 = 50, and 255
            // gives 100.
            brightness = localBrightness * 100 / 255;
        } catch (Exception e) {
            brightness = 0;
            e.printStackTrace();
        }
        // Settings.Global.DEVICE_NAME exists only from API 25 (N_MR1); older releases fall back to
        // the Build.DEVICE code name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            deviceName = Settings.Global.getString(ToolKitApp.getApplication().getContentResolver(),Settings.Global.DEVICE_NAME);
        }else {
            deviceName = Build.DEVICE;
        }
        fcmId = SPUtils.instance().getString("key_fcm_token");

        // Called before the assignments below, so anything it sets on locale, androidLevel,
        // buildDate, mobileData, the Wi-Fi and Bluetooth fields, mac, ethernet, chipset,
        // securityPatch, locationService or lockStatus is overwritten; only fields not assigned
        // later keep its values.
        ToolUtils.initDataSyncData(this);
        locale = Locale.getDefault().getLanguage();
        androidLevel = Build.VERSION.SDK_INT;
        buildDate = DeviceUtils.getBuildDate();

        // An id of zero or less means no default data SIM and gives an empty string; an id of 2
        // gives "SIM2".
        long defaultDataId = DeviceUtils.getDefaultDataID();
        if (defaultDataId <= 0){
            mobileData = "";
        }else {
            mobileData = "SIM" + DeviceUtils.getDefaultDataID();
        }

        wifiStatus = NetworkUtils.getWifiEnabled();
        WifiInfo wifiInfo = WifiUtils.getWifiInfo();
        // With no WifiInfo, ssid stays null, and rssi and frequency keep their int default of 0.
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            rssi = wifiInfo.getRssi();
            frequency = wifiInfo.getFrequency();
        }
        btStatus = BluetoothUtil.getInstance().getBlueToothState();
        btMac = BluetoothUtil.getInstance().getBlueToothAddress();
        mac = DeviceUtils.getMAC();
        // Only NoSuchMethodException is caught here; when it is thrown, connectedDevice stays null
        // and construction carries on.
        try {
            connectedDevice = BluetoothUtil.getInstance().getConnectDevice();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        ethernet = NetworkUtils.isEthernet();
        chipset = Build.HARDWARE;
        securityPatch = Build.VERSION.SECURITY_PATCH;
        locationService = ToolUtils.isLocationEnable();
        // TextUtils.equals accepts null, so a missing stored value gives false; the result is true
        // only for the exact value kiosk_mode_lock.
        lockStatus = TextUtils.equals(SPUtils.instance().getString("current_kiosk_key"), "kiosk_mode_lock");
    }

    /**
     * Builds a new snapshot, so every call re-reads device state; the task id is the only field
     * the caller controls before conversion to JSON.
     */
    public static String createPostJson(long taskId) {
        DataSyncRequest dataSyncRequest = new DataSyncRequest();
        dataSyncRequest.setTaskId(taskId);
        return GsonUtils.toJson(dataSyncRequest);
    }

    /**
     * Always sends task id 0, and labels the body as JSON so OkHttp encodes the string as UTF-8.
     */
    public static RequestBody createRequestBody() {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(mediaType, createPostJson(0));
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getBatteryTemperature() {
        return batteryTemperature;
    }

    public void setBatteryTemperature(String batteryTemperature) {
        this.batteryTemperature = batteryTemperature;
    }


    public String getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(String chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public String getCpuRate() {
        return cpuRate;
    }

    public void setCpuRate(String cpuRate) {
        this.cpuRate = cpuRate;
    }

    public String getRamUsed() {
        return ramUsed;
    }

    public void setRamUsed(String ramUsed) {
        this.ramUsed = ramUsed;
    }

    public String getRomUsed() {
        return romUsed;
    }

    public void setRomUsed(String romUsed) {
        this.romUsed = romUsed;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public String getKioskAppUptime() {
        return kioskAppUptime;
    }

    public void setKioskAppUptime(String kioskAppUptime) {
        this.kioskAppUptime = kioskAppUptime;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public List<String> getMccmnc() {
        return mccmnc;
    }

    public void setMccmnc(List<String> mccmnc) {
        this.mccmnc = mccmnc;
    }

    public List<String> getImsi() {
        return imsi;
    }

    public void setImsi(List<String> imsi) {
        this.imsi = imsi;
    }

    /**
     * gettelNo/settelNo and getTelNo/setTelNo read and write the same telNo field.
     */
    public List<String> gettelNo() {
        return telNo;
    }

    public void settelNo(List<String> telNo) {
        this.telNo = telNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFcmId() {
        return fcmId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    public List<String> getTelNo() {
        return telNo;
    }

    public void setTelNo(List<String> telNo) {
        this.telNo = telNo;
    }

    public String getSimFlows() {
        return simFlows;
    }

    public void setSimFlows(String simFlows) {
        this.simFlows = simFlows;
    }

    public String getTelephonys() {
        return telephonys;
    }

    public void setTelephonys(String telephonys) {
        this.telephonys = telephonys;
    }

    public String getFotaVersion() {
        return fotaVersion;
    }

    public void setFotaVersion(String fotaVersion) {
        this.fotaVersion = fotaVersion;
    }
}
