/*
 * Download side of the scheduled file sync. FileSyncSchedule parses the schedule, keeps the extend
 * and re-arms weekly or periodic alarms; this subclass supplies the download alarms from
 * AlarmUtils and the transfer step. The three public entry points delegate to the base class,
 * which runs transfer on the kept extend, and transfer passes every file entry as JSON to
 * DownloadManager.
 */
package com.branezo.routerservice.filemanager;

import android.content.Context;
import android.content.Intent;

import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.toolkit.download.DownloadManager;
import com.branezo.toolkit.utils.GsonUtils;
import com.google.gson.JsonArray;

/**
 * Server-to-device file sync ("fileDownload"): the schedule's entry lists its files under "files"
 * (folder, fileName, md5, url, size), which DownloadManager fetches into their folders with a
 * transfer row each.
 */
public class DownloadFileManager extends FileSyncSchedule {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DownloadFileManager instance;

    private DownloadFileManager() {
        // The SPUtils key for the kept extend, separate from the upload key so both schedules can
        // be held at the same time.
        super("file_download_schedule");
    }

    public static DownloadFileManager getInstance() {
        if (instance == null) {
            synchronized (DownloadFileManager.class) {
                if (instance == null) {
                    instance = new DownloadFileManager();
                }
            }
        }
        return instance;
    }

    public boolean downloadFileWeekly(Intent intent) {
        // False, with nothing transferred, when the intent lacks the weekly time or day.
        return onWeekly(intent);
    }

    public boolean downloadFilePeriodically(Intent intent) {
        // False, with nothing transferred, when the intent has no positive hours.
        return onPeriodically(intent);
    }

    public void downloadFileOnce() {
        onOnce();
    }

    @Override
    void transfer(String extend) {
        // Collects the files arrays of every extend entry, not only the first; an empty or missing
        // extend gives an empty array.
        JsonArray files = files(extend);
        // With no files DownloadManager is not called at all.
        if (files.size() > 0) {
            DownloadManager.instance().executeSourceFileTask(GsonUtils.toJson(files));
        }
    }

    @Override
    void setOnceAlarm(Context context, long time) {
        AlarmUtils.setFileDownloadOnceAlarm(context, time);
    }

    @Override
    void setWeeklyAlarm(Context context, long time, String weeklyTime, int weekly) {
        AlarmUtils.setFileDownloadWeeklyAlarm(context, time, weeklyTime, weekly);
    }

    @Override
    void setPeriodicallyAlarm(Context context, long time, int hours) {
        AlarmUtils.setFileDownloadPeriodicallyAlarm(context, time, hours);
    }

    @Override
    void cancelAlarm(Context context) {
        AlarmUtils.cancelFileDownloadAlarm(context);
    }
}
