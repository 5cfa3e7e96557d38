package com.branezo.dpc.kiosk;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.branezo.toolkit.ToolKitApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored kioskHardening policy: the extend JSON the server sent, kept as it came, read by the
 * kiosk screens. With nothing stored the kiosk behaves as without hardening: every menu entry and
 * the settings tile shown, the system Wi-Fi settings used, lock task not forced.
 *
 * Keys read from the JSON: "inAppWifi", "hideSettingsTile", "showQuit" (0/1), "menu" (an object of
 * "wifi"/"sync"/"about" to 0/1), "singleFeatures" and "multiFeatures" (lock-task feature masks).
 */
public final class KioskHardeningStore {

    /**
     * The policy text and whether it exists live in their own preferences file, so clear() wipes
     * only the policy.
     */
    private static final String PREF = "kiosk_hardening";
    private static final String K_EXTEND = "extend";

    private KioskHardeningStore() {
    }

    private static SharedPreferences sp() {
        return ToolKitApp.getApplication().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /** Stores the policy; a text that is not a JSON object throws and nothing is stored. */
    public static void save(String extendJson) throws JSONException {
        // Parsed only to check it; a bad text throws here, before the write, so an earlier good
        // policy stays stored.
        new JSONObject(extendJson);
        // commit() writes before returning, so a kiosk screen reading right after sees the new
        // policy.
        sp().edit().putString(K_EXTEND, extendJson).commit();
    }

    public static void clear() {
        sp().edit().clear().commit();
    }

    /** Whether a hardening policy is stored, which makes the kiosk hold the device in lock task. */
    public static boolean enabled() {
        // Any stored text counts, even "{}" with no keys.
        return sp().contains(K_EXTEND);
    }

    private static JSONObject policy() {
        try {
            // Read and parsed on every call, so each getter sees the latest save; with nothing
            // stored "{}" gives every default.
            return new JSONObject(sp().getString(K_EXTEND, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static boolean inAppWifi() {
        // Only exactly 1 turns a flag on; 2 or "true" reads as 0.
        return policy().optInt("inAppWifi", 0) == 1;
    }

    public static boolean menuVisible(String key) {
        JSONObject menu = policy().optJSONObject("menu");
        // Without a "menu" object every entry shows; with one, only keys set to something other
        // than 1 are hidden.
        return menu == null || menu.optInt(key, 1) == 1;
    }

    public static boolean showQuit() {
        return policy().optInt("showQuit", 1) == 1;
    }

    public static boolean hideSettingsTile() {
        return policy().optInt("hideSettingsTile", 0) == 1;
    }

    /** Lock-task features while one app is locked: none unless the policy names some. */
    public static int singleFeatureMask() {
        return policy().optInt("singleFeatures", DevicePolicyManager.LOCK_TASK_FEATURE_NONE);
    }

    /** Lock-task features of the multi-app launcher: the home button returns to it. */
    public static int multiFeatureMask() {
        return policy().optInt("multiFeatures", DevicePolicyManager.LOCK_TASK_FEATURE_HOME);
    }
}
