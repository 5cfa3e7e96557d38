/*
 * Runs a log capture for a task. logcat writes into a temp file under `Const.TEMP_DIR`/log, and
 * the stop is scheduled through `DelayWork` or alarms. On stop, ANR and recovery logs newer than
 * the last zip are gathered, the folder is zipped into the task's directory, and the zip goes to
 * `LogReportWork`; if zipping fails, a failed `TaskReport` is sent instead. State that must
 * outlive the process (file name, started flag, task ids, start and zip times, failed-upload list)
 * lives in `PrefManager`. `mLogcatThread` links a start to its stop within one process. A start
 * must create the temp folders before `stopLogCapture` copies files into them.
 */
package com.branezo.routerservice.log;

import android.content.Context;
import android.content.IntentFilter;

import com.branezo.routerservice.receiver.AlarmReceiver;
import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.routerservice.work.ReportWork;
import com.branezo.system.core.Const;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.TaskReport;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.ShellUtils;
import com.branezo.toolkit.utils.StorageUtil;
import com.branezo.toolkit.work.DelayWork;
import com.branezo.toolkit.work.LogReportWork;
import com.branezo.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogCaptureManager {

    private static LogCaptureManager mLogCaptureManager;
    private static Context mContext;
    // runs the capture's logcat; interrupting it ends ShellUtils' wait, which destroys the process
    private Thread mLogcatThread;

    private LogCaptureManager() {
        mContext = ToolKitApp.getApplication();
    }

    /**
     * The instance is created lazily on the first call. Its constructor also sets the static
     * `mContext` that the other methods use.
     */
    public static LogCaptureManager getInstance() {
        if (mLogCaptureManager == null) {
            mLogCaptureManager = new LogCaptureManager();
        }
        return mLogCaptureManager;
    }

    // save the taskId whose log report failed
    public void saveFailPath(String taskId) {
        String failPath = PrefManager.getInstance().getLogFailPath();
        // The list is stored as ",id1,id2". Matching on ",taskId," (with a comma appended to the
        // list) skips duplicates without taking id "12" for an existing ",123".
        if ((failPath + ",").contains("," + taskId + ",")) return;
        failPath += "," + taskId;
        PrefManager.getInstance().setLogFailPath(failPath);
    }

    /**
     * Deletes the task's temp folder, then removes the id from the failed list. For example,
     * ",12,123" with id 12 becomes ",12,123," with a trailing comma, then ",123,", and is stored
     * as ",123" once the extra comma is trimmed.
     */
    public void ReportLogSuccess(String taskId) {
        LogUtils.d("[ReportLogSuccess]  taskId =" + taskId);
        String path = Const.TEMP_DIR + "/" + taskId;
        File file = new File(path);
        if (file.exists()) {
            FileUtil.deleteDir(path);
        }

        String failPath = PrefManager.getInstance(mContext).getLogFailPath() + ",";
        if (failPath.contains("," + taskId + ",")) {
            // whole ids only, so a longer id that begins with taskId stays
            failPath = failPath.replace("," + taskId + ",", ",");
            PrefManager.getInstance(mContext).setLogFailPath(failPath.substring(0, failPath.length() - 1));
        }
    }

    public void copyAnrlogToTempDir() throws IOException {
        LogUtils.d("[copyAnrlogToTempDir]");

        // Only plain files directly in /data/anr are considered; subfolders are skipped.
        File dir = new File("/data/anr");
        if (dir.isDirectory() && dir.list().length > 0) {
            for (File file : dir.listFiles()) {
                if (!file.isDirectory()) {
                    LogUtils.d("file.getName() = " + file.getName());
                    LogUtils.d("file.lastModified() = " + file.lastModified());
                    Long mTime = PrefManager.getInstance().getLogZipTime();
                    LogUtils.d("lastZipTime = " + mTime);
                    // Files modified at or after the last successful zip time are copied, so each
                    // zip carries only ANR traces that are newer than the previous report.
                    if (mTime <= file.lastModified()) {
                        FileUtil.copyFile("/data/anr/" + file.getName(), Const.TEMP_DIR + "/log/anr/" + file.getName());
                    } else {
                        LogUtils.d("invalid file");
                    }
                }
            }
        }
    }

    public void copyLAstlogToTempDir() throws IOException {
        LogUtils.d("[copyLAstlogToTempDir]");

        // The same rule as for ANR files: recovery logs older than the last zip time are skipped.
        File dir = new File("/cache/recovery");
        if (dir.isDirectory() && dir.list().length > 0) {
            for (File file : dir.listFiles()) {
                if (!file.isDirectory()) {
                    LogUtils.d("file.getName() = " + file.getName());
                    LogUtils.d("file.lastModified() = " + file.lastModified());
                    if (PrefManager.getInstance(mContext).getLogZipTime() <= file.lastModified()) {
                        FileUtil.copyFile("/cache/recovery/" + file.getName(), Const.TEMP_DIR + "/log/lastlog/" + file.getName());
                    } else {
                        LogUtils.d("invalid file");
                    }
                }
            }
        }
    }

    public boolean isLessThenSpace() {
        // Free space is total minus used. The check divides by 1000 twice, so the unit is decimal
        // megabytes, and only more than 1000 MB counts as enough. For example, 1,500,000,000 free
        // bytes gives 1500 and returns false; 900,000,000 gives 900 and returns true.
        long mFreeSpace = StorageUtil.getTotalStorage() - StorageUtil.getUsedStorage();
        if (mFreeSpace > 0 && mFreeSpace / 1000 / 1000 > 1000) {
            return false;
        } else
            LogUtils.d("return space less then 1G tLogCapture --->");
        return true;
    }

    /**
     * Starts a capture. When `isAlarm` is false, it first stops the previous task's capture if
     * that task's `DelayWork` is still scheduled. It then makes the temp folders and, if `minute`
     * is above zero, records the file name, the started flag and the task id and schedules the
     * stop with `DelayWork`. When `isAlarm` is true, all of that is skipped and the saved setup is
     * reused.
     */
    public void startLogCapture(long taskId, int minute, boolean isAlarm) throws IOException {
        LogUtils.d("startLogCapture --->");
        if (!isAlarm) {
            if (DelayWork.isWorkScheduled(PrefManager.getInstance().getLogLastTaskId(), false)) {
                stopLogCapture(PrefManager.getInstance().getLogLastTaskId());
            }
            FileUtil.createDir(Const.TEMP_DIR + "/log");
            FileUtil.createDir(Const.TEMP_DIR + "/log/anr");
            FileUtil.createDir(Const.TEMP_DIR + "/log/lastlog");
            FileUtil.createDir(Const.TEMP_DIR + "/" + taskId + "/customfile");
            FileUtil.createDir(Const.TEMP_DIR + "/" + taskId);

            // With `minute` <= 0 the folders exist but nothing is recorded, and neither the check
            // alarm nor logcat is started.
            if (minute <= 0) {
                LogUtils.w("minute <= 0 !!!");
                return;
            }
            // The name is the device id, an underscore, and the current time as
            // year_month_day_hour:minute:second. The same name is used later for the renamed log
            // and for the zip.
            String filename = CacheUtils.getDeviceId() + "_" +
                    new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss").format(new Date());
            LogUtils.d("filename:" + filename);
            PrefManager.getInstance().setLogFileName(filename);
            PrefManager.getInstance().setIsStartLog(true);
            PrefManager.getInstance().setLogLastTaskId(taskId);
            DelayWork.start(minute, taskId);
        }
        // Both the fresh and the resumed path schedule the log-check alarm before logcat starts.
        AlarmUtils.taskLogCheck(mContext);
        // start 'logcat' writing to the temp log file
        mLogcatThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<String> command = new ArrayList<String>();
                    // logcat -f writes continuously into temp.txt until it is killed. stopLogCapture
                    // renames and zips this same path, so the two must stay in step. exec makes the
                    // shell's process logcat itself, so destroying it ends logcat.
                    command.add("exec logcat" + " -v time -f " + Const.TEMP_DIR + "/log" + "/temp.txt");
                    ShellUtils.execCommand(command, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mLogcatThread.start();

    }


    public void startLogCapture(boolean isAlarm) {
        // Resumes the capture already set up, as at boot: the check alarm and logcat start again.
        if (isAlarm) {
            try {
                // The `minute` of 0 is harmless here, because with `isAlarm` true the minute check
                // is never reached.
                startLogCapture(PrefManager.getInstance().getLogLastTaskId(), 0, isAlarm);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.e("[startLogCapture] parameter error  !!!!");
        }
    }

    /**
     * An older, alarm-timeout variant. It creates the folders even when `isAlarm` is true, and it
     * stores the task id before checking `minute`, so a non-positive minute still records the id
     * but starts neither the timeout nor logcat.
     */
    public void startLogCapture(Long minute, String taskId, boolean isAlarm) {
        LogUtils.d("[startLogCapture]");

        if (minute == null) {
            LogUtils.e("[startLogCapture], minute is null !!!!");
            return;
        }

        FileUtil.createDir(Const.TEMP_DIR + "/log");
        FileUtil.createDir(Const.TEMP_DIR + "/log/anr");
        FileUtil.createDir(Const.TEMP_DIR + "/" + taskId + "/customfile");
        FileUtil.createDir(Const.TEMP_DIR + "/" + taskId);
        if (!isAlarm) {// set params
            PrefManager.getInstance(mContext).setLogTaskId(taskId);
            if (minute <= 0) {
                LogUtils.w("minute <= 0 !!!");
                return;
            }
            // The timeout is stored in milliseconds, so 5 minutes becomes 5 × 60 × 1000 = 300000,
            // and that stored value sets the stop alarm.
            PrefManager.getInstance(mContext).setLogTimeout(minute * 60 * 1000);
            PrefManager.getInstance(mContext).setLogStartTime(System.currentTimeMillis());
            String filename = CacheUtils.getDeviceId() + "_" +
                    new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss").format(new Date());
            LogUtils.d("filename:" + filename);
            PrefManager.getInstance(mContext).setLogFileName(filename);
            PrefManager.getInstance(mContext).setIsStartLog(true);
            AlarmUtils.StopLogTimeout(mContext, PrefManager.getInstance().getLogTimeout());
        }

        // start the 'logcat'
        ThreadManager.getDefaultThreadPool().add(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> command = new ArrayList<String>();
                    // This logcat runs on the shared default thread pool and is not held in
                    // `mLogcatThread`.
                    command.add("logcat" + " -v time -f " + Const.TEMP_DIR + "/log" + "/temp.txt");
                    ShellUtils.execCommand(command, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Order matters. The check alarm is cancelled and logcat ended first, so the file stops
     * growing. ANR and recovery logs are copied into the log folder next. Then temp.txt is renamed
     * and the whole folder zipped, so every piece lands in one archive. An `IOException` from
     * either copy leaves this method before zipping.
     */
    public void stopLogCapture(long taskId) throws IOException {
        LogUtils.d("[stopLogCapture]");

        AlarmUtils.cancelLogCheck(mContext);
        if (mLogcatThread != null) {
            mLogcatThread.interrupt();
            mLogcatThread = null;
        }

        copyAnrlogToTempDir();
        copyLAstlogToTempDir();
        //Compress the temporary folder and remove the temporary folder
        String filename = PrefManager.getInstance().getLogFileName();
        File f = new File(Const.TEMP_DIR + "/log" + "/temp.txt");
        // Without temp.txt the method returns early, and the start time, task id and started flag
        // are left as they were.
        if (!f.exists()) {
            LogUtils.d("log file not exist!!");
            return;
        } else {
            PrefManager.getInstance().setLogStartTime(0);
            FileUtil.renameFile(Const.TEMP_DIR + "/log", "/temp.txt", filename + ".txt");
            String zipPath = Const.TEMP_DIR + "/" + taskId + "/" + filename + ".zip";
            if (FileUtil.zipFileAtPath(Const.TEMP_DIR + "/log", zipPath)) {
                // The zip time is recorded only on success. It then becomes the cut-off for which
                // ANR and recovery files the next capture copies.
                PrefManager.getInstance().setLogZipTime(System.currentTimeMillis());
                File tempLogFile = new File(Const.TEMP_DIR + "/log");
                LogUtils.d("tempLogFile = " + tempLogFile);
                LogUtils.d("tempLogFile.exists() = " + tempLogFile.exists());
                if (tempLogFile.exists()) {
                    FileUtil.deleteDir(Const.TEMP_DIR + "/log");
                }
                // The task id and started flag are cleared only after a successful zip and the
                // deletion of the temp log folder.
                PrefManager.getInstance().setLogTaskId("");
                PrefManager.getInstance().setIsStartLog(false);
                LogReportWork.start(taskId, zipPath);
                return;
            } else {
                LogUtils.e("文件压缩失败");
                // When zipping fails, a report with status 0 and a "logCapture" entry whose result
                // is "0" is sent instead of the log. The temp folder is kept.
                TaskReport report = new TaskReport();
                report.setTaskId(taskId);
                List<TaskData> listData = new ArrayList<>();
                TaskData data = new TaskData();
                data.setName("logCapture");
                data.setResult("0");
                LogUtils.d("taskData: " + data);
                listData.add(data);
                report.setData(listData);
                report.setStatus(0);
                ReportWork.start(report);
            }
        }

    }

    /**
     * Returns the text before the first dot. For example, "a.txt.zip" gives "a", "abc" gives
     * "abc", and ".hidden" gives "".
     */
    private String getFileName(String filename) {
        String tempfile = filename;
        LogUtils.d(" [getFileName]  filename = " + filename);
        String[] split = filename.split("\\.");
        if (split != null && split.length > 0) {
            tempfile = split[0];
        }

        return tempfile;
    }

    /**
     * Each call registers a new `AlarmReceiver` on the application context, covering both the
     * custom-service action and the log-timeout action.
     */
    public void rigisterAlarmBroadcast() {
        IntentFilter alarmFilter = new IntentFilter();
        alarmFilter.addAction(AlarmUtils.SEND_CUSTOM_SERVICE_ACTION);
        alarmFilter.addAction(AlarmUtils.SEND_LOG_TIMEOUT);
        mContext.registerReceiver(new AlarmReceiver(), alarmFilter);
    }

}
