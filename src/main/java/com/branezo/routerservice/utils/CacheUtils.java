/*
 * Reads and writes the enrollment values in the shared preferences through SPUtils. Each constant
 * below is used directly as its preference key, and every getter reads through getCacheData.
 */
package com.branezo.routerservice.utils;

import com.branezo.toolkit.utils.SPUtils;

/**
 * Enrollment credentials the server hands out, kept in the shared preferences under the same keys
 * that getCacheData answers to. The enroll code holds the project code and marks the device as
 * enrolled.
 */
public class CacheUtils {
    /**
     * These strings are the stored keys themselves. Changing one leaves any value already saved
     * under the old key unread.
     */
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String ENROLL_CODE = "enroll_code";
    public static final String PUSH_TOPIC = "push_topic";
    public static final String REGISTER_TIME = "register_time";
    public static final String MQTT_URL = "mqtt_url";
    public static final String MQTT_USER = "mqtt_user";
    public static final String MQTT_PASS = "mqtt_pass";

    /**
     * Any key can be read here, not only the constants. The empty string passed as the fallback is
     * what callers get for a key never written.
     */
    public static String getCacheData(String key) {
        return SPUtils.instance().getString(key, "");
    }

    public static String getDeviceId() {
        return getCacheData(DEVICE_ID);
    }

    public static void setDeviceID(String deviceId) {
        SPUtils.instance().put(DEVICE_ID, deviceId);
    }

    public static String getDeviceToken() {
        return getCacheData(DEVICE_TOKEN);
    }

    public static void setDeviceToken(String deviceToken) {
        SPUtils.instance().put(DEVICE_TOKEN, deviceToken);
    }

    public static String getEnrollCode() {
        return getCacheData(ENROLL_CODE);
    }

    public static void setEnrollCode(String enrollCode) {
        SPUtils.instance().put(ENROLL_CODE, enrollCode);
    }

    public static String getPushTopic() {
        return getCacheData(PUSH_TOPIC);
    }

    public static void setPushTopic(String pushTopic) {
        SPUtils.instance().put(PUSH_TOPIC, pushTopic);
    }

    /** Epoch milliseconds as text, as the server sends enrollTime. */
    public static String getRegisterTime() {
        return getCacheData(REGISTER_TIME);
    }

    public static void setRegisterTime(String registerTime) {
        SPUtils.instance().put(REGISTER_TIME, registerTime);
    }

    public static String getMqttUrl() {
        return getCacheData(MQTT_URL);
    }

    public static String getMqttUser() {
        return getCacheData(MQTT_USER);
    }

    public static String getMqttPass() {
        return getCacheData(MQTT_PASS);
    }

    /**
     * The three MQTT values are written by separate puts, in the order URL, user, password. There
     * is no setter for one of them alone, so callers must pass all three together.
     */
    public static void setMqttCredentials(String url, String user, String pass) {
        SPUtils.instance().put(MQTT_URL, url);
        SPUtils.instance().put(MQTT_USER, user);
        SPUtils.instance().put(MQTT_PASS, pass);
    }
}
