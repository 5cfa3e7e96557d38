/*
 * Singleton over the system_pref SharedPreferences file, with one typed setter per key and a
 * getter for many of them. Every write uses apply(), so the in-memory value changes at once and
 * reaches disk in the background; a reader in this process sees the new value right away. Getters
 * return fixed defaults for keys that were never written.
 */
package com.branezo.system.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.branezo.toolkit.ToolKitApp;

/**
 * Settings of the system layer (battery alert, log capture, whitelist versions, check cycle),
 * kept in their own SharedPreferences file.
 */
public class PrefManager {
    /**
     * Changing this name starts a new, empty file; values kept under the old name would no longer
     * be read.
     */
    private static final String PREF_NAME = "system_pref";
    /**
     * These keys are the stored names; renaming one leaves its earlier value unreachable.
     */
    private static final String ALERT_BATTERY_COUNT = "alert_battery_count";
    private static final String ALERT_BATTERY_TIME = "alert_battery_time";
    private static final String LOG_FAIL_PATH = "log_fail_path";
    private static final String LOG_ZIP_TIME = "log_zip_time";
    private static final String LOG_LAST_TASK_ID = "log_last_task_id";
    private static final String LOG_FILE_NAME = "log_file_name";
    private static final String IS_START_LOG = "is_start_log";
    private static final String LOG_TASK_ID = "log_task_id";
    private static final String LOG_TIMEOUT = "log_timeout";
    private static final String LOG_START_TIME = "log_start_time";
    private static final String FILE_TRANSFER_STATE = "file_transfer_state";
    private static final String DOWNLOAD_FILE_REMIND = "download_file_remind";
    private static final String WHITE_LIST_TASK_DATA = "white_list_task_data";
    private static final String CHECK_CYCLE = "check_cycle";
    private static final String APP_WHITE_LIST_VERSION = "app_white_list_version";
    private static final String URL_WHITE_LIST_VERSION = "url_white_list_version";
    private static final String WHITE_LIST_UPDATE_TIME = "white_list_update_time";
    /** Minutes between two task checks when none has been stored. */
    private static final int DEFAULT_CHECK_CYCLE = 60;

    private static PrefManager mInstance;
    private final SharedPreferences mPreferences;

    private PrefManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context fixes the file. The application context is taken so that no
     * activity is retained, and the context passed on later calls is ignored.
     */
    public static synchronized PrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PrefManager(context);
        }
        return mInstance;
    }

    /**
     * For callers without a context; uses the application from ToolKitApp.
     */
    public static PrefManager getInstance() {
        return getInstance(ToolKitApp.getApplication());
    }

    public void setAlertBatteryCount(int count) {
        mPreferences.edit().putInt(ALERT_BATTERY_COUNT, count).apply();
    }

    public int getAlertBatteryCount() {
        // Returns -1 when no count has been stored, so "never set" can be told apart from a stored
        // 0.
        return mPreferences.getInt(ALERT_BATTERY_COUNT, -1);
    }

    public void setAlertBatteryTime(long time) {
        mPreferences.edit().putLong(ALERT_BATTERY_TIME, time).apply();
    }

    public long getAlertBatteryTime() {
        // Returns 0 when no time has been stored.
        return mPreferences.getLong(ALERT_BATTERY_TIME, 0);
    }

    public void setLogFailPath(String path) {
        mPreferences.edit().putString(LOG_FAIL_PATH, path).apply();
    }

    public String getLogFailPath() {
        // Returns an empty string when no path has been stored.
        return mPreferences.getString(LOG_FAIL_PATH, "");
    }

    public void setLogZipTime(long time) {
        mPreferences.edit().putLong(LOG_ZIP_TIME, time).apply();
    }

    /**
     * Returns 0 when no zip time has been stored.
     */
    public long getLogZipTime() {
        return mPreferences.getLong(LOG_ZIP_TIME, 0);
    }

    public void setLogLastTaskId(long taskId) {
        mPreferences.edit().putLong(LOG_LAST_TASK_ID, taskId).apply();
    }

    /**
     * Returns 0 when no id has been stored, so a real id of 0 cannot be told apart from none.
     */
    public long getLogLastTaskId() {
        return mPreferences.getLong(LOG_LAST_TASK_ID, 0);
    }

    public void setLogFileName(String fileName) {
        mPreferences.edit().putString(LOG_FILE_NAME, fileName).apply();
    }

    public String getLogFileName() {
        return mPreferences.getString(LOG_FILE_NAME, "");
    }

    public void setIsStartLog(boolean start) {
        mPreferences.edit().putBoolean(IS_START_LOG, start).apply();
    }

    public void setLogTaskId(String taskId) {
        mPreferences.edit().putString(LOG_TASK_ID, taskId).apply();
    }

    public void setLogTimeout(long timeout) {
        mPreferences.edit().putLong(LOG_TIMEOUT, timeout).apply();
    }

    /**
     * Returns 0 when no timeout has been stored.
     */
    public long getLogTimeout() {
        return mPreferences.getLong(LOG_TIMEOUT, 0);
    }

    public void setLogStartTime(long time) {
        mPreferences.edit().putLong(LOG_START_TIME, time).apply();
    }

    public void setFileTransferState(boolean open) {
        mPreferences.edit().putBoolean(FILE_TRANSFER_STATE, open).apply();
    }

    public boolean getFileTransferState() {
        // Returns false until a state has been stored.
        return mPreferences.getBoolean(FILE_TRANSFER_STATE, false);
    }

    public void setDownloadFileRemind(boolean remind) {
        mPreferences.edit().putBoolean(DOWNLOAD_FILE_REMIND, remind).apply();
    }

    /** Whether the user chose "do not remind me again" on the file reminder. */
    public boolean getDownloadFileRemind() {
        return mPreferences.getBoolean(DOWNLOAD_FILE_REMIND, false);
    }

    public String getWhiteListTaskData() {
        // Returns an empty string when no task data has been stored.
        return mPreferences.getString(WHITE_LIST_TASK_DATA, "");
    }

    public void setWhiteListTaskData(String taskData) {
        mPreferences.edit().putString(WHITE_LIST_TASK_DATA, taskData).apply();
    }

    public void setCheckCycle(int cycle) {
        mPreferences.edit().putInt(CHECK_CYCLE, cycle).apply();
    }

    public int getCheckCycle() {
        // Falls back to DEFAULT_CHECK_CYCLE, so an unset value reads as 60 minutes, while a stored
        // 0 comes back as 0.
        return mPreferences.getInt(CHECK_CYCLE, DEFAULT_CHECK_CYCLE);
    }

    public void setAppWhiteListVersion(String version) {
        mPreferences.edit().putString(APP_WHITE_LIST_VERSION, version).apply();
    }

    public void setUrlWhiteListVersion(String version) {
        mPreferences.edit().putString(URL_WHITE_LIST_VERSION, version).apply();
    }

    /**
     * The value is stored exactly as passed; its unit is decided by the caller.
     */
    public void setWhiteListUpdateTime(long time) {
        mPreferences.edit().putLong(WHITE_LIST_UPDATE_TIME, time).apply();
    }
}
