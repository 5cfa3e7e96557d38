/*
 * Collects device identity for an enrollment request. Field initializers read the stored enroll
 * type and code, app version, two IMEI values, serial, MAC, model, build properties, locale,
 * network type, SDK level and total RAM. The constructor then passes the object to
 * ToolUtils.initEnrollData and sets screen size, push token and MEID. createRequestBody builds a
 * new instance and serializes it with GsonUtils into a UTF-8 JSON body, so each request carries
 * readings taken at that moment.
 */
package com.branezo.toolkit.bean;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.DensityUtils;
import com.branezo.toolkit.utils.DeviceUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.utils.ToolUtils;

import java.io.Serializable;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class EnrollRequest implements Serializable {

    /**
     * A field initializer can't hold a try/catch, so the parse lives in a static helper called
     * from here.
     */
    @SerializedName("enrollType")
    private int enrollType = parseEnrollType();

    /**
     * Reads key_enroll_type with "0" as the default, so a missing value gives 0. Non-numeric text
     * such as "abc" is logged and also gives 0, while "2" gives 2.
     */
    private static int parseEnrollType() {
        final String raw = SPUtils.instance().getString("key_enroll_type", "0");
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            LogUtils.e("enrollType 非数字，按 0 处理：" + raw, true);
            return 0;
        }
    }

    @SerializedName("enrollCode")
    private String enrollCode = SPUtils.instance().getString("key_enroll_code");

    @SerializedName("appVersion")
    private String appVersion = AppUtils.getAppVersionName();

    /**
     * The first IMEI field asks DeviceUtils for index 0 and the second for index 1.
     */
    @SerializedName("imei1")
    private String imei1 = DeviceUtils.getImei(0);
    @SerializedName("imei2")
    private String imei2 = DeviceUtils.getImei(1);
    @SerializedName("sn")
    private String sn = DeviceUtils.getSerial();
    @SerializedName("mac")
    private String mac = DeviceUtils.getMAC();
    @SerializedName("model")
    private String model = DeviceUtils.getModel();
    @SerializedName("brand")
    private String brand = Build.BRAND;
    @SerializedName("chipset")
    private String chipset = Build.HARDWARE;
    @SerializedName("compileType")
    private String compileType = Build.TYPE;
    @SerializedName("cpu")
    private String cpu = Build.CPU_ABI;
    @SerializedName("locale")
    private String locale = Locale.getDefault().getLanguage();
    @SerializedName("networkType")
    private String networkType = DeviceUtils.getConnectedType();
    @SerializedName("sdkLevel")
    private int sdkLevel = Build.VERSION.SDK_INT;
    @SerializedName("androidVersion")
    private String androidVersion = Build.VERSION.RELEASE;
    @SerializedName("buildNumber")
    private String buildNumber = Build.DISPLAY;
    @SerializedName("kernelVersion")
    private String kernelVersion = DeviceUtils.getLinuxKernalInfo();

    @SerializedName("ramSize")
    private String ramSize = DeviceUtils.getTotalMemory();
    /**
     * screenSize is set in the constructor. romSize is assigned nowhere in this class except
     * setRomSize, so it stays null unless initEnrollData or a caller sets it.
     */
    @SerializedName("screenSize")
    private String screenSize;
    @SerializedName("romSize")
    private String romSize;
    @SerializedName("fcmId")
    private String fcmId;
    @SerializedName("meid")
    private String meid;

    /**
     * Field initializers have already run, so initEnrollData sees the filled identity fields;
     * screenSize, fcmId and meid are assigned after it and override anything it set for them.
     */
    public EnrollRequest() {
        ToolUtils.initEnrollData(this);
        screenSize = DensityUtils.getScreenSize();
        fcmId = SPUtils.instance().getString("key_fcm_token");
        meid = DeviceUtils.getMeid();
    }

    public String getRomSize() {
        return romSize;
    }

    public void setRomSize(String romSize) {
        this.romSize = romSize;
    }

    /**
     * Creates a new EnrollRequest on each call, so every device read and preference lookup is
     * repeated.
     */
    public static RequestBody createRequestBody() {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(mediaType, GsonUtils.toJson(new EnrollRequest()));
    }

    public int getEnrollType() {
        return enrollType;
    }

    public void setEnrollType(int enrollType) {
        this.enrollType = enrollType;
    }

    public String getEnrollCode() {
        return enrollCode;
    }

    public void setEnrollCode(String enrollCode) {
        this.enrollCode = enrollCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }


    public String getImei1() {
        return imei1;
    }

    public void setImei1(String imei1) {
        this.imei1 = imei1;
    }

    public String getImei2() {
        return imei2;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getChipset() {
        return chipset;
    }

    public void setChipset(String chipset) {
        this.chipset = chipset;
    }

    public String getCompileType() {
        return compileType;
    }

    public void setCompileType(String compileType) {
        this.compileType = compileType;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public int getSdkLevel() {
        return sdkLevel;
    }

    public void setSdkLevel(int sdkLevel) {
        this.sdkLevel = sdkLevel;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getFcmId() {
        return fcmId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    public String getMeid() {
        return meid;
    }

    public void setMeid(String meid) {
        this.meid = meid;
    }
}
