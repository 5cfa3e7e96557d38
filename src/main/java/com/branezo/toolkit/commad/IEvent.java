/*
 * Lists the string keys that tag asynchronously pushed event messages: file transfer progress,
 * kiosk app download and reboot states, installs, settings and lock messages. The nested Value
 * interface holds payload values rather than event names.
 */
package com.branezo.toolkit.commad;

/**
 * 异步消息接口，推送消息
 * */
public interface IEvent {
    String ACTION_DATA = "action_data";
    String ALERT_MESSAGE = "alert_message";
    String MESSAGE = "message";
    String TRANSFER_FILE_DOWNLOAD_REFRESH_ALL = "transfer_file_download_refresh_all";
    String TRANSFER_FILE_DOWNLOAD_PROCESSING = "transfer_file_download_processing";
    String TRANSFER_FILE_UPLOAD_REFRESH_ALL = "transfer_file_upload_refresh_all";
    String TRANSFER_FILE_UPLOAD_PROCESSING = "transfer_file_upload_processing";
    String WINDOW_FLOAT = "window_float";
    /**
     * app下载进度百分比
     * */
    String SINGLE_KIOSK_DOWNLOAD_PERCENT = "single_kiosk_download_percent";
    /**
     * The value mixes upper and lower case; match it exactly, since string comparison is
     * case-sensitive.
     */
    String SINGLE_KIOSK_REBOOT_OFFLINE = "SINGLE_KIOSK_reboot_offline";
    /**
     * app下载成功时通知
     * */
    String SINGLE_KIOSK_DOWNLOAD_COMPLETE = "single_kiosk_download_complete";

    /**
     * 静默安装包安装广播
     * */
    String SILENT_INSTALL = "slient_install";
    String APP_UPDATE="app_update";
    String KIOSK_CHANGE = "kiosk_change";
    String BOOT_COMPLETE = "boot_complete";
    String SETTINGS_CHANGE = "settings_change";
    String SYSTEM_BROADCAST = "system_broadcast";
    String APP_STATE_CHANGE = "app_state_change";
    String LOCK_AND_SHOW_MESSAGE = "lock_and_show_message";
    String LOCK_MESSAGE_CHANGE = "lock_message_change";

    interface Value{
        String CLEAR_KIOSK = "clear_kiosk";
    }
}
