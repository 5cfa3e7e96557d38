/*
 * Pins the device to a single launchable app through the appKiosk task path, optionally releasing
 * it after a given number of minutes. On the first pin, pin saves the existing appKiosk task row
 * and kiosk app list into a private preferences file, marks the pin active and applies a one-app
 * kiosk, then polls KioskLock until the target app is held. release restores that snapshot, or
 * switches kiosk off, and clears the preferences. onAlarm and onBoot drive the timed release
 * through an AlarmManager broadcast. Those preferences are the only shared state, and pin, release
 * and onAppKioskPolicy are synchronized so a pin and its timed release cannot interleave.
 */
package com.branezo.dpc.kiosk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.db.EasyDbHepler;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.utils.ExactAlarm;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * pinApp —— 把设备固定到单个应用，可选到时自动解除。
 *
 * 负责一切副作用：存/取快照、调底层原语、设解除闹钟。
 * 公共入口加同步锁，避免固定与到时自动解除同时发生。
 */
public final class PinController {

    /**
     * Holds the active flag, snapshots, target package and expiry; release and onAppKioskPolicy
     * wipe it with clear(), so every key here must belong to the pin.
     */
    private static final String PREF = "classpad_pin";
    private static final String K_ACTIVE = "active";
    /** 固定前的 appKiosk task 行 */
    private static final String K_TASK = "snapshot_task";
    private static final String K_APPS = "snapshot_apps";
    private static final String K_PKG = "pkg";
    /**
     * Epoch milliseconds at which the pin expires.
     */
    private static final String K_UNTIL = "until";   // 0=不过期

    /**
     * The same request code and intent are used for scheduling and cancelling, so both resolve to
     * one PendingIntent.
     */
    public static final int ALARM_REQUEST = 31;
    private static final String ALARM_ACTION = "com.easycontrol.mdm.custom_service";
    private static final String ALARM_RECEIVER = "com.branezo.routerservice.receiver.AlarmReceiver";

    private PinController() {
    }

    private static Context ctx() {
        return ToolKitApp.getApplication();
    }

