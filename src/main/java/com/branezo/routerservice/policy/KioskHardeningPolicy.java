/*
 * Applies or revokes the kioskHardening preference by saving or clearing it in
 * KioskHardeningStore. When revoking without a PIN overlay, it releases the current lock. It then
 * posts "hardening" on kiosk_change so the kiosk UI re-evaluates lock task mode. A background
 * thread later checks that the lock state and lock task features match the request and reports the
 * result on that thread, not the caller's.
 */
package com.branezo.routerservice.policy;

import android.os.Build;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.KioskActivity;
import com.branezo.dpc.kiosk.KioskHardeningStore;
import com.branezo.dpc.kiosk.KioskLock;
import com.branezo.dpc.kiosk.PinController;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.util.function.Consumer;

/**
 * customData 子开关 kioskHardening。
 *
 * 开：保存偏好。
 * 关：清除已存偏好；没有 PIN 覆盖层时就地退出当前锁定。
 *
 * 随后通知 Kiosk 界面重新评估锁定任务，并异步校验生效结果。
 */
public class KioskHardeningPolicy extends Order {

    public KioskHardeningPolicy(TaskData taskData, long taskId) {
        super(taskData, taskId);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onError) {
        boolean enable = taskData.enable();

        // 1. 持久化偏好
        try {
            if (enable) {
                // A malformed extend makes save throw, and the catch turns it into a parse error
                // before any lock or UI step runs.
                KioskHardeningStore.save(taskData.getExtend());
            } else {
                KioskHardeningStore.clear();
            }
        } catch (Exception e) {
            onError.accept(new Exception("kioskHardening 参数解析失败：" + e.getMessage()));
            return;
        }

        // 2. 撤销且没有 PIN 覆盖层时 → 先就地退锁
        if (!enable && !PinController.isActive()) {
            // Skipped while a PIN overlay is active, since that lock is separate from hardening
            // and must stay.
            KioskLock.releaseCurrent("撤销 Kiosk 加固");
        }

        // 3. 通知 Kiosk 界面重新评估锁定任务
        LiveDataBus.get().with("kiosk_change", String.class)
                .postValue("hardening");

        // 4. 异步验证生效结果
        new Thread(new Runnable() {
            // Callbacks run on this worker thread after up to 2.5 s, so execute returns before the
            // result is known.
            @Override
            public void run() {
                try {
                    // Only the two mode values below count as kiosk; any other value, including an
                    // empty one, takes the not-in-kiosk path and succeeds.
                    String mode = SPUtils.instance().getString("kiosk_mode_key");
                    boolean inKiosk = "kiosk_mode_single".equals(mode)
                            || "kiosk_mode_mutiles".equals(mode);

                    if (!inKiosk) {
                        // 当前不在 Kiosk：下次进入锁定时自动应用最新偏好
                        LogUtils.w("kioskHardening=" + (enable ? 1 : 0) + " 已保存（当前不在 Kiosk，下次进入时生效）");
                        onSuccess.accept(null);
                        return;
                    }

                    // 等 Kiosk 重新进入锁定任务
                    Thread.sleep(2500);
                    // The lock state is read once, after the fixed 2500 ms wait, with no retry.
                    boolean locked = KioskLock.isLocked();
                    // 开：期望当前锁定；关：期望当前未锁定
                    if (enable && !locked) {
                        onError.accept(new Exception("Kiosk 未进入锁定任务（模式 " + mode + "，Kiosk 界面在前台="
                                + KioskActivity.isResumedNow() + "）"));
                        return;
                    }
                    if (!enable && locked && !PinController.isActive()) {
                        // 仅当没有「强制锁屏 PIN 覆盖层」时才算撤销失败；PIN 是独立的强制锁定，
                        // 它在时锁定真实存在，不应被判为「撤销未生效」。
                        onError.accept(new Exception("撤销加固后仍处于锁定任务"));
                        return;
                    }

                    // 额外校验读回的锁定特性与期望一致（API 28+）
                    if (enable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // The expected mask depends on the mode: multi-app kiosk is compared
                        // against multiFeatureMask and single-app against singleFeatureMask.
                        int expected = "kiosk_mode_mutiles".equals(mode)
                                ? KioskHardeningStore.multiFeatureMask()
                                : KioskHardeningStore.singleFeatureMask();
                        // getLockTaskFeatures exists only from API 28. Below that, a locked kiosk
                        // passes without this comparison.
                        int actual = EasyDevicePolicyManager.instance().getDpcGateWay().getLockTaskFeatures();
                        if (actual != expected) {
                            onError.accept(new Exception("锁定特性读回不一致：期望 " + expected + "，实际 " + actual));
                            return;
                        }
                    }

                    LogUtils.w("kioskHardening=" + (enable ? 1 : 0) + " 已对当前 Kiosk 生效");
                    onSuccess.accept(null);
                } catch (Exception e) {
                    // Any exception, including an interrupted sleep, is reported through onError.
                    onError.accept(e);
                }
            }
        }).start();
    }
}
