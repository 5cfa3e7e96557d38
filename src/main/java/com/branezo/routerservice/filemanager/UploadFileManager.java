/*
 * Upload side of the scheduled file sync, reusing FileSyncSchedule's schedule parsing and alarm
 * re-arming with the upload alarms from AlarmUtils. Here each files element is a device path
 * string, so transfer keeps the paths that exist as regular files and hands them to UploadManager.
 * missingFiles also serves PolicyBroker, which reports a fileUpload policy failed when a named
 * path is absent while still arming the schedule.
 */
package com.branezo.routerservice.filemanager;

import android.content.Context;
import android.content.Intent;

import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.toolkit.download.UploadManager;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;

/**
 * Device-to-server file sync ("fileUpload"): the schedule's entry lists the device paths under
 * "files"; UploadManager asks the server which of them it lacks and uploads those.
 */
public class UploadFileManager extends FileSyncSchedule {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UploadFileManager instance;

    private UploadFileManager() {
        // The SPUtils key for the kept extend, separate from the download key.
        super("file_upload_schedule");
    }

    public static UploadFileManager getInstance() {
        if (instance == null) {
            synchronized (UploadFileManager.class) {
                if (instance == null) {
                    instance = new UploadFileManager();
                }
            }
        }
        return instance;
    }

    public boolean uploadFileWeekly(Intent intent) {
        return onWeekly(intent);
    }

    public boolean uploadFilePeriodically(Intent intent) {
        return onPeriodically(intent);
    }

    public void uploadFileOnce() {
        onOnce();
    }

    /** The paths the extend names that are not files on the device. */
    public static ArrayList<String> missingFiles(String extend) {
        // Regular files only, so a directory path counts as missing; an empty extend gives an
        // empty list.
        ArrayList<String> missing = new ArrayList<>();
        for (String path : paths(extend)) {
            if (!new File(path).isFile()) {
                missing.add(path);
            }
        }
        return missing;
    }

    private static ArrayList<String> paths(String extend) {
        ArrayList<String> paths = new ArrayList<>();
        for (JsonElement path : files(extend)) {
            // getAsString needs each files element to be a JSON string; an object there throws.
            paths.add(path.getAsString());
        }
        return paths;
    }

    @Override
    void transfer(String extend) {
        ArrayList<String> files = paths(extend);
        // Missing paths are found again at each run, so a file that appeared since the policy
        // arrived is uploaded. removeAll drops every copy of a missing path but keeps duplicates
        // of existing ones: paths [a, b, a] with b missing become [a, a].
        files.removeAll(missingFiles(extend));
        // Called even when no path is left.
        UploadManager.instance().beginUploadFile(files);
    }

    @Override
    void setOnceAlarm(Context context, long time) throws Throwable {
        AlarmUtils.setFileUploadOnceAlarm(context, time);
    }

    @Override
    void setWeeklyAlarm(Context context, long time, String weeklyTime, int weekly) {
        AlarmUtils.setFileUploadWeeklyAlarm(context, time, weeklyTime, weekly);
    }

    @Override
    void setPeriodicallyAlarm(Context context, long time, int hours) {
        AlarmUtils.setFileUploadPeriodicallyAlarm(context, time, hours);
    }

    @Override
    void cancelAlarm(Context context) {
        AlarmUtils.cancelFileUploadAlarm(context);
    }
}
