/*
 * Turns server-configured alert rules and device readings into notifications, reports and kiosk
 * lock or unlock calls. Geofence transitions, battery level, battery drain rate, free RAM, free
 * storage and allowed-time windows are checked here. Each public entry point queues its work on
 * the database thread pool, reads rules from TabcontrolDb, and decides from per-threshold SPUtils
 * flags whether a report and message were already sent. updateAlterData replaces the stored rules,
 * derives a sync status from the stored version, and then starts the periodic, battery and drain
 * checks. Every trigger that has a non-empty message ends in handleMessage, which shows the
 * notification and posts the lock flag on the "alert_message" bus channel.
 */
package com.branezo.routerservice.alert;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.branezo.dpc.kiosk.KioskUtils;
import com.branezo.dpc.notify.NotificationUtils;
import com.branezo.routerservice.bean.GeoFenceReport;
import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.routerservice.work.AlertReportWork;
import com.branezo.system.core.DeviceApiManager;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.AlertData;
import com.branezo.toolkit.bean.DeviceTimeFence;
import com.branezo.toolkit.bean.LocationFence;
import com.branezo.toolkit.bean.LockRecord;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.TimeFence;
import com.branezo.toolkit.db.AlertDataDao;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.DeviceUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.utils.TimeUtils;
import com.branezo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stateless holder of static alert logic. All persistent state lives in SPUtils, PrefManager and
 * the database.
 */
public class AlertHandler {
    private static final String TAG = "AlertHandler";

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private AlertHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * ALERT_FIRST has no initializer, so it is 0. The four values are the statuses returned by
     * getAlertStatus and read by isShowAlert.
     */
    public static int ALERT_FIRST;
    public static int ALERT_SYNC_DATA = 1;
    public static int ALERT_NEW_MESSAGE = 2;
    public static int ALERT_PERIOD_MONITOR = 3;

