/*
 * When enabled, starts installing the apps in the task's extend. If SelfUpdateGate says to wait
 * for a night-and-charging window, it instead remembers the extend and task id and reports through
 * onError.
 */
package com.branezo.routerservice.policy;

import com.branezo.routerservice.update.SelfUpdateGate;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.download.EasyDownloadManager;
import com.branezo.toolkit.utils.LogUtils;

import java.util.function.Consumer;

public class InstallAppTask extends Order {
    public InstallAppTask(TaskData taskData, long taskId) {
        super(taskData, taskId);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onError) {
        if (taskData.enable()) {
            String pendingExtend = taskData.getExtend();

            // ── 夜间 + 充电才安装：非约束窗口挂起，挂到下一个夜间充电窗口 ──
            if (SelfUpdateGate.shouldDefer(pendingExtend)) {
                SelfUpdateGate.remember(pendingExtend, taskId);
                onError.accept(new Exception("已挂起：当前非夜间或未充电"
                        + "，将在夜间充电时段自动安装"));
                return;
            }

            EasyDownloadManager.instance().startInstallTask(taskData, taskId);
        } else {
            LogUtils.e("InstallAppTask enable is false");
        }
        // Reached both after the install starts and when the task is disabled, so a disabled task
        // still reports success.
        onSuccess.accept(null);
    }

}
