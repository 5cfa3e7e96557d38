/*
 * Ties kiosk (lock task) mode to two sources of state: per-alert lock records in the local
 * database, and an "appKiosk" task that names one or more apps to pin. Database work runs inside
 * SingleTask objects on the database thread, and their onSuccess callbacks then read shared
 * preferences and drive the DPC gateway's setKiosk or clearKiosk. unLock clears matching records
 * and, only when no record still has lock 1, falls through to checkAppKiosk. That method reads the
 * task and hands values 1 and 2 to handleAppKiosk, whose other-value branch calls checkUnlock,
 * which either re-locks or returns to checkAppKiosk.
 */
package com.branezo.dpc.kiosk;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.dpc.work.ReportKioskWork;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.LockRecord;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.db.EasyDbHepler;
import com.branezo.toolkit.db.LockRecordDao;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.download.EasyDownloadManager;
import com.branezo.toolkit.threadhelper.SingleTask;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.ActivityCollector;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class KioskUtils {

    /**
     * Records a lock for the given alert and then enters kiosk. Nothing happens, and false is
     * returned, unless this app is device owner.
     */
    public static boolean lock(int alertId, int alertType) {
        // Only a device owner can drive lock task mode, so the method returns false without
        // scheduling anything; true later means only that the database task was queued.
        if (!DpcUtils.isDeviceOwner(ToolKitApp.getApplication())) {
            LogUtils.d("execute lock,MDM is not DeviceOwner---------");
            return false;
        }
        LogUtils.d("execute lock(alertId->" + alertId + ",alertType->" + alertType + ")");

        ThreadManager.executeInDataBase(new SingleTask<String, String>() {

            @Override
            public String doInBackground() {
                LockRecordDao recordDao = TabcontrolDb.getInstance().getLockRecordDao();
                // One record exists per (alertId, alertType) pair, so a repeated lock for the same
                // alert refreshes that row instead of adding a second.
                LockRecord lockRecord = recordDao.getRecordById(alertId, alertType);

                if (lockRecord == null) {
                    lockRecord = new LockRecord();
                    lockRecord.setLock(1);
                    lockRecord.setAlertId(alertId);
                    lockRecord.setAlertType(alertType);
                    lockRecord.setLockTime(System.currentTimeMillis());
                    recordDao.insert(lockRecord);
                    LogUtils.d("insert==>" + lockRecord.toString());
                } else {
                    lockRecord.setLock(1);
                    lockRecord.setLockTime(System.currentTimeMillis());
                    recordDao.update(lockRecord);
                    LogUtils.d("update==>" + lockRecord.toString());
                }
                return "complete";
            }

            @Override
            public void onSuccess(String s) {

                // Skips re-entering kiosk when the lock-mode KioskActivity is already running, so
                // repeated alerts do not restart it; either condition alone is not enough to skip.
                final boolean activityExist = ActivityCollector.isActivityExist(KioskActivity.class);
                final String currentKioskMode = SPUtils.instance().getString("current_kiosk_key");
                boolean lockMode = TextUtils.equals(currentKioskMode, "kiosk_mode_lock");
                if (lockMode && activityExist) {
                    return;
                }
                LogUtils.d("lock execute----");
                // Pins this app's own package, not a customer app; both gateway callbacks are
                // ignored.
                EasyDevicePolicyManager.instance().getDpcGateWay().setKiosk(ToolKitApp.getApplication().getPackageName(), (unused) -> {
                }, (error) -> {
                });
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
            }
        });
        return true;
    }


    /**
     * @param alertId   告警id
     * @param alertType 告警type
     */
    public static boolean unLock(int alertId, int alertType) {
        if (!DpcUtils.isDeviceOwner(ToolKitApp.getApplication())) {
            LogUtils.d("execute unLock,MDM is not DeviceOwner---------");
            return false;
        }
        // Returns false when not device owner; otherwise true once the database task is queued,
        // whether or not the device actually unlocks.
        LogUtils.d("执行unLock，alertId=" + alertId + "  alertType=" + alertType);

        ThreadManager.executeInDataBase(new SingleTask<Boolean, String>() {
            @Override
            public Boolean doInBackground() {
                LockRecordDao lockRecordDao = TabcontrolDb.getInstance().getLockRecordDao();
                // Type 101 clears every record at once and unlocks with no check of other records.
                if (alertType == 101) {
                    LogUtils.d("push 触发的解锁，直接执行");
                    lockRecordDao.updateAllStatus(0);
                    return true;
                }

                //alertType 为 4 时按类型整体解除，其余按 alertId + alertType 解除
                if (alertType == 4) {
                    // For type 4 every record of that type is cleared regardless of alertId; for
                    // other types only the matching (alertId, alertType) row is cleared.
                    lockRecordDao.updateLockStatu(0, alertType);
                } else {
                    lockRecordDao.updateLockStatu(0, alertId, alertType);
                }
                // Type 102 first clears its own row above and then every row of type 102.
                if (alertType == 102) {
                    lockRecordDao.updateLockStatu(0, alertType);
                }
                // Any record still holding lock 1 blocks the unlock; for example, clearing one of
                // two locked alerts leaves one row and the result is false.
                List<LockRecord> lockRecord = lockRecordDao.getLockList(1);
                if (lockRecord != null && !lockRecord.isEmpty()) {

                    LogUtils.d("还有" + lockRecord.size() + "个锁屏限制，不能解锁");
                    for (LockRecord record : lockRecord) {
                        LogUtils.d(record.toString());
                    }
                    return false;
                }
                LogUtils.d("没有其他锁屏条件，可以解锁");
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    LogUtils.d("execute unlock");
                    // Runs only after all lock rows are cleared: drops the stored IMEI lock flag,
                    // tells observers to clear the lock screen, then restores whatever app kiosk
                    // the task requests.
                    SPUtils.instance().remove("imei_lock");
                    LiveDataBus.get().with("lock_message_change", String.class).postValue("clear_kiosk");
                    checkAppKiosk();
                }
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
            }
        });
        return true;
    }


    /**
     * Unconditionally re-pins this app's package when not blocked by the device-owner check, with
     * no database lookup.
     */
    public static void onCrashTrigger() {
        if (!DpcUtils.isDeviceOwner(ToolKitApp.getApplication())) {
            LogUtils.e("Easy Control is not device owner------");
            return;
        }
        EasyDevicePolicyManager.instance().getDpcGateWay().setKiosk(ToolKitApp.getApplication().getPackageName(),
                (unused) -> {
                }, (error) -> {
                });
    }


    //本地仍有锁定记录时重新进入锁屏，否则检查应用 kiosk 状态
    public static void checkUnlock() {
        if (!DpcUtils.isDeviceOwner(ToolKitApp.getApplication())) {
            LogUtils.e("Easy Control is not device owner------");
            return;
        }
        ThreadManager.executeInDataBase(new SingleTask<Boolean, String>() {
            @Override
            public Boolean doInBackground() {
                LockRecordDao lockRecordDao = TabcontrolDb.getInstance().getLockRecordDao();
                List<LockRecord> lockRecord = lockRecordDao.getLockList(1);
                // A null or empty list means no alert lock remains, so control passes to the app
                // kiosk check instead of re-locking.
                if (lockRecord == null || lockRecord.isEmpty()) {
                    return true;
                }
                for (LockRecord record : lockRecord) {
                    LogUtils.d("lockRecord===>" + record.toString());
                }
                return false;
            }

            @Override
            public void onSuccess(Boolean result) {
                LogUtils.d("checkUnlock  result=" + result);
                if (result) {
                    LogUtils.d("checkAppKiosk others------");
                    checkAppKiosk();
                    return;
                }
                // Same guard as in lock: no second setKiosk while the lock-mode KioskActivity is
                // already shown.
                final boolean activityExist = ActivityCollector.isActivityExist(KioskActivity.class);
                final String currentKioskMode = SPUtils.instance().getString("current_kiosk_key");
                boolean lockMode = TextUtils.equals(currentKioskMode, "kiosk_mode_lock");
                if (lockMode && activityExist) {
                    return;
                }

                EasyDevicePolicyManager.instance().getDpcGateWay().setKiosk(ToolKitApp.getApplication().getPackageName(),
                        (unused) -> {
                        }, (error) -> {
                        });
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
            }
        });
    }


    /**
     * Runs without a device-owner check and is reached from unLock and checkUnlock once no alert
     * lock remains.
     */
    public static void checkAppKiosk() {
        ThreadManager.executeInDataBase(new SingleTask<TaskData, String>() {
            @Override
            public TaskData doInBackground() {
                return TabcontrolDb.getInstance().getTaskDao().getTask("appKiosk");
            }

            @Override
            public void onSuccess(TaskData taskData) {
                // No task stored means app kiosk is off, so the single-app start time is dropped
                // and kiosk is cleared for this package.
                if (taskData == null) {
                    LogUtils.d("checkAppKiosk===>null");
                    //需要清除掉应用的kiosk状态
                    SPUtils.instance().remove("key_single_kiosk_time");
                    EasyDevicePolicyManager.instance().getDpcGateWay().clearKiosk(ToolKitApp.getApplication().getPackageName(), (unused) -> {
                    }, (error) -> {

                    });
                } else if (taskData.getValue() == 1 || taskData.getValue() == 2) {
                    // Passes replace as false because the stored kiosk app list already came from
                    // this same task.
                    handleAppKiosk(taskData, false, (unused) -> {
                    }, (error) -> {
                    });
                } else {
                    // Any other value also clears kiosk, and unlike the null case also removes the
                    // stored kiosk mode.
                    LogUtils.e("checkAppKiosk===>null22");
                    //需要清除掉应用的kiosk状态
                    SPUtils.instance().remove("kiosk_mode_key");
                    SPUtils.instance().remove("key_single_kiosk_time");
                    EasyDevicePolicyManager.instance().getDpcGateWay().clearKiosk(ToolKitApp.getApplication().getPackageName(), (unused) -> {
                    }, (error) -> {

                    });

                }
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
            }
        });


    }


    /**
     * 处理应用 kiosk 任务；replace 为 true 时先用任务中的应用列表覆盖本地记录
     */
    public static void handleAppKiosk(TaskData taskData, boolean replace, final Consumer<Void> success, final Consumer<Exception> failure) {

        //执行前先停掉下载
        EasyDownloadManager.instance().shutdown(EasyDownloadManager.QUEUE_INDEX_SINGLE);
        // Both download queues are stopped before the kiosk mode changes.
        EasyDownloadManager.instance().shutdown(EasyDownloadManager.QUEUE_INDEX_MULTIPLE);

        LogUtils.d("handleAppKiosk=>" + taskData.toString());
        String extend = taskData.getExtend();
        // The task's extend field holds a JSON array of KioskApp entries; with replace true this
        // list overwrites the locally stored kiosk apps.
        List<KioskApp> kioskApps = GsonUtils.fromJson(extend, new TypeToken<List<KioskApp>>() {
        }.getType());
        if (replace) {
            EasyDbHepler.replaceKioskApps(kioskApps);
        }

        //单APP
        if (taskData.getValue() == 1) {
            // The mode key is written before the unchanged-app check, so it is updated even when
            // no setKiosk call follows.
            SPUtils.instance().put("kiosk_mode_key", "kiosk_mode_single");
            LogUtils.d("set Kiosk===>kiosk_mode_single");
            // Single-app mode needs at least one app in the list and uses only the first.
            KioskApp app = kioskApps.get(0);

            // If the package matches the stored single kiosk app, the method returns without
            // calling setKiosk and without invoking success or failure.
            if (TextUtils.equals(app.getPkgName(), SPUtils.instance().getString("key_single_kiosk_app"))) {
                LogUtils.d("单应用霸屏未发生变化----，不通知");

                return;
            }
            EasyDevicePolicyManager.instance().getDpcGateWay().setKiosk(app.getPkgName(), success, failure);

        } else if (taskData.getValue() == 2) {
            //多APP
            LogUtils.d("set Kiosk===>kiosk_mode_mutiles");
            // Multi-app mode pins this app's own package, which then presents the allowed apps,
            // rather than pinning any listed app.
            SPUtils.instance().put("kiosk_mode_key", "kiosk_mode_mutiles");
            sendKioskEvent(ToolKitApp.getApplication().getPackageName(), success, failure);
        } else {
            LogUtils.d("clear Kiosk taskData.getValue()===>" + taskData.getValue());
            //关闭模式
            //需要判断锁定和停用的情况
            ReportKioskWork.start(0);
            // Removing the mode key and calling checkUnlock means alert lock records still decide
            // whether the device stays locked after app kiosk is turned off.
            SPUtils.instance().remove("kiosk_mode_key");
            checkUnlock();
        }

    }


    /**
     * Entry point for a newly received task: checks device owner, notifies PinController, then
     * stores the task's app list by passing replace as true.
     */
    public static void handleAppKiosk(TaskData taskData, final Consumer<Void> success, final Consumer<Exception> failure) {

        if (!DpcUtils.isDeviceOwner(ToolKitApp.getApplication())) {
            LogUtils.d("execute handleAppKiosk,MDM is not DeviceOwner---------");
            return;
        }
        // 先通知 PinController 应用 kiosk 策略即将变更
        PinController.onAppKioskPolicy();
        handleAppKiosk(taskData, true, success, failure);
    }


    /**
     * When KioskActivity already exists, the package is posted on the kiosk_change bus for it to
     * handle and neither callback is invoked; otherwise setKiosk is called with the callbacks.
     */
    private static void sendKioskEvent(String packageName, final Consumer<Void> success, final Consumer<Exception> failure) {
        final boolean activityExist = ActivityCollector.isActivityExist(KioskActivity.class);
        if (activityExist) {
            LogUtils.d("sendKioskEvent==>getTopPkgName:" + AppUtils.getTopPkgName());
            LiveDataBus.get().with("kiosk_change").postValue(packageName);

        } else {
            LogUtils.d("EasyDevicePolicyManager.instance().getDpcGateWay().setKiosk----------");
            EasyDevicePolicyManager.instance().getDpcGateWay().setKiosk(packageName, success, failure);
        }
    }


    /**
     * Builds the lock task allow-list in this order: the stored single kiosk app when not empty,
     * optionally this app, then every package from DpcUtils.getKioskLockApps; the list is not
     * de-duplicated.
     */
    public static void resetSingleLockPkgs(boolean includeSelf) {
        ArrayList<String> pkgs = new ArrayList<>();

        String singleLockPkg = SPUtils.instance().getString("key_single_kiosk_app");

        if (!TextUtils.isEmpty(singleLockPkg)) {
            pkgs.add(singleLockPkg);
        }

        if (includeSelf) {
            pkgs.add(ToolKitApp.getApplication().getPackageName());
        }
        pkgs.addAll(DpcUtils.getKioskLockApps());
        EasyDevicePolicyManager.instance().getDpcGateWay().setLockTaskPackages(pkgs.toArray(new String[]{}), (unused) -> {
        }, err -> {

        });
    }

    /**
     * Returns milliseconds since the stored single-kiosk start time, or 0 when none is stored; for
     * example, stored 1,000 and now 61,000 give 60,000.
     */
    public static long getkioskUptime() {
        long uptime = SPUtils.instance().getLong("key_single_kiosk_time", 0L);
        long currentTime = System.currentTimeMillis();
        LogUtils.d("uptime = " + uptime + "; currentTime = " + currentTime);
        if (uptime == 0) {
            return 0;
        }
        return currentTime - uptime;
    }

    /**
     * Forces multi-app mode and sends the kiosk event with callbacks that do nothing, without
     * touching the task or database.
     */
    public static void testMutilKiosk() {
        SPUtils.instance().put("kiosk_mode_key", "kiosk_mode_mutiles");
        sendKioskEvent(ToolKitApp.getApplication().getPackageName(), new Consumer<Void>() {
            @Override
            public void accept(Void unused) {

            }
        }, new Consumer<Exception>() {
            @Override
            public void accept(Exception e) {

            }
        });
    }


}
