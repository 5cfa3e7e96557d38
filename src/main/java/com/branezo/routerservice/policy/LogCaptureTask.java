/*
 * Starts a log capture for the duration in the task's extend and reports the task through
 * ReportWork. Without the system-signed build, or with no duration, it marks the task failed and
 * complete, sends that report and calls onError. With low storage it sends a result-0 report and
 * does not capture. Otherwise it sends the report first and then starts the capture for the first
 * duration.
 */
package com.branezo.routerservice.policy;

import com.google.gson.reflect.TypeToken;
import com.branezo.routerservice.log.LogCaptureManager;
import com.branezo.routerservice.work.ReportWork;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.LogDuration;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.TaskReport;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class LogCaptureTask extends Order {
    public LogCaptureTask(TaskData taskData, long taskId) {
        super(taskData, taskId);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onError) {
        try {
            // 非系统签名形态时无法采集日志，直接上报失败
            if (!ToolKitApp.isSystemTrans()) {
                LogUtils.e("logCapture 不可用：需系统签名形态（isSystemTrans=false），已上报失败", true);
                // Result and status are set on taskData before it goes into the report, so the
                // report carries the failure.
                taskData.setResult(TaskData.RESULT_FAIL);
                taskData.setStatus(TaskData.STATUS_COMPLETE);
                TaskReport failReport = new TaskReport();
                failReport.setTaskId(taskId);
                ArrayList<TaskData> fl = new ArrayList<>();
                fl.add(taskData);
                failReport.setData(fl);
                ReportWork.start(failReport);
                onError.accept(new Exception("not systemTrans,unsupport"));
                return;
            }

            if (taskData.enable()) {
                List<LogDuration> durations = GsonUtils.fromJson(taskData.getExtend(), new TypeToken<List<LogDuration>>() {
                }.getType());
                if (durations != null && !durations.isEmpty()) {
                    // Success is reported before the space check, report and capture, so the later
                    // steps here do not change what the caller was told.
                    onSuccess.accept(null);
                    // Only the first entry is used; for example, durations 10 and 30 capture with
                    // 10, passed to startLogCapture unchanged.
                    LogDuration duration = durations.get(0);
                    int durationMInutes = duration.getDuration();

                    TaskReport taskReport = new TaskReport();
                    taskReport.setTaskId(taskId);
                    ArrayList<TaskData> taskDataList = new ArrayList<>();
                    boolean lowOnSpace = LogCaptureManager.getInstance().isLessThenSpace();
                    // When space is low (lowOnSpace), a result-0 report is sent and capture does not
                    // start; capture runs only in the else path.
                    if (lowOnSpace) {
                        taskData.setResult("0");
                        taskReport.setStatus(0);
                        taskDataList.add(taskData);
                        taskReport.setData(taskDataList);
                        // 立即回传
                        ReportWork.start(taskReport);

                        return;
                    } else {
                        taskDataList.add(taskData);
                        taskReport.setData(taskDataList);
                        // 立即回传
                        ReportWork.start(taskReport);
                    }
                    // Reached only when space is sufficient, after the report has gone out with
                    // taskData's result and status left as they were.
                    LogCaptureManager.getInstance().startLogCapture(taskId, durationMInutes, false);
                } else {
                    // extend 缺 duration 时告警并上报失败
                    LogUtils.e("logCapture 参数错误：extend 里没有 duration，已上报失败", true);
                    taskData.setResult(TaskData.RESULT_FAIL);
                    taskData.setStatus(TaskData.STATUS_COMPLETE);
                    TaskReport taskReport = new TaskReport();
                    taskReport.setTaskId(taskId);
                    ArrayList<TaskData> taskDataList = new ArrayList<>();
                    taskDataList.add(taskData);
                    taskReport.setData(taskDataList);
                    ReportWork.start(taskReport);
                    onError.accept(new NullPointerException("LOG Duration is empty"));
                }
            } else {
                // value 0 starts no capture, so the task is not carried out
                onError.accept(new Exception("logCapture value 0: no capture started"));
            }
        } catch (IOException e) {
            // An IOException from the steps above is printed here, and no callback is called for
            // it in this block.
            e.printStackTrace();
        }
    }
}
