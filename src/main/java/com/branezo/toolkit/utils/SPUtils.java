/*
 * Wraps one private SharedPreferences file as a lazily created singleton; callers go through
 * instance() and then the typed put, get, contains, remove and getAll calls. Writes use apply, so
 * they reach memory at once and disk later, and a read right after a put already sees the new
 * value.
 */
package com.branezo.toolkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.branezo.toolkit.ToolKitApp;

import java.util.Map;

/**
 * The app's key-value settings, in one SharedPreferences file.
 */
public class SPUtils {

    private static final String SP_NAME = "toolkit_sp";

    /**
     * volatile so the double-checked locking in instance() never hands another thread a partly
     * built object.
     */
    private static volatile SPUtils instance;

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils instance() {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    // Uses the application context, so ToolKitApp must be set up before the first
                    // call.
                    instance = new SPUtils(ToolKitApp.getApplication());
                }
            }
        }
        return instance;
    }

    public void put(String key, String value) {
        // apply returns at once and does not report a failed disk write; each put opens and
        // applies its own editor.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key gives the empty string, not null; InstallRestrictionLease relies on this
        // when it calls isEmpty on the result.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
