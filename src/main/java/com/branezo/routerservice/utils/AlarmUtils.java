/*
 * Schedules and cancels broadcast alarms that deliver numbered tasks to AlarmReceiver. The task
 * code serves as both the PendingIntent request code and the TASK extra, so setting the same task
 * again replaces its earlier alarm. Most setters cancel their task's alarm first and then call one
 * of two common_alarm overloads. The generic overload takes a receiver class and an action. The
 * other always targets AlarmReceiver with the custom-service action and adds weekly or hourly
 * extras for file upload and download schedules. Boot alarms take chip-specific paths, one of
 * which writes a power-on time file.
 */
package com.branezo.routerservice.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.system.api.SystemApi;
import com.branezo.routerservice.receiver.AlarmReceiver;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.BrandUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmUtils {
    /**
     * These intent extra keys are set by the AlarmReceiver-only overload of common_alarm: the
     * weekly time string, the weekly value, the hour period and the task code.
     */
    public static final String FILE_WEEKLY_TIME = "file_weekly_time";
    public static final String FILE_WEEKLY = "file_weekly";
    public static final String FILE_HOURS = "file_hours";
    public static final String TASK = "task";
    /**
     * Task codes also serve as PendingIntent request codes, so each value must stay unique; two
     * tasks sharing a code would overwrite each other's alarm.
     */
    public static final int TASK_QUERY_AUTO = 1;
    public static final int TASK_REPORT_AUTO = 2;
    public static final int TASK_LOG_TIMEOUT = 3;
    public static final int TASK_ALERT_CHECK = 4;
    public static final int TASK_BOOT = 5;
    public static final int TASK_SHUTDOWN = 6;
    public static final int TASK_REBOOT = 7;
    public static final int TASK_UPLOAD_FILE = 8;
    public static final int TASK_DOWNLOAD_FILE = 9;
    public static final int TASK_KEEP_ALIVE = 10;
    public static final int TASK_ALERT_LOG_CHECK = 20;

    public static final int TASK_APP_TIME_FENCE_CHECK = 21;

    public static final int TASK_SELF_UPDATE = 30;
    public static final String SEND_CUSTOM_SERVICE_ACTION = String.valueOf(new char[]{'c', 'o', 'm', '.', 'e', 'a', 's', 'y', 'c', 'o', 'n', 't', 'r', 'o', 'l', '.', 'm', 'd', 'm', '.', 'c', 'u', 's', 't', 'o', 'm', '_', 's', 'e', 'r', 'v', 'i', 'c', 'e'});
    public static final String SEND_LOG_TIMEOUT = String.valueOf(new char[]{'c', 'o', 'm', '.', 'e', 'a', 's', 'y', 'c', 'o', 'n', 't', 'r', 'o', 'l', '.', 'm', 'd', 'm', '.', 'l', 'o', 'g', '_', 't', 'i', 'm', 'e', 'o', 'u', 't'});
    public static final String SEND_LOG_CHECK_ACTION = "com.branezo.mdm.logcheck.action";

    // 自升级全量核对兜底的固定间隔（30 分钟），见 scheduleSelfUpdateCheck。
    public static final long SELF_UPDATE_INTERVAL = 1000 * 60 * 30;

    /**
     * Generic scheduler: builds an explicit broadcast intent to cls, sets the action when it is
     * given, and arms an exact alarm at an absolute wall-clock time in milliseconds. It declares
     * Throwable because the boot path can fail while writing the power-on file.
     */
    private static void common_alarm(Context context, Class<?> cls, String action, int requestCode, long time) throws Throwable{
        Intent intent = new Intent(context, cls);
        if (action != null)intent.setAction(action);
        // Integer.MAX_VALUE means no TASK extra; the request code itself is still used for the
        // PendingIntent.
        if (requestCode!=Integer.MAX_VALUE)intent.putExtra(TASK,requestCode);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // From Android 12 a PendingIntent must declare its mutability. FLAG_CANCEL_CURRENT
            // drops any existing matching PendingIntent so the new extras take effect.
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        if (alarmManager != null) {
            LogUtils.d("alarm time = " + SimpleDateFormat.getDateTimeInstance().format(time) +" , requestCode = " + requestCode);
            // TASK_BOOT skips setExactAndAllowWhileIdle. On a chip that is neither of the two
            // checked families, nothing is armed for it.
            if (requestCode == TASK_BOOT){
                // 厂商专有的关机唤醒闹钟类型
                if (BrandUtils.isMtk()){
                    alarmManager.setExact(7, time, pendingIntent);
                } else if (BrandUtils.isSprd()){
                    // The power-on file is written before the alarm is set. If the write throws,
                    // this method exits and the alarm is not armed.
                    setSprdBootAlarm(time);
                    alarmManager.setExact(5, time, pendingIntent );
                }
            } else {
                // RTC_WAKEUP with allow-while-idle lets the alarm fire at the wall-clock time even
                // in Doze, waking the device.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
        }
    }

    /**
     * File-schedule variant: adds FILE_WEEKLY_TIME and FILE_WEEKLY only when both are set, and
     * FILE_HOURS only when it is non-zero. Example: setFileUploadPeriodicallyAlarm(ctx, t, 6)
     * gives TASK=8 and FILE_HOURS=6, with no weekly extras.
     */
    private static void common_alarm(Context context, int requestCode, long time,String weekly_time, int weekly,int hours) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(SEND_CUSTOM_SERVICE_ACTION);
        if (requestCode!=Integer.MAX_VALUE)intent.putExtra(TASK,requestCode);
        if (!TextUtils.isEmpty(weekly_time)&&weekly!=0){
            intent.putExtra(FILE_WEEKLY_TIME,weekly_time);
            intent.putExtra(FILE_WEEKLY,weekly);
        }
        if (hours!=0){
            intent.putExtra(FILE_HOURS, hours);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        if (alarmManager != null) {
            LogUtils.d("alarm time = " + SimpleDateFormat.getDateTimeInstance().format(time) +" , requestCode = " + requestCode);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * Cancels by rebuilding the intent with the same cls, action and request code that were used
     * to set it.
     */
    private static void cancel_alarm(Context context, Class<?> cls, String action, int requestCode) {
        Intent intent = new Intent(context, cls);
        if (action != null)intent.setAction(action);
        if (requestCode!=Integer.MAX_VALUE)intent.putExtra(TASK,requestCode);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        if (alarmManager != null){
            if (requestCode == TASK_BOOT) {
                if (BrandUtils.isMtk()){
                    // On this chip family the power-off alarm is cleared through SystemApi by
                    // package name, not by PendingIntent.
                    SystemApi.getInstance(context).cancelPoweroffAlarm(ToolKitApp.getApplication().getPackageName());
                } else if (BrandUtils.isSprd()){
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        // FLAG_NO_CREATE returns an existing matching PendingIntent, or null when
                        // there is none, without creating one.
                        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
                    }
                    SystemApi.getInstance(context).cancelSprdPoweroffAlarm(pendingIntent);
                    // Also deletes the power-on time file written by setSprdBootAlarm.
                    alarm_flag_cancel();
                }
            } else {
                alarmManager.cancel(pendingIntent);
            }
            LogUtils.d("cancel alarm requestCode = " + requestCode);
        }
    }

    /**
     * delayTime is relative, in milliseconds from now; errors are logged and not rethrown.
     */
    public static void StopLogTimeout(Context context, long delayTime) {
        long time = System.currentTimeMillis() + delayTime;
        LogUtils.d("[StopLogTimeout] time stop log timeout = " + time);
        try {
            common_alarm(context, AlarmReceiver.class, SEND_LOG_TIMEOUT, TASK_LOG_TIMEOUT, time);
        } catch (Throwable e) {
            LogUtils.d("common_alarm error: " + e.getMessage());
        }
    }

    public static void AlertCheck(Context context) {
        // alert_cycle_key is in minutes and defaults to 5, so with the default the next check is
        // now plus 300000 ms.
        long time = System.currentTimeMillis() + SPUtils.instance().getInt("alert_cycle_key", 5) * 60 * 1000;
        LogUtils.d("Alert check next time = " + SimpleDateFormat.getDateTimeInstance().format(time));
        try {
            common_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION, TASK_ALERT_CHECK, time);
        } catch (Throwable e) {
            LogUtils.d("common_alarm error: " + e.getMessage());
        }
    }

    /** App time-fence tick (task 21) at the given time; TimeFenceTicker re-arms it each minute. */
    public static void appTimeFenceCheck(Context context, long time) {
        try {
            common_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION, TASK_APP_TIME_FENCE_CHECK, time);
        } catch (Throwable e) {
            LogUtils.d("common_alarm error: " + e.getMessage());
        }
    }

    public static void CancelAlertCheck(Context context) {
        cancel_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION, TASK_ALERT_CHECK);
    }

    /**
     * Cancels first so a changed time replaces the old alarm for this task. Exceptions from the
     * boot path reach the caller.
     */
    public static void PowerSchedule(Context context, int task, long time) throws Throwable {
        CancelPowerSchedule(context, task);
        common_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION, task, time);
    }

    public static void CancelPowerSchedule(Context context, int task) {
        cancel_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION, task);
    }

    public static void taskLogCheck(Context context){
        // Fixed one-hour delay: 1000*60*60 = 3600000 ms.
        long time = System.currentTimeMillis() + 1000 *60 * 60;
        LogUtils.d("auto check log time = " + time);
        try {
            common_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION, TASK_ALERT_LOG_CHECK, time);
        } catch (Throwable e) {
            LogUtils.d("common_alarm error: " + e.getMessage());
        }
    }

    public static void cancelLogCheck(Context context){
        cancel_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION, TASK_ALERT_LOG_CHECK);
    }

    /**
     * The cancel step goes through cancelBootAlarm, which always uses the SystemApi power-off
     * cancel, whatever the chip family.
     */
    public static void setBootAlarm(Context context, long time) throws Throwable{
        cancelBootAlarm(context);
        common_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION,TASK_BOOT, time);
    }

    public static void cancelBootAlarm(Context context) {
        LogUtils.d("cancel boot alarm");
        // Unlike cancel_alarm, this does no chip check and leaves the power-on file in place.
        SystemApi.getInstance(context).cancelPoweroffAlarm(ToolKitApp.getApplication().getPackageName());
    }

    /**
     * The power-on time file is written by setSprdBootAlarm and deleted by alarm_flag_cancel.
     */
    private static final File ALARM_FLAG_FILE = new File("/mnt/vendor/poweron_timeinmillis");
    private static void setSprdBootAlarm(long time) throws Throwable{
        String alarmTime;
        String rtcTime;
        FileOutputStream FOS = null;

        Calendar current = Calendar.getInstance();
        current.set(2012, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // 写入的是相对 2012-01-01 的秒数（扣除时区偏移）
        long time_set = time - current.getTimeZone().getOffset(time);
        // Example in a UTC+8 zone: the local base 2012-01-01 00:00 is 2011-12-31 16:00 UTC, and
        // subtracting the 8-hour offset from time cancels that shift. The first line is therefore
        // seconds since 2012-01-01 00:00 UTC, while the second line is plain epoch seconds.
        alarmTime = String.valueOf((time_set - current.getTimeInMillis())/1000);
        rtcTime = String.valueOf(time/1000);

        LogUtils.d("write " + alarmTime + " to" + ALARM_FLAG_FILE);
        // Any old file is deleted first; a failed delete is only logged, and the write still goes
        // ahead.
        if (ALARM_FLAG_FILE.exists()) {
            LogUtils.v(ALARM_FLAG_FILE + " already exist, delete it");
            boolean result;
            try {
                result = ALARM_FLAG_FILE.delete();
                LogUtils.v(ALARM_FLAG_FILE + " delete before write,result = " +result);
            } catch (Exception e) {
                LogUtils.v(ALARM_FLAG_FILE + " delete before write failed");
            }
        }
        try {
            Runtime.getRuntime().exec("chmod 664 /mnt/vendor/poweron_timeinmillis");
            FOS = new FileOutputStream(ALARM_FLAG_FILE);
            FOS.write(alarmTime.getBytes(Charset.defaultCharset()));
            FOS.write("\n".getBytes(Charset.defaultCharset()));
            FOS.write(rtcTime.getBytes(Charset.defaultCharset()));
            FOS.write("\n".getBytes(Charset.defaultCharset()));
            FOS.flush();
            // sync() forces the bytes to storage before close, so the file is complete even if the
            // device powers off right after.
            FOS.getFD().sync();
            FOS.close();
            LogUtils.v(ALARM_FLAG_FILE + " write done");
        } catch (Exception e) {
            LogUtils.v(ALARM_FLAG_FILE + " write error : " + e.getMessage());
            if (FOS != null) {
                try {
                    FOS.close();
                } catch (IOException io) {
                    LogUtils.v("FileOutputStream close error : " + io.getMessage());
                }
            }
            // Rethrown so common_alarm skips arming the alarm and the caller sees the failure.
            throw e;
        } finally {
            if (FOS != null) {
                try {
                    FOS.close();
                } catch (IOException io) {
                    LogUtils.v("FileOutputStream close error : " + io.getMessage());
                }
            }
        }
    }

    /**
     * A missing file counts as already cancelled; a failed delete is only logged.
     */
    private static void alarm_flag_cancel() {
        if (ALARM_FLAG_FILE.exists()) {
            LogUtils.v(ALARM_FLAG_FILE + " exist");
            boolean result;
            try {
                result = ALARM_FLAG_FILE.delete();
                LogUtils.v(ALARM_FLAG_FILE + " delete success = " + result);
            } catch (Exception e) {
                LogUtils.v(ALARM_FLAG_FILE + " delete failed");
            }
        } else {
            LogUtils.v(ALARM_FLAG_FILE + " already delete");
        }
    }

    /**
     * One-shot upload: a plain alarm with task 8 and no schedule extras. Unlike the download
     * one-shot, it lets exceptions reach the caller.
     */
    public static void setFileUploadOnceAlarm(Context context, long time) throws Throwable {
        cancelFileUploadAlarm(context);
        common_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION,TASK_UPLOAD_FILE, time);
    }

    /**
     * Arms a single exact alarm at time. weekly_time and weekly only travel as extras, and both
     * are dropped when either is empty or zero.
     */
    public static void setFileUploadWeeklyAlarm(Context context, long time, String weekly_time, int weekly) {
        cancelFileUploadAlarm(context);
        common_alarm(context, TASK_UPLOAD_FILE, time, weekly_time, weekly, 0);
    }

    /**
     * Passes an empty weekly time and zero, so only FILE_HOURS can be added; hours of 0 leaves no
     * schedule extras at all.
     */
    public static void setFileUploadPeriodicallyAlarm(Context context, long time, int hours) {
        cancelFileUploadAlarm(context);
        common_alarm(context, TASK_UPLOAD_FILE, time, "", 0, hours);
    }

    public static void cancelFileUploadAlarm(Context context) {
        cancel_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION,TASK_UPLOAD_FILE);
    }

    /**
     * All download schedules share request code 9, so the once, weekly and periodic alarms replace
     * each other.
     */
    public static void setFileDownloadOnceAlarm(Context context, long time) {
        cancelFileDownloadAlarm(context);
        try {
            common_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION,TASK_DOWNLOAD_FILE, time);
        } catch (Throwable e) {
            LogUtils.d("common_alarm error: " + e.getMessage());
        }
    }

    public static void setFileDownloadWeeklyAlarm(Context context, long time, String weekly_time, int weekly) {
        cancelFileDownloadAlarm(context);
        common_alarm(context, TASK_DOWNLOAD_FILE, time, weekly_time, weekly, 0);
    }

    public static void setFileDownloadPeriodicallyAlarm(Context context, long time, int hours) {
        cancelFileDownloadAlarm(context);
        common_alarm(context, TASK_DOWNLOAD_FILE, time, "", 0, hours);
    }

    public static void cancelFileDownloadAlarm(Context context) {
        cancel_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION,TASK_DOWNLOAD_FILE);
    }

    /**
     * Re-arms a single keep-alive ten minutes out: 1000*60*10 = 600000 ms.
     */
    public static void keepAlive(Context context) {
        cancelKeepAlive(context);
        try {
            common_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION,TASK_KEEP_ALIVE, System.currentTimeMillis() + 1000*60*10);
        } catch (Throwable e) {
            LogUtils.d("common_alarm error: " + e.getMessage());
        }
    }

    public static void cancelKeepAlive(Context context) {
        cancel_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION, TASK_KEEP_ALIVE);
    }

    /**
     * 自升级（本机）的兜底核对闹钟：{@link #SELF_UPDATE_INTERVAL} 后向
     * {@link com.branezo.routerservice.receiver.AlarmReceiver} 发送 {@link #TASK_SELF_UPDATE} 任务。
     * 由 {@link com.branezo.routerservice.update.SelfUpdateGate#remember} 在挂起更新时排。
     */
    public static void scheduleSelfUpdateCheck(Context context) {
        // Cancelling first keeps at most one pending recheck, so repeated remember calls move the
        // check to 30 minutes after the latest call instead of stacking alarms.
        cancelSelfUpdateCheck(context);
        try {
            common_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION, TASK_SELF_UPDATE,
                    System.currentTimeMillis() + SELF_UPDATE_INTERVAL);
        } catch (Throwable e) {
            LogUtils.d("scheduleSelfUpdateCheck error: " + e.getMessage());
        }
    }

    public static void cancelSelfUpdateCheck(Context context) {
        cancel_alarm(context, AlarmReceiver.class, SEND_CUSTOM_SERVICE_ACTION, TASK_SELF_UPDATE);
    }
}
