/*
 * Holds the server's reply to enrollment as Gson maps it from JSON: a result code, device id,
 * project code, push topic, report settings, enroll time, and a device token with MQTT connection
 * details. success() compares the result code with ResponseCode.SUCCESS, so callers don't handle
 * the raw number. The token and MQTT fields have getters only, so in this class they are filled
 * solely by deserialization.
 */
package com.branezo.toolkit.bean;

import com.google.gson.annotations.SerializedName;
import com.branezo.toolkit.http.ResponseCode;

import java.io.Serializable;

public class EnrollResponse implements Serializable {

    @SerializedName("deviceToken")
    private String deviceToken;
    @SerializedName("mqttUrl")
    private String mqttUrl;
    @SerializedName("mqttUsername")
    private String mqttUsername;
    @SerializedName("mqttPassword")
    private String mqttPassword;

    public String getDeviceToken() {
        return deviceToken;
    }
    public String getMqttUrl() {
        return mqttUrl;
    }
    public String getMqttUsername() {
        return mqttUsername;
    }
    public String getMqttPassword() {
        return mqttPassword;
    }

    /**
     * Stays 0 when the reply has no result key, because Gson leaves a missing primitive field at
     * its default.
     */
    @SerializedName("result")
    private int result;
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("projectCode")
    private String projectCode;

    @SerializedName("pushTopic")
    private String pushTopic;
    @SerializedName("appListReport")
    private String appListReport;
    @SerializedName("changeAppReport")
    private String changeAppReport;
    @SerializedName("enrollTime")
    private String enrollTime;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPushTopic() {
        return pushTopic;
    }

    public void setPushTopic(String pushTopic) {
        this.pushTopic = pushTopic;
    }

    public String getAppListReport() {
        return appListReport;
    }

    public void setAppListReport(String appListReport) {
        this.appListReport = appListReport;
    }

    public String getChangeAppReport() {
        return changeAppReport;
    }

    public void setChangeAppReport(String changeAppReport) {
        this.changeAppReport = changeAppReport;
    }

    public String getEnrollTime() {
        return enrollTime;
    }

    public void setEnrollTime(String enrollTime) {
        this.enrollTime = enrollTime;
    }

    /**
     * True only when result equals ResponseCode.SUCCESS; every other code counts as failure.
     */
    public boolean success() {
        return result == ResponseCode.SUCCESS;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    /**
     * Leaves out deviceToken and the three MQTT fields, so logging this object doesn't print them;
     * adding them here would.
     */
    @Override
    public String toString() {
        return "EnrollResponse{" +
                "result=" + result +
                ", deviceId='" + deviceId + '\'' +
                ", projectCode='" + projectCode + '\'' +
                ", pushTopic='" + pushTopic + '\'' +
                ", appListReport='" + appListReport + '\'' +
                ", changeAppReport='" + changeAppReport + '\'' +
                ", enrollTime='" + enrollTime + '\'' +
                '}';
    }
}
