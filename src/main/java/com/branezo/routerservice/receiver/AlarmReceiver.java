/*
 * Routes alarm broadcasts that carry the custom service action to the handler picked by the
 * integer task extra. Each task id is tested in its own if block rather than one chain, and each
 * matching block calls into its own manager (shutdown, reboot, alert and log checks, file
 * transfer, keep-alive, self-update and others). The self-update tick does one of three things: it
 * cancels its check alarm, replays a pending install when the window is open, or re-arms itself
 * for the next tick. The file-transfer blocks return early when transfers are switched off, and an
 * IOException from any handler is caught and printed.
 */
package com.branezo.routerservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.PinController;
import com.branezo.dpc.notify.NoticeActivity;
import com.branezo.routerservice.alert.AlertHandler;
import com.branezo.routerservice.appmanager.AppRestrictionsProxy;
import com.branezo.routerservice.filemanager.DownloadFileManager;
import com.branezo.routerservice.filemanager.UploadFileManager;
import com.branezo.routerservice.log.LogCaptureManager;
import com.branezo.routerservice.update.SelfUpdateGate;
import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.routerservice.utils.HardwareScheduler;
import com.branezo.routerservice.utils.TimeFenceTicker;
import com.branezo.system.core.DeviceApiManager;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.download.EasyDownloadManager;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.InstallRestrictionLease;
import com.branezo.toolkit.utils.LogUtils;

