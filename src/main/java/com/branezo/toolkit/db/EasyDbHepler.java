package com.branezo.toolkit.db;

import androidx.lifecycle.LiveData;

import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.UploadFileData;
import com.branezo.toolkit.threadhelper.ThreadManager;

import java.util.List;

/**
 * Static shortcuts to TabcontrolDb. The methods whose callers may sit on the main thread
 * (replaceKioskApps, resetVersion, updateTaskList) post their work to the database thread pool;
 * the others run on the caller's thread, which must not be the main thread.
 */
public class EasyDbHepler {

    /**
     * Replaces every stored kiosk app by the given ones, in one transaction.
     */
    public static void replaceKioskApps(final List<KioskApp> kioskApps) {
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                final KioskAppDao kioskAppDao = TabcontrolDb.getInstance().getKioskAppDao();
                // Delete and insert commit together, so readers never see an empty table in
                // between; if the insert throws, the delete is rolled back.
                TabcontrolDb.getInstance().runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        kioskAppDao.deleteAll();
                        // The list is not copied here, so changes the caller makes before this
                        // task runs are what get stored.
                        kioskAppDao.insert(kioskApps);
                    }
                });
            }
        });
    }

    /**
     * Sets the stored version of the task to "0", so the next task of that name counts as newer.
     */
    public static void resetVersion(final String taskName) {
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                TaskDao taskDao = TabcontrolDb.getInstance().getTaskDao();
                // No task of that name means nothing is changed.
                TaskData taskData = taskDao.getTask(taskName);
                if (taskData != null) {
                    // The version is stored as text, so "0" is a string and not a number.
                    taskData.setVersion("0");
                    taskDao.update(taskData);
                }
            }
        });
    }

    public static TaskData getTaskData(String name) {
        return TabcontrolDb.getInstance().getTaskDao().getTask(name);
    }

    public static void updateTaskList(final List<TaskData> taskList) {
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                // The whole list is passed in one update call on the database thread.
                TabcontrolDb.getInstance().getTaskDao().update(taskList);
            }
        });
    }

    /**
     * The tasks that ran and wait to be marked complete; updates as the table changes.
     */
    public static LiveData<List<TaskData>> getReportTasks() {
        // The LiveData re-queries whenever the task table changes and delivers results to its
        // observers on the main thread.
        return TabcontrolDb.getInstance().getTaskDao().getByStatus(TaskData.STATUS_EXECUTED);
    }

    /**
     * Rows are matched by url and folder together, and this runs on the caller's thread.
     */
    public static void updateTransferStatus(int status, String url, String folder) {
        TabcontrolDb.getInstance().getTransferDao().updateTransferStatus(status, url, folder);
    }

    public static UploadFileData getUploadDataByFilePath(String folder, String fileName) {
        return TabcontrolDb.getInstance().getUploadFileDao().getByFilePath(folder, fileName);
    }

    public static void insertUploadFileData(UploadFileData uploadFileData) {
        TabcontrolDb.getInstance().getUploadFileDao().insert(uploadFileData);
    }

    public static void refreshUploadStatus(int status, String folder, String fileName) {
        TabcontrolDb.getInstance().getUploadFileDao().updateStatus(status, folder, fileName);
    }

    /**
     * Stores the progress of an upload with its size and speed texts, like the download progress.
     */
    public static void refreshUploadProgress(int progress, String transferSize, String transferSpeed, String folder, String fileName) {
        TabcontrolDb.getInstance().getUploadFileDao().updateProgress(progress, transferSize, transferSpeed, folder, fileName);
    }
}
