/*
 * Acts as the app's device admin receiver. onReceive handles the device owner and profile owner
 * change broadcasts itself, ignores two other actions, and passes everything else to the
 * DeviceAdminReceiver base class. On becoming device owner, it starts the management service, sets
 * up the lock screen password and blocks factory reset. Once the device is also provisioned, it
 * sets the profile name, grants permissions to a fixed package and starts ADB registration on
 * first enrollment. A private file of failed password timestamps is kept and is deleted on a
 * successful unlock.
 */
package com.branezo.mdm.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.branezo.dpc.PermissionUtils;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.mdm.R;
import com.branezo.mdm.provision.PostProvisioningTask;
import com.branezo.mdm.provision.ProvisioningUtil;
import com.branezo.routerservice.MdmService;
import com.branezo.routerservice.diag.DiagReporter;
import com.branezo.routerservice.work.AdbRegisterWork;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DeviceOwnerReceiver extends DeviceAdminReceiver {

  private static final String FAILED_PASSWORD_LOG_FILE = "failed_pw_attempts_timestamps.log";
  private static final String LOGS_DIR = "logs";

  private static final String TAG = "DeviceAdminReceiver";

  /**
   * onReceive accepts this custom action and, like ACTION_BOOT_COMPLETED, does nothing with it.
   */
  public static final String ACTION_PASSWORD_REQUIREMENTS_CHANGED =
      "com.branezo.mdm.policy.PASSWORD_REQUIREMENTS_CHANGED";

  private static final int CHANGE_PASSWORD_NOTIFICATION_ID = 101;
  private static final int PASSWORD_FAILED_NOTIFICATION_ID = 102;

  @Override
  public void onReceive(Context context, Intent intent) {

    LogUtils.e("DeviceAdminReceiver#receive action:" + intent.getAction(), true);

    switch (intent.getAction()) {
      case ACTION_PASSWORD_REQUIREMENTS_CHANGED:
        break;
      case Intent.ACTION_BOOT_COMPLETED:
        break;
      // These two owner-change actions are handled here and never passed to super.onReceive.
      case DevicePolicyManager.ACTION_DEVICE_OWNER_CHANGED:
        onDeviceOwnerChanged(context);
        break;
      case DevicePolicyManager.ACTION_PROFILE_OWNER_CHANGED:
        onProfileOwnerChanged(context);
        break;
      default:
        super.onReceive(context, intent);
    }
  }

  @Override
  public void onProfileProvisioningComplete(Context context, Intent intent) {

    // On Android O and later this returns at once, so the post-provisioning activity is launched
    // here only on older releases.
    if (DpcUtils.SDK_INT >= Build.VERSION_CODES.O) {
      return;
    }

    Intent launchIntent = new PostProvisioningTask(context).getPostProvisioningLaunchIntent(intent);
    if (launchIntent != null) {
      context.startActivity(launchIntent);
    } else {
      Log.e(TAG, "DeviceAdminReceiver.onProvisioningComplete() invoked, but ownership not assigned");
    }
  }

  private void onProfileOwnerChanged(Context context) {

    LogUtils.i(TAG, "onProfileOwnerChanged");
  }

  @Override
  public void onSystemUpdatePending(Context context, Intent intent, long receivedTime) {
    // A receivedTime of -1 shows no toast. Any other value is formatted as 12-hour time followed
    // by day/month/year; for example, 0 ms read in UTC gives 12:00:00 01/01/1970.
    if (receivedTime == -1) {
      return;
    }
    SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss dd/MM/yyyy");
    showToast(context, "System update received at: " + format.format(new Date(receivedTime)));
  }

  /**
   * It uses the application context, so the component name is the same whichever context the
   * caller passes.
   */
  public static ComponentName getComponentName(Context context) {
    return new ComponentName(context.getApplicationContext(), DeviceOwnerReceiver.class);
  }

  @Override
  public void onPasswordSucceeded(
      Context context,
      Intent intent,
      UserHandle effectiveUserHandle) {

    // Only a successful unlock in the running user clears the failed-attempt file; a success
    // reported for another user leaves it in place.
    if (android.os.Process.myUserHandle().equals(effectiveUserHandle)) {
      logFile(context).delete();
    }
  }

  @Override
  public void onEnabled(Context context, Intent intent) {
    DiagReporter.checkpoint("do.enabled"); //日志上报,记录dpc 的enable 时机
    LogUtils.d(TAG, "Device admin enabled in user with serial number: " +
            ((UserManager) context.getSystemService(Context.USER_SERVICE))
            .getSerialNumberForUser(Binder.getCallingUserHandle()), true);
  }

  /**
   * The file is stored in the app-private "logs" directory, which getDir creates if it is absent.
   */
  private static File logFile(Context context) {
    return new File(context.getDir(LOGS_DIR, Context.MODE_PRIVATE), FAILED_PASSWORD_LOG_FILE);
  }

  /**
   * Reads one epoch-millisecond value per line; reading stops at end of file or at the first empty
   * line, and a missing file yields an empty list.
   */
  private static ArrayList<Date> getFailedPasswordAttempts(Context context) {

    File logFile = logFile(context);
    ArrayList<Date> failedAttempts = new ArrayList<Date>();

    if (!logFile.exists()) {
      return failedAttempts;
    }

    FileInputStream input = null;
    try {
      input = new FileInputStream(logFile);
      BufferedReader hReader = new BufferedReader(new InputStreamReader(input));
      String line;
      while ((line = hReader.readLine()) != null && line.length() > 0) {
        Date date = new Date(Long.parseLong(line));
        failedAttempts.add(date);
      }
      hReader.close();
    } catch (IOException e) {
      e.printStackTrace();
      LogUtils.e(TAG, "Unable to read failed password attempts:" + e.getMessage(), true);
    } finally {
      try {
        if (input != null) {
          input.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        LogUtils.e(TAG, "Unable to close failed password attempts log file:" + e.getMessage(), true);
      }
    }

    return failedAttempts;
  }

  /**
   * Overwrites the whole file with the list in order, one getTime value per line, which is the
   * format getFailedPasswordAttempts reads back; an empty list leaves an empty file.
   */
  private static void saveFailedPasswordAttempts(Context context, ArrayList<Date> failedAttempts) throws IOException {
    File logFile = logFile(context);
    if (!logFile.exists()) {
      logFile.createNewFile();
    }

    BufferedWriter hWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile)));

    for (Date failedAttempt : failedAttempts) {
      hWriter.write(Long.toString(failedAttempt.getTime()));
      hWriter.newLine();
    }
    hWriter.close();
  }

  private static Boolean isUsingUnifiedPassword(Context context) {
    // Before Android P, the unified-password query is never made and the result is false.
    if (DpcUtils.SDK_INT < Build.VERSION_CODES.P) {
      return false;
    }
    DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
    ComponentName admin = getComponentName(context);
    return dpm.isUsingUnifiedPassword(admin);
  }

  private void onDeviceOwnerChanged(Context context) {

    boolean isDeviceOwner = DpcUtils.isDeviceOwner(context);
    boolean isDeviceProvisioned = ProvisioningUtil.isDeviceProvisioned(context);

    LogUtils.i(TAG, "onDeviceOwnerChanged==>" + "isDeviceOwner" + isDeviceOwner + " isDeviceProvisioned==>" + isDeviceProvisioned, true);

    // Each setup step has its own try/catch, so a failure while setting the lock screen password
    // does not stop the factory-reset restriction from being added.
    if (isDeviceOwner) {
      MdmService.start(ToolKitApp.getApplication());

      try {
        EasyDevicePolicyManager.instance().initLockScreenPassword();
      } catch (Exception e) {
        LogUtils.e("预设重置口令令牌失败: " + e.getMessage(), true);
      }

      try {
        DevicePolicyManager mDpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDpm.addUserRestriction(getComponentName(context), UserManager.DISALLOW_FACTORY_RESET);
      } catch (Exception e) {
        LogUtils.e("默认禁止恢复出厂设置失败: " + e.getMessage(), true);
      }
    }

    // Naming, permission grants and registration run only when the device is also provisioned;
    // being device owner alone stops after the steps above.
    if (isDeviceOwner && isDeviceProvisioned) {
      LogUtils.d("onDeviceOwnerChanged------setProfileName------");
      String orgName = context.getString(R.string.profile_name);
      DevicePolicyManager devicePolicyManager =
              (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
      devicePolicyManager.setProfileName(getComponentName(context), orgName);

      // 初始化赋予全部权限
      PermissionUtils.grantAllPermissions("com.whaty.classpad");

      String type =
              SPUtils.instance().getString("key_enroll_type", "");
      LogUtils.i(TAG, "enroll type ==> " + type, true);
      // An empty enroll type marks a first enrollment. It is set to "5" before AdbRegisterWork
      // starts, so later owner-change broadcasts skip registration.
      if (TextUtils.isEmpty(type)) {
        LogUtils.i(TAG, "execute adb register", true);
        SPUtils.instance().put("key_enroll_type", "5");
        // 注册应用到 emm
        AdbRegisterWork.start();
      }
    }
  }

  private void showToast(Context context, int resId) {
    showToast(context, context.getString(resId));
  }

  /**
   * Every toast message is also written to the log before it is shown.
   */
  private void showToast(Context context, String message) {
    LogUtils.i(TAG, "showToast():" + message, true);

    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
  }
}
