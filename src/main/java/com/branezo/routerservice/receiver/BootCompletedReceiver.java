/*
 * Restores device-management state after boot and records the offline time on shutdown. Nothing
 * happens unless an enroll code is cached and imei_lock is off. The locked-boot stage disables the
 * lock feature, resumes interrupted log capture and checks app time fences. The full boot
 * re-enables the lock feature if the screen is still locked, starts a data sync or posts an
 * offline event for single-app kiosk, then notifies listeners after a delay. After the action
 * branch, every path that got past the early returns re-arms the self-update check and runs the
 * lease, PIN, hardware, time-fence and remote-control boot hooks, including on shutdown.
 */
package com.branezo.routerservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.branezo.dpc.kiosk.KioskUtils;
import com.branezo.dpc.kiosk.PinController;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.routerservice.db.MdmDbHelper;
import com.branezo.routerservice.log.LogCaptureManager;
import com.branezo.routerservice.remotecontrol.RemoteControlManager;
import com.branezo.routerservice.update.SelfUpdateGate;
import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.routerservice.utils.AutoLockUtils;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.routerservice.utils.HardwareScheduler;
import com.branezo.routerservice.utils.TimeFenceTicker;
import com.branezo.routerservice.work.TaskWork;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.InstallRestrictionLease;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LockUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.utils.ToolUtils;
import com.branezo.toolkit.work.DelayWork;

import java.io.IOException;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // An unenrolled device returns before anything else, including the key removal below.
            if (TextUtils.isEmpty(CacheUtils.getEnrollCode())) {
                return;
            }

            final String action = intent.getAction();
            LogUtils.d("action = " + action);
            // The single-kiosk time key is cleared for every action that passes enrollment, even
            // when imei_lock then stops processing.
            SPUtils.instance().remove("key_single_kiosk_time");
            if (SPUtils.instance().getBoolean("imei_lock")) {
                return;
            }

            boolean isKiosk = TextUtils.equals(SPUtils.instance().getString("kiosk_mode_key"), "kiosk_mode_mutiles");
            LogUtils.d("is multi kiosk mode = " + isKiosk);

            if (isKiosk) {
                //多应用 kiosk 模式下检查应用
                KioskUtils.checkAppKiosk();
            }
            if (TextUtils.equals(action, Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
                // The boot status flag is set at the locked-boot stage, before the user unlocks.
                SPUtils.instance().put("key_boot_statue", true);

                //在开机状态开机就是锁屏的状态，则要禁用锁屏
                if (LockUtils.isDeviceScreenLocked()) {//如果是锁屏状态重启就把锁屏去掉
                    // The lock feature is disabled if the screen is locked at locked boot. At full
                    // boot it is enabled again if the screen is still locked.
                    DpcUtils.setLockFeature(false);
                }

                //若上次录制后被中断，则恢复
                if (DelayWork.isWorkScheduled(PrefManager.getInstance().getLogLastTaskId(), true)) {
                    LogCaptureManager.getInstance().startLogCapture(0, 0, true);
                }

                MdmDbHelper.checkPeriodAppTimeFence();//检查应用时间围栏
            } else if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
                if (LockUtils.isDeviceScreenLocked()) {//锁屏状态下重新设置锁屏功能
                    DpcUtils.setLockFeature(true);
                }

                // In any mode other than single-app kiosk, a data sync starts with a delay of 0.
                // In single-app kiosk mode, only an offline device posts the reboot-offline event;
                // an online one does neither.
                if (!TextUtils.isEmpty(CacheUtils.getEnrollCode())
                        && !TextUtils.equals(SPUtils.instance().getString("kiosk_mode_key"),
                        "kiosk_mode_single")) { // 非单app模式下进行同步
                    LogUtils.d("ACTION_LOCKED_BOOT_COMPLETED---dataSync-------");
                    TaskWork.dataSyncWithConnected(0L);
                } else if (!TextUtils.isEmpty(CacheUtils.getEnrollCode())
                        && TextUtils.equals(SPUtils.instance().getString("kiosk_mode_key"),
                        "kiosk_mode_single") && !NetworkUtils.isConnected()) {

                    LogUtils.d("network dis connect");
                    LiveDataBus.get().with("SINGLE_KIOSK_reboot_offline").postValue("");
                }
                LogUtils.d("SYSTEM_BROADCAST = " + action);
                delayNotifyBoot(action);
            } else if (TextUtils.equals(action, Intent.ACTION_SHUTDOWN)) {
                AutoLockUtils.saveOffLineTime();
            }

            // 有挂起的自升级任务时重新设置检查闹钟
            if (SelfUpdateGate.hasPending()) {
                AlarmUtils.scheduleSelfUpdateCheck(context);
            }

            // 安装限制租约开机处理
            InstallRestrictionLease.onBoot();

            // PIN 开机处理
            PinController.onBoot();

            // 硬件/系统属性开机重放
            HardwareScheduler.reapplyAsync();

            // 时间围栏开机重评
            TimeFenceTicker.onBoot();

            // 检查并拉起遥控服务
            RemoteControlManager.getInstance().checkRemoteControlService();

        } catch (IOException | InterruptedException e) {
            // Only IOException and InterruptedException are caught; anything else leaves
            // onReceive.
            e.printStackTrace();
        }
    }

    private void delayNotifyBoot(final String action) {
        // bootCompleted is set before the action is posted, so observers of system_broadcast
        // already see it as true.
        ThreadManager.executeWithDelay(new Runnable() {
            @Override
            public void run() {
                ToolUtils.bootCompleted = true;
                LiveDataBus.get().with("system_broadcast").postValue(action);
            }
        }, 2);
    }
}
