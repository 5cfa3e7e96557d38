/*
 * Schedules one delayed WorkManager job per capture task; when it runs, it asks the route callback
 * to stop that task's log capture. start queues the job under a name made from the task id,
 * isWorkScheduled reads the states WorkManager keeps for that name, and doWork takes the id back
 * out of the input data.
 */
package com.branezo.toolkit.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.recipe.IRouterCallback;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.ToolUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Ends a log capture when its minutes are up: the app stops logcat and sends the log.
 */
public class DelayWork extends Worker {

    private static final String PARA_TASK_ID = "taskId";

    public DelayWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Gives each task id one unique name, so start and isWorkScheduled address the same job; task
     * 7 gives DelayWork_7.
     */
    private static String workName(long taskId) {
        return "DelayWork_" + taskId;
    }

    public static void start(int minutes, long taskId) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DelayWork.class)
                .setInputData(new Data.Builder().putLong(PARA_TASK_ID, taskId).build())
                .setInitialDelay(minutes, TimeUnit.MINUTES)
                .build();
        // REPLACE drops a job of the same task that is still waiting and queues the new one, so
        // the delay counts again from the latest start.
        WorkManager.getInstance(ToolKitApp.getApplication())
                .enqueueUniqueWork(workName(taskId), ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Whether the capture of this task still waits for its end; with includeRunning an end that
     * is being carried out right now counts too.
     */
    public static boolean isWorkScheduled(long taskId, boolean includeRunning) {
        try {
            // get() blocks the calling thread until WorkManager answers.
            List<WorkInfo> infos = WorkManager.getInstance(ToolKitApp.getApplication())
                    .getWorkInfosForUniqueWork(workName(taskId)).get();
            for (WorkInfo info : infos) {
                WorkInfo.State state = info.getState();
                if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.BLOCKED
                        || (includeRunning && state == WorkInfo.State.RUNNING)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure to read the states, an interrupt included, is logged and treated as
            // nothing scheduled.
            LogUtils.e("DelayWork isWorkScheduled: " + e.getMessage());
        }
        // Also reached when no job has that name, or when it has succeeded, failed or been
        // cancelled.
        return false;
    }

    @NonNull
    @Override
    public Result doWork() {
        long taskId = getInputData().getLong(PARA_TASK_ID, 0);
        IRouterCallback callback = ToolUtils.routeCaller();
        LogUtils.d("DelayWork: log capture " + taskId + " is over", true);
        if (callback == null) {
            // Without a callback the job ends as failed, so WorkManager does not run it again; a
            // missing id reads as 0.
            return Result.failure();
        }
        callback.stopLogCapture(taskId);
        return Result.success();
    }
}
