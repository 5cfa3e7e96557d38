/*
 * Turns server task responses into applied policies and a result report. executeAction filters
 * incoming tasks on a database-pool thread, stores the ones it keeps, passes them through
 * PolicyBroker and then calls executePolicy. clearAllPolicy instead wipes stored state and replays
 * every stored task switched to the close value, with no report. executePolicy shares an atomic
 * countdown and a once-only flag between the broker's per-order callbacks and a 90000 ms
 * main-looper fallback. The persisted key_boot_statue flag links calls: it turns off version
 * filtering until a dispatch keeps at least one task.
 */
package com.branezo.routerservice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.routerservice.db.MdmDbHelper;
import com.branezo.routerservice.policy.PolicyBroker;
import com.branezo.routerservice.utils.HardwareScheduler;
import com.branezo.routerservice.work.ReportWork;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.TaskReport;
import com.branezo.toolkit.bean.TaskResponse;
import com.branezo.toolkit.db.EasyDbHepler;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.db.TaskDao;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class CommandAdapter {

     /**
      * 清理所有策略
      */
     public static void clearAllPolicy() {
        // The kiosk is cleared for this app's own package, and its success and failure callbacks
        // do nothing, so the steps below do not wait for it.
        SPUtils.instance().remove("imei_lock");
        EasyDevicePolicyManager.instance().getDpcGateWay().clearKiosk(ToolKitApp.getApplication().getPackageName(), new Consumer<Void>() {
                                @Override
                                public void accept(Void unused) {

                                }
                            }, new Consumer<Exception>() {
                                @Override
                                public void accept(Exception e) {

                                }
                            }
        );
        TabcontrolDb.getInstance().getLockRecordDao().deleteAll();

        // The stored tasks are read before deleteAll so the list survives the wipe; each is then
        // set to VALUE_CLOSE so that running it through executePolicy turns the policy off.
        TaskDao taskDao = TabcontrolDb.getInstance().getTaskDao();
        List<TaskData> list =taskDao.getAll();
        taskDao.deleteAll();
        for (TaskData data : list) {
           data.setValue(TaskData.VALUE_CLOSE);
       }
        // Task id 0 and needReport false mean the hardware is reapplied once all orders finish,
        // but no TaskReport is sent.
        executePolicy(0, list, false);

    }

    /**
     * Returns at once on a null response or empty data; otherwise all filtering, saving and
     * applying happen later on the database thread pool, not on the caller's thread.
     */
    public static void executeAction(final TaskResponse taskResponse) {
        LogUtils.d("executeAction ==> " + taskResponse);
        if (taskResponse == null) {
            LogUtils.e("executeAction error(empty TaskResponse)");
            return;
        }
        if (taskResponse.getData() == null || taskResponse.getData().size() == 0) {
            LogUtils.e("executeAction error(empty TaskResponse#getData)");
            return;
        }
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                List<TaskData> taskDataList = new ArrayList<>();

                // While the flag is true, this dispatch is the first since boot and skips the
                // version filter, so every task is kept.
                boolean bootStatue = SPUtils.instance().getBoolean("key_boot_statue");
                // 开机后的首次下发不做版本过滤
                boolean versionFilterFlag = !bootStatue;
                LogUtils.d("task BootStatue : " + bootStatue);
                for (TaskData taskData : taskResponse.getData()) {
                    // Tasks with these names are always kept, whatever their version or stored
                    // copy.
                    if(taskData.getName().equals("lockConfig")
                            || taskData.getName().equals("appKiosk")
                            ||taskData.getName().equals("wallpaper")
                            || taskData.getName().equals("appPolicy")
                            || taskData.getName().equals("fileDownload")
                            || taskData.getName().equals("fileUpload")
                            || taskData.getName().equals("lbs")
                            || taskData.getName().equals("checkCycle")
                            || taskData.getName().equals("oemConfig")
                            || taskData.getName().equals("uninstallOemConfig")
                            ||taskData.getName().equals("alertCycle")){
                        taskDataList.add(taskData);
                        LogUtils.d("filter task true ->" + taskData.toString());
                        continue;
                    }
                    TaskData  dbTask = EasyDbHepler.getTaskData(taskData.getName());
                    // A task with no stored copy by that name is new and is always kept.
                    if (dbTask == null) {
                        taskDataList.add(taskData);
                        LogUtils.d("filter task true ->" + taskData.toString());
                        continue;
                    }
                    // With filtering on, incoming version 5 against stored 5 and the same policy
                    // id is dropped; version 6, or version 5 with a different policy id, is kept.
                    if (versionFilterFlag &&
                            (taskData.getVersionLong() <= dbTask.getVersionLong()) && TextUtils.equals(taskData.getPolicyId(), dbTask.getPolicyId())) {
                        LogUtils.d("filter task ->" + taskData.getVersionLong() + "  dbVersion->"+dbTask.getVersionLong()+" ##" + taskData.toString()
                                 +" ,task PolicyId : " + taskData.getPolicyId() + " , taskDb PolicyId : " + dbTask.getPolicyId());
                        continue;
                    }
                    taskDataList.add(taskData);
                    LogUtils.d("filter task true ->" + taskData.toString());
                }
                if (taskDataList.isEmpty()) {
                    LogUtils.d("No valid task data execute--------");
                    return;
                }

                // The boot flag is cleared only when something will run, so later dispatches get
                // version filtering.
                SPUtils.instance().put("key_boot_statue", false);
                MdmDbHelper.saveTasksInThread(taskDataList);
                TaskResponse taskResponse_new = new TaskResponse();
                taskResponse_new.setTaskId(taskResponse.getTaskId());
                taskResponse_new.setData(taskDataList);

                // The rebuilt response carries only the kept tasks, under the original task id.
                PolicyBroker broker = new PolicyBroker();
                broker.takeOrder(taskResponse_new);
                broker.consumeAction(taskResponse.getTaskId());
                taskResponse_new.sortTaskList();
                LogUtils.d("saveTasks==================" + taskResponse_new.getTaskId());
                // needReport true makes executePolicy send the result report for this task id once
                // the orders finish or time out.
                executePolicy(taskResponse.getTaskId(), taskDataList, true);
            }
        });
    }

     /**
      * Applies the list through a new PolicyBroker, then runs the report runnable exactly once:
      * when the callback count reaches zero, at once if the broker made no orders, or after the
      * 90000 ms fallback.
      */
     public static void executePolicy(long mTaskId, final List<TaskData> list, boolean needReport) {
         PolicyBroker broker = new PolicyBroker();
         broker.takePolicy(mTaskId,list);
         int orderCount = broker.orderCount();
         // 策略全部应用完（或超时）后复位一次硬件并上报；
         // orderCount==0 直接上报；否则计数归零或超时兜底上报一次。
         final AtomicInteger remaining = new AtomicInteger(orderCount);
         // Makes report a one-shot, shared by the callbacks and the delayed post.
         final AtomicBoolean reported = new AtomicBoolean(false);
         final Runnable report = new Runnable() {
             @Override
             public void run() {
                 // compareAndSet keeps the hardware reapply and the report to a single run when the
                 // countdown and the 90000 ms fallback both run it.
                 if (!reported.compareAndSet(false, true)) {
                     return;
                 }
                 //复位
                 HardwareScheduler.reapplyAsync();
                 // Any task still without a result when the report fires, as after the timeout, is
                 // marked as a failed executed task before the report is built.
                 if (needReport) {
                     for (TaskData task : list) {
                         if (task.getResult() == null || task.getResult().isEmpty()) {
                             task.setResult(TaskData.RESULT_FAIL);
                             task.setStatus(TaskData.STATUS_EXECUTED);
                             LogUtils.e("任务超时未回调，按失败回执："+task.getName(),true);
                         }
                     }
                     // Results are written back to the task table before ReportWork sends the same
                     // list.
                     EasyDbHepler.updateTaskList(list);
                     TaskReport taskReport = new TaskReport();
                     taskReport.setTaskId(mTaskId);
                     taskReport.setData(list);
                     ReportWork.start(taskReport);
                 }
             }
         };
         // Success and failure count the same, so an order that fails still moves the countdown
         // toward the report.
         final Runnable oneDone = new Runnable() {
             @Override
             public void run() {
                 // With orderCount 3, the third callback brings the count from 1 to 0 and fires
                 // report; callbacks beyond that go negative and hit the once-only guard.
                 if (remaining.decrementAndGet() <= 0) {
                     report.run();
                 }
             }
         };
         broker.consumePolicy(new Consumer<Void>() {
             @Override
             public void accept(Void unused) {
                 oneDone.run();
             }
         }, new Consumer<Exception>() {
             @Override
             public void accept(Exception e) {
                 oneDone.run();
             }
         });
         // With no orders no callback can arrive, so report must run here or it would only fire
         // after the fallback.
         if (orderCount == 0) {
             report.run();
         } else {
             // 兜底：某策略回调丢失时，硬时限后仍上报一次，保证回执不悬空（compareAndSet 去重）
             new Handler(Looper.getMainLooper()).postDelayed(report, 90000);
         }
     }

}
