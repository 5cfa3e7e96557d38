/*
 * Handles the custom completion broadcast for a silent install. It releases
 * InstallRestrictionLease, deletes the installed file, and can signal a launch. It then sends one
 * install-result report per distinct positive task id, and on success also queues an app-change
 * report.
 */
package com.branezo.routerservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.text.TextUtils;

import com.branezo.routerservice.work.AppChangeReportWork;
import com.branezo.routerservice.work.ReportWork;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.TaskReport;
import com.branezo.toolkit.utils.FileUtils;
import com.branezo.toolkit.utils.InstallRestrictionLease;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 静默安装结果广播：实时回执
 */
public class SilentInstallReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      // Other actions return here before the lease is released.
      if (!"com.branezo.mdm.INSTALL_COMPLETE".equals(intent.getAction())) {
         return;
      }

      // The lease is released for every matching broadcast, including ones later dropped because
      // they carry no status.
      InstallRestrictionLease.release();
      
      // The -1 default marks a missing status. -1 is also
      // PackageInstaller.STATUS_PENDING_USER_ACTION, so that status is dropped by the status < 0
      // check below in the same way.
      int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1);
      String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
      String filePath = intent.getStringExtra("com.branezo.mdm.filepath");
      long taskId = intent.getLongExtra("com.branezo.mdm.taskid", 0);
      // The file is deleted whatever the install outcome.
      if (!TextUtils.isEmpty(filePath)) {
         FileUtils.deleteFile(filePath);
      }
      boolean isLaunch = intent.getBooleanExtra("com.branezo.mdm.islaunch", false);
      LogUtils.d("PackageInstallerCallback: taskId=" + taskId
              + " result=" + status
              + " packageName=" + packageName
              + " isLaunch=" + isLaunch
              + " filePath=" + filePath, true);


      // Launch in LiveData
      if (isLaunch) LiveDataBus.get().with("slient_install").postValue(packageName);

      // 没有状态时不回执
      if (status < 0) {
         LogUtils.w("静默安装：广播里没有 EXTRA_STATUS，无法判定成败，不回执 taskId=" + taskId);
         return;
      }

      // Report
      long[] taskIds = intent.getLongArrayExtra("com.branezo.mdm.taskids");
      // With no id array, the single id is used: taskid 42 gives [42]. A missing taskid defaults
      // to 0, which the loop skips, so nothing gets reported.
      if (taskIds == null || taskIds.length == 0) {
         taskIds = new long[]{taskId};
      }
      Set<Long> reported = new HashSet<>();
      for (long tid : taskIds) {
         // Skips non-positive ids and repeats; for example, [5, 5, 0, 7] reports 5 and then 7.
         if (tid <= 0 || !reported.add(tid)) {
            continue;
         }
         // Only STATUS_SUCCESS counts as success; every other non-negative status is reported as a
         // failure.
         reportInstallResult(tid, status == PackageInstaller.STATUS_SUCCESS);
      }

      // On Success
      if (status != PackageInstaller.STATUS_SUCCESS) {
         LogUtils.w("静默安装失败：pkg=" + packageName + " status=" + status + " taskId=" + taskId);
         return;
      }
      LogUtils.w("静默安装成功：pkg=" + packageName + " taskId=" + taskId);
      // The app-change report carries the single taskid extra, not the array.
      AppChangeReportWork.start(packageName, 1, taskId);
   }

   /**
    * Each report holds two entries, "installApp" and "installAndUpdateApp", both with the same
    * result and marked complete, and ReportWork queues the report.
    */
   private static void reportInstallResult(long taskId, boolean success) {
      String result = success ? TaskData.RESULT_SUCCESS : TaskData.RESULT_FAIL;

      List<TaskData> list = new ArrayList<>();
      for (String name : new String[]{"installApp", "installAndUpdateApp"}) {
         TaskData taskData = new TaskData();
         taskData.setName(name);
         taskData.setValue(TaskData.VALUE_OPEN);
         taskData.setResult(result);
         taskData.setStatus(TaskData.STATUS_COMPLETE);
         list.add(taskData);
      }
      TaskReport taskReport = new TaskReport();
      taskReport.setTaskId(taskId);
      taskReport.setData(list);
      LogUtils.w("安装结果回执 taskId=" + taskId + " result=" + result);
      ReportWork.start(taskReport);
   }
}