import java.io.IOException;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // A broadcast without the task extra yields 0 here.
            int taskId = intent.getIntExtra(AlarmUtils.TASK, 0);
            LogUtils.d("AlarmReceiver [onReceive] action = " + action + "; taskid = " + taskId);

            // Broadcasts with any other action fall through and nothing is done.
            if (action.equals(AlarmUtils.SEND_CUSTOM_SERVICE_ACTION)) {
                if (taskId == AlarmUtils.TASK_SHUTDOWN) {
                    // The notice screen is started before the shutdown request, so the user is
                    // told first.
                    NoticeActivity.start(context, "shut");
                    DeviceApiManager.getInstance().doShutdown(60);
                }
                if (taskId == AlarmUtils.TASK_REBOOT) {
                    NoticeActivity.start(context, "reboot");
                    // The reboot runs through the delayed executor with argument 60 after the
                    // notice has started, so onReceive returns without waiting for it.
                    ThreadManager.executeWithDelay(new Runnable() {
                        @Override
                        public void run() {
                            EasyDevicePolicyManager.instance().getDpcGateWay().reboot();
                        }
                    }, 60);
                }
                if (taskId == AlarmUtils.TASK_ALERT_CHECK) {
                    AlertHandler.checkPeriodMonitor(AlertHandler.ALERT_PERIOD_MONITOR);
                } else if (taskId == AlarmUtils.TASK_ALERT_LOG_CHECK){
                    if (LogCaptureManager.getInstance().isLessThenSpace()) {//达到存储上限后停止日志抓取，不再继续巡检
                        // The capture to stop is found by the task id saved in preferences. Not
                        // re-arming the check here ends the inspection chain, while the else
                        // branch keeps it going one alarm at a time.
                        LogCaptureManager.getInstance().stopLogCapture(PrefManager.getInstance().getLogLastTaskId());
                    } else {
                        AlarmUtils.taskLogCheck(context);//如果没到存储上限，继续巡检
                    }
                }
                if (taskId == AlarmUtils.TASK_UPLOAD_FILE) {//数据上传
                    // With transfers off, the upload alarm is cancelled and the whole onReceive
                    // returns, so no later task block runs for this broadcast.
                    if (!PrefManager.getInstance().getFileTransferState()) {
                        LogUtils.d("file transfer state is close");
                        AlarmUtils.cancelFileUploadAlarm(ToolKitApp.getApplication());
                        return;
                    }

                    // Both schedule kinds are tried, because each call runs before the test. The
                    // one-time upload is only a fallback: if the weekly call returns false and the
                    // periodic call returns false, uploadFileOnce runs.
                    boolean uploadState1 = UploadFileManager.getInstance().uploadFileWeekly(intent);
                    boolean uploadState2 = UploadFileManager.getInstance().uploadFilePeriodically(intent);

                    if (!uploadState1 && !uploadState2) {//如果都没上传
                        UploadFileManager.getInstance().uploadFileOnce();
                    }
                }
                if (taskId == AlarmUtils.TASK_DOWNLOAD_FILE) {//数据下载
                    if (!PrefManager.getInstance().getFileTransferState()) {
                        LogUtils.d("file transfer state is close");
                        AlarmUtils.cancelFileDownloadAlarm(ToolKitApp.getApplication());
                        return;
                    }

                    // This follows the same pattern as the upload block: both download kinds are
                    // tried first, and the one-time download runs only when neither reports
                    // success.
                    boolean downState1 = DownloadFileManager.getInstance().downloadFileWeekly(intent);
                    boolean downState2 = DownloadFileManager.getInstance().downloadFilePeriodically(intent);

                    if (!downState1 && !downState2) {//如果都没下载
                        DownloadFileManager.getInstance().downloadFileOnce();
                    }
                }

                if (taskId == AlarmUtils.TASK_KEEP_ALIVE) { // 保活
                    AppRestrictionsProxy.checkKeepAlive();
                }

                // 自升级：到期后若命中夜间充电窗口，重放挂起的任务触发安装；
                // 若仍未进入窗口，则继续挂闹钟
                if (taskId == AlarmUtils.TASK_SELF_UPDATE) {
                    handleSelfUpdateTick(context);
                }

                // 硬件/系统属性重放
                if (taskId == 32) {
                    // Reapplication runs asynchronously, so the receiver does not wait for it.
                    HardwareScheduler.reapplyAsync();
                }

                // 时间围栏闹钟 tick
                if (taskId == AlarmUtils.TASK_APP_TIME_FENCE_CHECK) {
                    TimeFenceTicker.onAlarm();
                }

                // PIN 闹钟到期处理
                if (taskId == PinController.ALARM_REQUEST) {
                    PinController.onAlarm();
                }

                // 安装限制租约逾期强制释放
                if (taskId == 34) {
                    InstallRestrictionLease.forceRelease();
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here; any other exception leaves onReceive.
            e.printStackTrace();
        }

    }

    /**
     * 自升级 tick 的分支：
     *  - 无挂起任务：取消检查闹钟
     *  - 命中夜间窗口：取出挂起的 taskId 与数据，取消检查闹钟，
     *    通过 EasyDownloadManager.startInstallTask 重放安装
     *  - 仍未进窗口：继续挂闹钟，等下次 tick
     */
    private void handleSelfUpdateTick(Context context) {
        // With nothing pending, the check alarm is cancelled. Ticks then stop until something
        // schedules the check again.
        if (!SelfUpdateGate.hasPending()) {
            AlarmUtils.cancelSelfUpdateCheck(context);
            return;
        }
        if (SelfUpdateGate.windowOpen()) {
            // The task id and the JSON payload are both read before the alarm is cancelled. The id
            // is passed to startInstallTask alongside the rebuilt task.
            long pendingTaskId = SelfUpdateGate.takePendingTaskId();
            String json = SelfUpdateGate.takePending();
            AlarmUtils.cancelSelfUpdateCheck(context);

            // The task is rebuilt as installApp with the open value, and the saved JSON goes into
            // its extend field.
            TaskData task = new TaskData();
            task.setName("installApp");
            task.setValue(TaskData.VALUE_OPEN);
            task.setExtend(json);
            LogUtils.w("自升级：进入夜间充电窗口，重放挂起的升级任务 taskId=" + pendingTaskId);
            EasyDownloadManager.instance()
                    .startInstallTask(task, pendingTaskId);
        } else {
            // The window is not open yet, so one more check is scheduled. This repeats on each
            // tick until the window opens or nothing is pending.
            AlarmUtils.scheduleSelfUpdateCheck(context);
        }
    }
}