    /**
     * Runs on the database pool, so the caller returns at once. customId must parse to the id of a
     * stored LocationFence, or the task logs and stops.
     */
    public static void onGeoTrigger(GeoFenceReport geoFenceReport, int status, String customId) {
        LogUtils.d(TAG, "onGeoTrigger==>status:" + status + " customeId=>" + customId);

        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                // Starts at 0, and stays 0 when parsing fails, so the lookup below then uses id 0.
                int alertId = 0;
                if (TextUtils.isEmpty(customId)) {
                    LogUtils.e(TAG, "customeId is null");
                    return;
                }
                try {
                    alertId = Integer.parseInt(customId);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.wtf(TAG, "onGeoTrigger parse alertId failed ", e);
                }
                LocationFence locationFence = TabcontrolDb.getInstance().getLocationDao().getById(alertId);
                if (locationFence == null) {
                    LogUtils.e("get locationFence failed: alertId==> " + alertId);
                    return;
                }

                // The new status is saved before getAll(1) runs, so the query already sees this
                // transition.
                locationFence.setStatus(status);
                TabcontrolDb.getInstance().getLocationDao().update(locationFence);

                // A non-empty result takes the first branch and unlocks; an empty one takes the
                // lock path.
                List<LocationFence> inLocks = TabcontrolDb.getInstance().getLocationDao().getAll(1);

                // Locking depends on whether any stored fence matches the "lock" count query, not
                // only on the fence that fired.
                boolean isLock = false;
                if (TabcontrolDb.getInstance().getLocationDao().getLockCount("lock") > 0) {
                    isLock = true;
                }
                LogUtils.d("地理围栏配置，isLock==" + isLock);
                // Clearing geo_fence_report_key here re-arms the one-time report for the next time
                // the query comes back empty.
                if (inLocks != null && !inLocks.isEmpty()) {
                    LogUtils.e("有一个在地理围栏之内，不需要锁屏");
                    SPUtils.instance().put("geo_fence_report_key", false);
                    KioskUtils.unLock(alertId, 4);
                } else {
                    LogUtils.e("当前不在所有地理围栏之内" + alertId);
                    // The flag makes startGeoFence run once per stretch of empty results. The
                    // message and lock below still run on every trigger.
                    boolean isAlert = SPUtils.instance().getBoolean("geo_fence_report_key", false);
                    LogUtils.d("isGeoFenceReport : " + isAlert);
                    if (!isAlert) {
                        AlertReportWork.startGeoFence(geoFenceReport, customId);
                        SPUtils.instance().put("geo_fence_report_key", true);
                    }
                    // Lock type 4 is the type this method passes for both lock and unlock.
                    AlertHandler.handleMessage(isLock, locationFence.getNotification());
                    if (isLock) {
                        KioskUtils.lock(alertId, 4);
                    } else {
                        KioskUtils.unLock(alertId, 4);
                    }
                }
            }
        });
    }

    /**
     * Detects a battery drop of at least size[0] percentage points against a baseline that
     * restarts every hour. It reports at most once per calendar day.
     */
    public static void checkBatteryPowerAlert() {
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                AlertDataDao alertDao = TabcontrolDb.getInstance().getAlertDao();
                final AlertData alertData = alertDao.getByType(10);
                // The daily guard runs before the config is read. Once a report has gone out
                // today, even a disabled rule is not reset here.
                long batteryTime = SPUtils.instance().getLong("alert_battery_report_time", -1);
                if (TimeUtils.isSameDay(batteryTime, System.currentTimeMillis())) {
                    LogUtils.d("当天已经上报过电池掉电不在上报");
                    return;
                }

                // The rule is type 10 and is active only when value is 1 and size is non-empty.
                // Otherwise the baseline is cleared to count -1 and time 0, so the next enable
                // starts fresh.
                if (alertData == null || alertData.getSize() == null || alertData.getSize().isEmpty() || alertData.getValue() != 1) {
                    LogUtils.d("Battery power alertData is null");
                    PrefManager.getInstance().setAlertBatteryCount(-1);
                    PrefManager.getInstance().setAlertBatteryTime(0);
                    return;
                }
                LogUtils.d("BatteryPowerAlert : " + alertData);

                // lastAlertTime is read once. After the clock-back reset below, now minus this
                // stale value is negative, so the one-hour reset does not fire a second time.
                long lastAlertTime = PrefManager.getInstance().getAlertBatteryTime();
                long currentTime = System.currentTimeMillis();
                // 时间往后调整首次获取到
                if (currentTime < lastAlertTime) {
                    LogUtils.d("时间往后调整超过1个小时,重新记录时间和当前电量");
                    PrefManager.getInstance().setAlertBatteryTime(System.currentTimeMillis());
                    PrefManager.getInstance().setAlertBatteryCount(Integer.parseInt(DeviceUtils.getBatteryLevel()));
                }

                // 时间超过1个小时重置
                if (lastAlertTime <= 0 || System.currentTimeMillis() - lastAlertTime > 1 * 60 * 60 * 1000) {
                    LogUtils.d("时间超过1个小时，重新记录时间和电量");
                    PrefManager.getInstance().setAlertBatteryTime(System.currentTimeMillis());
                    PrefManager.getInstance().setAlertBatteryCount(Integer.parseInt(DeviceUtils.getBatteryLevel()));
                }

                // Example: baseline 80 set at 10:00, level 68 at 10:40, size[0] = 10. Then 80 - 68
                // = 12 >= 10, so it notifies and reports. getBatteryLevel must return a decimal
                // integer string, or parseInt throws and ends the task.
                if (PrefManager.getInstance().getAlertBatteryCount() - Integer.parseInt(DeviceUtils.getBatteryLevel()) >= alertData.getSize().get(0)
                        && !alertData.getNotification().isEmpty()) {
                    // 上报电池掉电
                    NotificationUtils.sendMessage(NotificationUtils.MESSAGE_ALTER_ID, "", alertData.getNotification());
                    AlertReportWork.startBatteryPower(alertData);
                    // Stamping today's time makes the same-day check at the top skip every later
                    // run until the date changes.
                    SPUtils.instance().put("alert_battery_report_time", System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * 获取到服务端的数据时会调用这个操作
     */
    public static void initBatteryPowerAlert() {
        // Seeds the drain baseline only when none exists, so a config refresh does not restart a
        // running one-hour window.
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                AlertDataDao alertDao = TabcontrolDb.getInstance().getAlertDao();
                AlertData alertData = alertDao.getByType(10);
                if (alertData == null || alertData.getSize() == null || alertData.getSize().isEmpty() || alertData.getValue() != 1) {
                    LogUtils.d("Battery power alertData is null");
                    PrefManager.getInstance().setAlertBatteryCount(-1);
                    PrefManager.getInstance().setAlertBatteryTime(0);
                    return;
                }

                if (PrefManager.getInstance().getAlertBatteryTime() <= 0) {
                    LogUtils.d("初始化开始，记录时间和当前电量");
                    PrefManager.getInstance().setAlertBatteryTime(System.currentTimeMillis());
                    PrefManager.getInstance().setAlertBatteryCount(Integer.parseInt(DeviceUtils.getBatteryLevel()));
                }
            }
        });

    }

    /**
     * batteryLevel is a percentage compared against each size of the type 1 rule. status decides
     * whether a repeat hit re-sends the report and message.
     */
    public static void checkBatteryAlert(int batteryLevel, int status) {

        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                AlertDataDao alertDao = TabcontrolDb.getInstance().getAlertDao();
                final AlertData alertData = alertDao.getByType(1);
                if (alertData == null) {
                    LogUtils.d("Battery alertData is null");
                    return;
                }

                if (alertData.getSize() == null || alertData.getSize().isEmpty()) {
                    LogUtils.d("Battery alertData is null");
                    return;
                }
                // 设备在充电时，无论电量是否低于阈值，都不触发告警
                if (Utils.isCharging()) {
                    LogUtils.d("device is Charging");
                    return;
                }
                // Disabling the rule clears every battery threshold flag and the stored alerts
                // version. The next updateAlterData is then treated as ALERT_FIRST.
                if (alertData.getValue() != 1) {
                    for (String key : SPUtils.instance().getAll().keySet()) {
                        if (key.startsWith("battery_report_key") || key.startsWith("alerts_version")) {
                            SPUtils.instance().remove(key);
                        }
                    }
                    LogUtils.d("Battery alertValue is null");
                    return;
                }
                // Sizes are checked in list order and the first one above the level wins. Example:
                // sizes [10, 20] at level 15: 15 < 10 fails, so the flag for 10 is cleared; 15 <
                // 20 passes, so it triggers with 20.
                for (long size : alertData.getSize()) {
                    if (batteryLevel < size) {
                        onBatteryTigger(batteryLevel, size, alertData, status);
                        return;
                    } else {
                        SPUtils.instance().put(getBatteryKey(size), false);
                        continue;
                    }
                }
                // Reached only when the level is at or above every size, which lifts any lock this
                // rule holds.
                LogUtils.d("Battery alertData not in data interval");
                KioskUtils.unLock(alertData.getAlertId(), alertData.getAlertType());
            }
        });
    }

    /**
     * Called with the first threshold the reading fell below. Any lock or unlock for the rule is
     * applied on every call, even when the report is suppressed.
     */
    private static void onBatteryTigger(int batterylevel, long size, AlertData alertData, int status) {
        LogUtils.d("onBatteryTigger(level:" + batterylevel + ",size:" + size + ",alertData:" + alertData.toString() + ")");

        // Reports and messages on the first crossing of this threshold. With status ALERT_FIRST or
        // ALERT_NEW_MESSAGE, it does so again even if already flagged.
        if (!SPUtils.instance().getBoolean(getBatteryKey(size)) || isShowAlert(status)) {
            SPUtils.instance().put(getBatteryKey(size), true);
            AlertReportWork.startBattery((int) size, alertData);

            handleMessage(alertData.isLock(), alertData.getNotification());
        }
        if (alertData.isLock()) {
            KioskUtils.lock(alertData.getAlertId(), alertData.getAlertType());
        } else {
            KioskUtils.unLock(alertData.getAlertId(), alertData.getAlertType());
        }
    }

    /**
     * One flag per threshold value. Example: size 20 gives battery_report_key_20, which the prefix
     * scans match for removal.
     */
    private static String getBatteryKey(long size) {
        return "battery_report_key_" + size;
    }

    /**
     * taskData.extend holds the full JSON list of alert rules. A null taskData is handled as an
     * empty payload.
     */
    public static void updateAlterData(final TaskData taskData) {
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                String extend = taskData == null ? "" : taskData.getExtend();
                AlertDataDao alertDao = TabcontrolDb.getInstance().getAlertDao();
                // Full replace: old rules are deleted before parsing, so a payload that fails to
                // parse leaves no rules stored.
                alertDao.deleteAll();

                SPUtils.instance().put("battery_alert_enable", false);
                List<AlertData> alertDatas = GsonUtils.fromJson(extend, new TypeToken<List<AlertData>>() {
                }.getType());
                if (alertDatas != null && !alertDatas.isEmpty()) {
                    alertDao.insert(alertDatas);
                } else {
                    // An empty rule set wipes all threshold flags, the time-fence flag and the
                    // stored version. It also resets the drain baseline each time a key matches.
                    for (String key : SPUtils.instance().getAll().keySet()) {
                        if (key.startsWith("battery_report_key") || key.startsWith("ram_report_key")
                                || key.startsWith("rom_report_key") || key.startsWith("device_time_fence_key")
                                || key.startsWith("alerts_version")) {
                            SPUtils.instance().remove(key);
                            PrefManager.getInstance().setAlertBatteryCount(-1);
                            PrefManager.getInstance().setAlertBatteryTime(0);
                        }
                    }
                    LogUtils.e("AlterData parse is empty==>" + extend);
                }
                // Runs after the new rules are stored, so it compares lock records against the new
                // configuration.
                mergeLockConfig();

                // Only a non-empty payload gets a status, which also updates alerts_version. The
                // three checks below each queue their own pool task.
                if (extend != null && !TextUtils.isEmpty(extend)) {
                    int status = getAlertStatus(taskData);
                    LogUtils.i("alert status = " + status);
                    checkPeriodMonitor(status);

                    //  获取到服务端配置马上监测电池电量和内容
                    checkBatteryAlert(Integer.parseInt(DeviceUtils.getBatteryLevel()), status);
                    // 获取到服务端配置马上监测是否符合电池掉电条件
                    initBatteryPowerAlert();
                }
            }
        });
    }

    /**
     * Drops lock records of types 1, 2, 3 and 8 whose rule no longer exists or now has value 0.
     * checkUnlock runs only if at least one record was deleted.
     */
    private static void mergeLockConfig() {
        List<Integer> types = new ArrayList<>();
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(8);

        List<LockRecord> records = TabcontrolDb.getInstance().getLockRecordDao().getByTypes(types);
        if (records != null && !records.isEmpty()) {
            int deleteCount = 0;
            for (LockRecord lockRecord : records) {
                AlertData alertData = TabcontrolDb.getInstance().getAlertDao().getDetail(lockRecord.getAlertId(), lockRecord.getAlertType());
                if (alertData == null || alertData.getValue() == 0) {
                    deleteCount += TabcontrolDb.getInstance().getLockRecordDao().delete(lockRecord);
                }
            }

            if (deleteCount > 0) {
                KioskUtils.checkUnlock();
            }
        }
    }

    /**
     * Types 2, 3 and 8 are the periodic checks. The alarm is scheduled when any such rule exists
     * and cancelled when none do.
     */
    public static void checkPeriodMonitor(int status) {
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                AlertDataDao alertDao = TabcontrolDb.getInstance().getAlertDao();
                // Type 8 is dispatched below, though the log text names only 2 and 3.
                List<AlertData> alertDatas = alertDao.getByTypes(2, 3, 8);
                if (alertDatas == null || alertDatas.isEmpty()) {
                    LogUtils.e("getTypes (2,3) is empty");
                    AlarmUtils.CancelAlertCheck(ToolKitApp.getApplication());
                    return;
                }
                AlarmUtils.AlertCheck(ToolKitApp.getApplication());
                for (AlertData data : alertDatas) {
                    if (data.getAlertType() == 2) {
                        checkRamAlert(data, status);
                    } else if (data.getAlertType() == 3) {
                        checkRomAlert(data, status);
                    } else if (data.getAlertType() == 8) {
                        checkDeviceTimeFenceAlert(data);
                    }
                }
            }
        });
    }

    /**
     * Same threshold scheme as checkBatteryAlert, run against getRemainRam and the ram_report_key
     * flags. It is called synchronously from the periodic task.
     */
    public static void checkRamAlert(AlertData alertData, int status) {
        LogUtils.d("checkRamAlert==>" + alertData.toString());
        if (alertData.getSize() == null || alertData.getSize().isEmpty()) {
            LogUtils.d("ram alertData is null");
            return;
        }
        // Clearing the ram flags means re-enabling the rule reports again on the first crossing.
        if (alertData.getValue() != 1) {
            for (String key : SPUtils.instance().getAll().keySet()) {
                if (key.startsWith("ram_report_key")) {
                    SPUtils.instance().remove(key);
                }
            }
            LogUtils.d("ram alertValue is null");
            return;
        }

        // Each size is compared directly with this value, so sizes must use the unit getRemainRam
        // returns.
        long availRam = DeviceApiManager.getInstance().getRemainRam();
        LogUtils.d("checkRamAlert--remain=>" + availRam);
        for (long size : alertData.getSize()) {
            if (availRam < size) {
                onRamTigger(availRam, size, alertData, status);
                return;
            } else {
                SPUtils.instance().put(getRamReportKey(size), false);
                continue;
            }
        }
        LogUtils.d("ram alertData not in data interval");
        KioskUtils.unLock(alertData.getAlertId(), alertData.getAlertType());
    }

    /**
     * The report carries the crossed size and the total RAM. Lock handling runs on every call, as
     * in onBatteryTigger.
     */
    private static void onRamTigger(long availRam, long size, AlertData alertData, int status) {
        LogUtils.d("onRamTigger(availRam:" + availRam + ",size:" + size + ",alertData:" + alertData.toString() + ")");

        // Repeat hits are silent for ALERT_SYNC_DATA and ALERT_PERIOD_MONITOR, and re-sent for
        // ALERT_FIRST and ALERT_NEW_MESSAGE.
        if (!SPUtils.instance().getBoolean(getRamReportKey(size)) || isShowAlert(status)) {
            SPUtils.instance().put(getRamReportKey(size), true);
            AlertReportWork.startStorage(size, DeviceApiManager.getInstance().getTotalRam(), alertData);

            handleMessage(alertData.isLock(), alertData.getNotification());
        }
        if (alertData.isLock()) {
            KioskUtils.lock(alertData.getAlertId(), alertData.getAlertType());
        } else {
            KioskUtils.unLock(alertData.getAlertId(), alertData.getAlertType());
        }
    }

    /**
     * Storage version of checkRamAlert, using getRemainRom and the rom_report_key flags.
     */
    public static void checkRomAlert(AlertData alertData, int status) {
        LogUtils.d("checkRomAlert==>" + alertData.toString());
        if (alertData.getSize() == null || alertData.getSize().isEmpty()) {
            LogUtils.d("rom alertData is null");
            return;
        }
        if (alertData.getValue() != 1) {
            for (String key : SPUtils.instance().getAll().keySet()) {
                if (key.startsWith("rom_report_key")) {
                    SPUtils.instance().remove(key);
                }
            }
            LogUtils.d("rom alertValue is null");
            return;
        }

        // As with RAM, sizes are compared directly with this value, so they must share its unit.
        long remainRom = DeviceApiManager.getInstance().getRemainRom();
        LogUtils.d("checkRomAlert---remainRom=>" + remainRom);
        for (long size : alertData.getSize()) {
            if (remainRom < size) {
                onRomTigger(remainRom, size, alertData, status);
                return;
            } else {
                SPUtils.instance().put(getRomReportKey(size), false);
                continue;
            }
        }
        LogUtils.d("checkRomAlert alertData not in data interval");
        KioskUtils.unLock(alertData.getAlertId(), alertData.getAlertType());
    }

    /**
     * Same as onRamTigger, with the total storage passed to startStorage.
     */
    private static void onRomTigger(long remainRom, long size, AlertData alertData, int status) {
        LogUtils.d("onRomTigger(remainRom:" + remainRom + ",size:" + size + ",alertData:" + alertData.toString() + ")");

        if (!SPUtils.instance().getBoolean(getRomReportKey(size)) || isShowAlert(status)) {
            SPUtils.instance().put(getRomReportKey(size), true);
            AlertReportWork.startStorage(size, DeviceApiManager.getInstance().getTotalRom(), alertData);

            handleMessage(alertData.isLock(), alertData.getNotification());
        }
        if (alertData.isLock()) {
            KioskUtils.lock(alertData.getAlertId(), alertData.getAlertType());
        } else {
            KioskUtils.unLock(alertData.getAlertId(), alertData.getAlertType());
        }
    }

    /**
     * Triggers when the current time falls outside every allowed window. Inside one, the single
     * time-fence flag is cleared and lock type 8 is released.
     */
    public static void checkDeviceTimeFenceAlert(AlertData alertData) {
        LogUtils.d("checkDeviceTimeFenceAlert==>" + alertData.toString());

        if (!isDeviceTimeValid()) {
            onDeviceTimeFenceTigger(alertData);
        } else {
            SPUtils.instance().put("device_time_fence_key", false);
            KioskUtils.unLock(alertData.getAlertId(), 8);
        }
    }

    /**
     * Returns true when no fences are stored, or when any fence names today and the current time
     * lies within one of its ranges. Otherwise it returns false, which triggers the alert.
     */
    private static boolean isDeviceTimeValid() {
        List<DeviceTimeFence> deviceTimeFences = TabcontrolDb.getInstance().getDeviceTimeFenceDao().getAll();
        if (deviceTimeFences == null || deviceTimeFences.isEmpty()) {
            return true;
        }

        for (DeviceTimeFence deviceTimeFence : deviceTimeFences) {
            List<TimeFence> timeFences = deviceTimeFence.getTimeFence();
            deviceTimeFence.getAlertId();
            for (TimeFence timeFence : timeFences) {
                // Today is matched by the string form of getDayOfWeek being contained in the fence
                // name. The name must therefore embed that value, not a weekday word.
                String day = "" + TimeUtils.getDayOfWeek(Calendar.getInstance().getTime());
                if (timeFence.getName().contains(day)) {
                    for (TimeFence.TimeVal timeVal : timeFence.getTimeVal()) {
                        if (TimeUtils.isTimeInScope(timeVal.getStartTime(), timeVal.getEndTime())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * One shared flag covers all time fences, so the message is sent once until a valid time
     * clears it. status is not consulted here.
     */
    private static void onDeviceTimeFenceTigger(AlertData alertData) {
        LogUtils.d("onDeviceTimeFenceTigger(“alertData:" + alertData.toString() + ")");
        if (!SPUtils.instance().getBoolean("device_time_fence_key")) {
            SPUtils.instance().put("device_time_fence_key", true);
            handleMessage(alertData.isLock(), alertData.getNotification());
        }
        if (alertData.isLock()) {
            KioskUtils.lock(alertData.getAlertId(), alertData.getAlertType());
        } else {
            KioskUtils.unLock(alertData.getAlertId(), alertData.getAlertType());
        }
    }

    /**
     * Returns false only for ALERT_SYNC_DATA (1) and ALERT_PERIOD_MONITOR (3). ALERT_FIRST (0),
     * ALERT_NEW_MESSAGE (2) and any other value return true.
     */
    public static boolean isShowAlert(int status) {
        if (status == ALERT_SYNC_DATA || status == ALERT_PERIOD_MONITOR) {
            LogUtils.d("ram/rom/battery data sync or period monitor");
            return false;
        }
        LogUtils.d("first ram/rom alert or new message");
        return true;
    }


    /**
     * ram/rom/battery
     * 1、首次 showAlert
     * 2、数据同步或周期检测：不显示弹层
     * 3、新消息 showAlert
     */
    private static int getAlertStatus(TaskData taskData) {
        // With no stored version, status is ALERT_FIRST and the incoming version is saved. An
        // equal version gives ALERT_SYNC_DATA, and a different one gives ALERT_NEW_MESSAGE and is
        // saved. taskData must be non-null here.
        String version = SPUtils.instance().getString("alerts_version", "");
        if (TextUtils.isEmpty(version)) {
            int status = ALERT_FIRST;
            SPUtils.instance().put("alerts_version", taskData.getVersion());
            return status;
        } else {
            // Only a matching version skips the write, so the stored version always ends equal to
            // the latest taskData version.
            if (version.equals(taskData.getVersion())) {
                return ALERT_SYNC_DATA;
            }
            int status = ALERT_NEW_MESSAGE;
            SPUtils.instance().put("alerts_version", taskData.getVersion());
            return status;
        }
    }

    /**
     * Per-threshold RAM flag key, matched by the ram_report_key prefix scans.
     */
    private static String getRamReportKey(long size) {
        return "ram_report_key_" + size;
    }

    private static String getRomReportKey(long size) {
        return "rom_report_key_" + size;
    }

    /**
     * An empty or null message returns before the notification and before the bus post. In that
     * case no lock dialog signal is sent, even when isLock is true.
     */
    public static void handleMessage(final boolean isLock, final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        LogUtils.i("alert message --> value = " + message);
        // All alerts share MESSAGE_ALTER_ID with an empty title.
        NotificationUtils.sendMessage(NotificationUtils.MESSAGE_ALTER_ID, "", message);
        SPUtils.instance().put("LOCK_DIALOG_MESSAGE_KEY", message);
        // The text is saved under LOCK_DIALOG_MESSAGE_KEY before the post, so an observer can read
        // it from SPUtils. postValue is LiveData's background-thread setter, and when several
        // posts arrive before the main thread runs, only the last reaches observers.
        LiveDataBus.get().with("alert_message").postValue(isLock);
    }
}
