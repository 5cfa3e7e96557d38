/*
 * Keeps the stored fence tables, the lock records and the app suspension state in step, as static
 * helpers over DAOs from TabcontrolDb. The public update and delete methods queue work on the
 * database thread pool. That work replaces a fence table and then reconciles its dependents. Lock
 * records of type 4 go with location fences and type 8 with device time fences; a record is
 * deleted once its fence is gone or has value 0, and KioskUtils.checkUnlock runs only when
 * something was deleted. App time fences instead drive package suspension through the device
 * policy gateway, together with each app's stored AppPolicy. The merge and check methods work on
 * the calling thread.
 */
package com.branezo.routerservice.db;

import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteConstraintException;

import com.branezo.dpc.core.DevicePolicyManagerGateway;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.KioskUtils;
import com.branezo.routerservice.alert.geo.GaoLocationUtils;
import com.branezo.toolkit.bean.AppPolicy;
import com.branezo.toolkit.bean.AppTimeFence;
import com.branezo.toolkit.bean.DeviceTimeFence;
import com.branezo.toolkit.bean.LocationFence;
import com.branezo.toolkit.bean.LockRecord;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.db.AppPolicyDao;
import com.branezo.toolkit.db.AppTimeFenceDao;
import com.branezo.toolkit.db.DeviceTimeFenceDao;
import com.branezo.toolkit.db.LocationDao;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.db.TaskDao;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.TimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class MdmDbHelper {

    /**
     * The DAOs are fetched once, when the class initializes, so TabcontrolDb.getInstance() must be
     * usable before any helper here is first touched.
     */
    private static final TaskDao taskDao = TabcontrolDb.getInstance().getTaskDao();
    private static final LocationDao locationDao = TabcontrolDb.getInstance().getLocationDao();
    private static final DeviceTimeFenceDao deviceTimeFenceDao = TabcontrolDb.getInstance().getDeviceTimeFenceDao();
    private static final AppTimeFenceDao appTimeFenceDao = TabcontrolDb.getInstance().getAppTimeFenceDao();
    private static final AppPolicyDao appPolicyDao = TabcontrolDb.getInstance().getAppPolicyDao();


    /**
     * Returns at once; the insert runs later on the database pool. saveTasksInThread does the same
     * insert on the caller's thread.
     */
    public static void saveTasks(final List<TaskData> list) {
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                taskDao.insert(list);
            }
        });
    }

    public static void saveTasksInThread(final List<TaskData> list) {
        taskDao.insert(list);
    }



    /**
     * addGeofences runs only if at least one type-4 record points at a live fence. For example,
     * three records with two live fences register the full list twice.
     */
    public static void checkLocalFence() {
        List<LockRecord> locations = TabcontrolDb.getInstance().getLockRecordDao().getByType(4);
        if (locations == null || locations.isEmpty()) {
            return;
        }
        for (LockRecord lock : locations) {
            LocationFence fence = TabcontrolDb.getInstance().getLocationDao().getById(lock.getAlertId());
            // A missing or zero-valued fence skips its record. Each remaining record registers the
            // full fence list again.
            if (fence == null || fence.getValue() == 0) {
                continue;
            }
            GaoLocationUtils.getInstance().addGeofences(TabcontrolDb.getInstance().getLocationDao().getAll());
        }
    }

    /**
     * res adds up the counts returned by delete. Two orphaned records give res 2 and one
     * checkUnlock call; when none is orphaned, unlock is not checked.
     */
    public static void mergeLockByGeo() {
        List<LockRecord> locations = TabcontrolDb.getInstance().getLockRecordDao().getByType(4);
        if (locations == null || locations.isEmpty()) {
            return;
        }
        int res = 0;
        for (LockRecord lock : locations) {
            LocationFence fence = TabcontrolDb.getInstance().getLocationDao().getById(lock.getAlertId());
            if (fence == null || fence.getValue() == 0) {
                res = res + TabcontrolDb.getInstance().getLockRecordDao().delete(lock);
                continue;
            }
        }
        if (res > 0) {
            KioskUtils.checkUnlock();
        }
    }


    /**
     * The release pass must run while the old fences are still stored. With false, every installed
     * fenced package maps to true and so gets isSuspendedApp false. After deleteAll, nothing would
     * tell which packages to release.
     */
    public static void deleteAppTimeFence() {
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                mergeSuspendedByAppTimeFence(false);
                appTimeFenceDao.deleteAll();
            }
        });
    }

    /**
     * Deleting first makes every type-8 lookup in the merge find no fence, so all such lock
     * records are removed.
     */
    public static void deleteDeviceTimeFence() {
        ThreadManager.getDataBaseThreadPool().add(
                new Runnable() {
                    @Override
                    public void run() {
                        deviceTimeFenceDao.deleteAll();
                        mergeLockByDeviceTimeFence();
                    }
                }
        );
    }

    public static void mergeLockByDeviceTimeFence() {
        List<LockRecord> records = TabcontrolDb.getInstance().getLockRecordDao().getByType(8);
        if (records == null || records.isEmpty()) {
            return;
        }
        int res = 0;
        for (LockRecord lock : records) {
            DeviceTimeFence fence = TabcontrolDb.getInstance().getDeviceTimeFenceDao().getById(lock.getAlertId());
            if (fence == null || fence.getValue() == 0) {
                res = res + TabcontrolDb.getInstance().getLockRecordDao().delete(lock);
                continue;
            }
        }
        if (res > 0) {
            KioskUtils.checkUnlock();
        }
    }


    /**
     * Merging after the insert drops only the lock records whose alert id is missing from the new
     * list or whose fence has value 0.
     */
    public static void updateAllDeviceTimeFence(final List<DeviceTimeFence> list) {
        ThreadManager.getDataBaseThreadPool().add(
                new Runnable() {
                    @Override
                    public void run() {
                        deviceTimeFenceDao.deleteAll();
                        if (list != null && !list.isEmpty()) {
                            deviceTimeFenceDao.insert(list);
                        }
                        mergeLockByDeviceTimeFence();
                    }
                }
        );
    }

    /**
     * Old fences are released before the table is replaced, and the new set is checked against the
     * clock only when it is non-empty. With old fences for app A and new ones for app B, A is
     * first released and B is then suspended or allowed by its windows.
     */
    public static void updateAllAppTimeFence(final List<AppTimeFence> list) {
        ThreadManager.getDataBaseThreadPool().add(
                new Runnable() {
                    @Override
                    public void run() {
                        mergeSuspendedByAppTimeFence(false);
                        appTimeFenceDao.deleteAll();
                        if (list != null && !list.isEmpty()) {
                            appTimeFenceDao.insert(list);
                            mergeSuspendedByAppTimeFence(true);
                        }
                    }
                }
        );
    }


    public static void checkPeriodAppTimeFence() {
        ThreadManager.getDataBaseThreadPool().add(
                new Runnable() {
                    @Override
                    public void run() {
                        mergeSuspendedByAppTimeFence(true);
                    }
                }
        );
    }

    /**
     * merge appTimeFences suspended status with currently already suspend status
     * @param isCheckPeriod for period work local task check
     */
    public static void mergeSuspendedByAppTimeFence(boolean isCheckPeriod) {
        LogUtils.w("appTimeFences -> start check");
        // Entries are keyed by package name: a package is in its time when any of its fences says so.
        String preAppName = "";
        List<AppTimeFence> appTimeFences = appTimeFenceDao.getAll();
        Map<String, Boolean> appSuspendedMap = new HashMap<>();
        if (appTimeFences != null && appTimeFences.size() > 0) {
            LogUtils.w("appTimeFences -> list size = " + appTimeFences.size());
            for (int i = 0; i < appTimeFences.size(); i++) {
                AppTimeFence fence = appTimeFences.get(i);
                // preAppName always ends up equal to the current fence's package, so each map
                // entry is that package.
                if (!preAppName.equals(fence.getPkgName())) {
                    preAppName = fence.getPkgName();
                }
                // A package starts at false, meaning "not in time"; later fences of the same
                // package can only raise it to true. A package that is not installed keeps false
                // and is passed on as to be suspended.
                appSuspendedMap.putIfAbsent(preAppName, false);
                if (AppUtils.isAppInstalled(fence.getPkgName())) {
                    if (isCheckPeriod) {
                        // The fence name is matched against the string form of
                        // TimeUtils.getDayOfWeek for now. If that gives 3, a name containing "3"
                        // is checked and others are skipped.
                        if (fence.getName().contains("" + TimeUtils.getDayOfWeek(Calendar.getInstance().getTime()))) {
                            for (AppTimeFence.TimeVal timeVal : fence.getTimeVal()) {
                                boolean isTimeInScope = TimeUtils.isTimeInScope(timeVal.getStartTime(), timeVal.getEndTime());
                                // Any window in scope marks the package true, and nothing sets it
                                // back, so one matching window among all its fences is enough.
                                if (isTimeInScope) {
                                    appSuspendedMap.put(preAppName, true);
                                }
                            }
                        }
                    } else {
                        LogUtils.w("appTimeFences -> reset suspended to false");
                        appSuspendedMap.put(preAppName, true);
                    }
                } else {
                    LogUtils.w("appTimeFences -> app not installed,packageName:" + fence.getPkgName());
                }
            }

            appSuspendedMap.forEach(new BiConsumer<String, Boolean>() {
                @Override
                public void accept(String pkgName, Boolean isTimeInScope) {
                    LogUtils.w("appTimeFences -> pkgName = " + pkgName + ", isTimeInScope = " + isTimeInScope);
                    // The map holds "in time", so it is inverted: true here asks for no suspension
                    // from the time rule.
                    checkAppPolicy(pkgName, !isTimeInScope);
                }
            });
        } else {
            LogUtils.i("appTimeFences -> appTimeFences is null or empty");
        }
    }



    private static void checkAppPolicy(String pkgName, boolean isSuspendedApp) {
        DevicePolicyManagerGateway dpm = EasyDevicePolicyManager.instance().getDpcGateWay();
        AppPolicy appPolicy = appPolicyDao.getByPkgName(pkgName);
        // With no stored policy the time rule alone decides.
        if (appPolicy == null) {
            LogUtils.w("appTimeFences -> appPolicy is null");
            dpm.setPackagesSuspended(new String[]{pkgName}, isSuspendedApp);
            return;
        }
        LogUtils.w("appTimeFences -> disable app = " + appPolicy.disableApp());
        try {
            boolean currentstat = true;
            // A package is suspended when its policy disables it or the time rule suspends it. For
            // example, disableApp true with the time in scope still gives true.
            if (appPolicy.disableApp() || isSuspendedApp) {
                currentstat = true;
            } else {
                currentstat = false;
            }
            // The state is written only when it differs from the current one. A
            // NameNotFoundException from either call skips the change, but the state-change event
            // below is still posted.
            if (dpm.isPackageSuspended(pkgName) != currentstat) {
                dpm.setPackagesSuspended(new String[]{pkgName}, currentstat);
            } else {
                LogUtils.w("appTimeFences -> app current suspended already is " + currentstat);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Posted only on the policy path; the null-policy branch returns before this.
        LiveDataBus.get().with("app_state_change", String.class).postValue(pkgName);
    }




    public static void updateAllLocations(final List<LocationFence> list) {
        ThreadManager.getDataBaseThreadPool().add(
                new Runnable() {
                    @Override
                    public void run() {
                        // A duplicate key aborts the insert and is only logged; the delete is in its
                        // transaction, so the stored fences and their geo locks stay.
                        try {
                            TabcontrolDb.getInstance().runInTransaction(new Runnable() {
                                @Override
                                public void run() {
                                    locationDao.deleteAll();
                                    if (list != null && !list.isEmpty()) {
                                        locationDao.insert(list);
                                    }
                                }
                            });
                        } catch (SQLiteConstraintException exception) {
                            LogUtils.e("unique constraint exist");
                            exception.printStackTrace();
                        }
                        // Geofences are registered from whatever the table holds after the
                        // transaction, new or old, and then type-4 locks are reconciled against
                        // the same table.
                        GaoLocationUtils.getInstance().addGeofences(locationDao.getAll());
                        mergeLockByGeo();
                    }
                }
        );
    }

    public static void deleteLocations() {
        ThreadManager.getDataBaseThreadPool().add(
                new Runnable() {
                    @Override
                    public void run() {
                        locationDao.deleteAll();
                        // null is passed in place of a fence list. The merge then removes every
                        // type-4 lock record, because each lookup in the emptied table finds no
                        // fence.
                        GaoLocationUtils.getInstance().addGeofences(null);
                        mergeLockByGeo();
                    }
                }
        );
    }
}