    private static SharedPreferences sp() {
        return ctx().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static boolean isActive() {
        return sp().getBoolean(K_ACTIVE, false);
    }

    /**
     * 同步：触发固定，并等待固定真正生效；未生效则回退。
     *
     * @return null 表示成功，否则是要返回给调用方的错误信息
     */
    public static synchronized String pin(String pkg, int minutes) {
        Context c = ctx();
        if (!DpcUtils.isDeviceOwner(c)) {
            return "本应用不是设备所有者，无法固定应用";
        }
        // A null launch intent means there is nothing KioskUtils could bring to the front, so the
        // pin is refused before any state is written.
        if (c.getPackageManager().getLaunchIntentForPackage(pkg) == null) {
            return "应用未安装、没有启动入口或已被隐藏：" + pkg;
        }
        // 已被挂起的应用无法固定，直接报错
        try {
            if (((DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE))
                    .isPackageSuspended(ToolKitApp.getAdminComponent(), pkg)) {
                return "应用已被挂起，无法固定：" + pkg;
            }
        } catch (Exception ignored) {
            // 查询失败时忽略，继续固定
        }

        SharedPreferences sp = sp();
        boolean alreadyActive = sp.getBoolean(K_ACTIVE, false);

        // 首次固定：先存原状态（已处于固定时不再覆盖原快照，按原状态恢复）
        if (!alreadyActive) {
            TaskData taskData = TabcontrolDb.getInstance().getTaskDao().getTask("appKiosk");
            List<KioskApp> apps = TabcontrolDb.getInstance().getKioskAppDao().getAll();
            sp.edit()
                    .putString(K_TASK, taskData == null ? "" : GsonUtils.toJson(taskData))
                    .putString(K_APPS, GsonUtils.toJson(apps == null ? new ArrayList<>() : apps))
                    .commit();
        }

        // 先写状态再动系统
        long until = minutes > 0 ? System.currentTimeMillis() + minutes * 60_000L : 0;
        // commit() writes synchronously, so if the process dies mid-switch, onBoot and release
        // still find the active flag and snapshot.
        sp.edit()
                .putBoolean(K_ACTIVE, true)
                .putString(K_PKG, pkg)
                .putLong(K_UNTIL, until)
                .commit();

        if (KioskLock.isLocked()) KioskLock.releaseCurrent("重新固定");

        SPUtils.instance().remove("key_single_kiosk_app");
        TaskData data = new TaskData();
        data.setName("appKiosk");
        data.setValue(1);
        data.setExtend("[{\"pkgName\":\"" + pkg + "\"}]");
        KioskUtils.handleAppKiosk(data, true, NOOP, LOG_ERR);

        // A re-pin without a time limit cancels any alarm left by an earlier timed pin.
        if (until > 0) scheduleRelease(until); else cancelRelease();

        // 等到固定"稳定"才返回：要求 pinnedTo(pkg) 连续成立
        int stable = 0;
        // 27 polls × 300 ms is about 8.1 s. Any miss resets the counter, so hit, miss, hit, hit
        // succeeds only on the fourth poll.
        for (int i = 0; i < 27; i++) {                 // 最多 ~8s
            try { Thread.sleep(300); } catch (InterruptedException ignored) {}
            stable = KioskLock.pinnedTo(pkg) ? stable + 1 : 0;
            if (stable >= 2) {                         // 连续 ~0.6s 稳定在目标应用，才算成功
                LogUtils.w("pinApp 已固定到 " + pkg + (until > 0
                        ? "，" + minutes + " 分钟后自动解除" : "，直到 unpinApp"));
                return null;
            }
        }
        // Read before release() unlocks, so the error message reports the state the pin actually
        // reached.
        boolean wasLocked = KioskLock.isLocked();
        release("固定未生效，回滚");                    // 别留个没生效的半吊子状态
        return "约 8 秒内未进入固定状态（锁定任务=" + wasLocked
                + "，Kiosk 界面在前台=" + KioskActivity.isResumedNow() + "）";
    }

    /**
     * 同步：恢复固定前的状态（Pro / 普通 Kiosk，或关闭），并清掉 pin 快照。
     *
     * @param reason 仅用于日志
     * @return 是否真的执行了解除（false=原本就没在固定）
     */
    public static synchronized boolean release(String reason) {
        SharedPreferences sp = sp();
        // Returns false when not pinned, so a late alarm after a manual release, or a second
        // release, does nothing.
        if (!sp.getBoolean(K_ACTIVE, false)) return false;

        String taskJson = sp.getString(K_TASK, "");
        String appsJson = sp.getString(K_APPS, "[]");
        // clear() 而非 remove：保证任何字段都不会残留下次又被误读
        sp.edit().clear().commit();
        cancelRelease();

        // A missing snapshot falls back to "[]", restoring an empty kiosk app list.
        List<KioskApp> apps = GsonUtils.fromJson(appsJson, new TypeToken<List<KioskApp>>() {
        }.getType());
        EasyDbHepler.replaceKioskApps(apps == null ? new ArrayList<>() : apps);

        SPUtils.instance().remove("key_single_kiosk_app");
        TaskData task = taskJson.isEmpty() ? null : GsonUtils.fromJson(taskJson, TaskData.class);
        // Only a snapshot value of 1 or 2 is restored. A missing, unparsable, null or other value
        // becomes value 0 with an empty app list.
        if (task == null || task.getValue() == null
                || (task.getValue() != 1 && task.getValue() != 2)) {
            task = new TaskData();
            task.setName("appKiosk");
            task.setValue(0);
            task.setExtend("[]");
        }
        // 解除前主动结束当前锁定
        KioskLock.releaseCurrent("解除固定");
        KioskUtils.handleAppKiosk(task, false, NOOP, LOG_ERR);
        LogUtils.w("pinApp 已解除（" + reason + "），恢复固定前的状态 appKiosk=" + task.getValue());
        return true;
    }

    /** 收到新的 appKiosk 策略：放弃 pin 快照 */
    public static synchronized void onAppKioskPolicy() {
        // Drops the snapshot without restoring it, so the new policy stays in force and a later
        // release returns false.
        if (sp().getBoolean(K_ACTIVE, false)) {
            sp().edit().clear().commit();
            cancelRelease();
            LogUtils.w("收到新的 appKiosk 策略，放弃 pinApp 的快照");
        }
    }

    /** 到期闹钟触发。放后台线程执行解除 */
    public static void onAlarm() {
        // release takes the class lock and does database and system work, so it runs off the
        // caller's thread and may wait for a pin in progress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                release("到时自动解除");
            }
        }).start();
    }

    /** 开机恢复：已到期则立刻解除，未到期则重新设闹钟 */
    public static void onBoot() {
        SharedPreferences sp = sp();
        if (!sp.getBoolean(K_ACTIVE, false)) return;
        long until = sp.getLong(K_UNTIL, 0);
        // Alarms do not survive a reboot: an expired pin is released now, a pending one is
        // rescheduled, and until=0 keeps the pin with no alarm.
        if (until > 0 && System.currentTimeMillis() >= until) {
            onAlarm();
        } else if (until > 0) {
            scheduleRelease(until);
        }
    }

    private static PendingIntent releaseIntent() {
        Intent in = new Intent(ALARM_ACTION)
                .setClassName(ctx(), ALARM_RECEIVER)
                .putExtra("task", ALARM_REQUEST);
        // From Android 12 on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getBroadcast(ctx(), ALARM_REQUEST, in, flags);
    }

    private static void scheduleRelease(long triggerAtMs) {
        AlarmManager am = (AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE);
        ExactAlarm.set(am, triggerAtMs, releaseIntent());
    }

    private static void cancelRelease() {
        AlarmManager am = (AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE);
        if (am != null) am.cancel(releaseIntent());
    }

    /**
     * Success callback for handleAppKiosk. LOG_ERR below only logs failures, so pin relies on its
     * own polling to detect failure.
     */
    private static final Consumer<Void> NOOP = new Consumer<Void>() {
        @Override
        public void accept(Void t) {
        }
    };

    private static final Consumer<Exception> LOG_ERR = new Consumer<Exception>() {
        @Override
        public void accept(Exception e) {
            LogUtils.w("pinApp 切换 Kiosk 出错：" + e.getMessage());
        }
    };
}
