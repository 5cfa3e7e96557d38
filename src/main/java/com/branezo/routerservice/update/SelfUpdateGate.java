/*
 * Decides whether a self-update of this host app must wait for the night charging window, and
 * keeps a deferred update in shared preferences until then. shouldDefer combines containsSelf, the
 * switch and windowOpen. remember stores the extend and the task id under two keys and arms a
 * recheck alarm. takePending and takePendingTaskId read those keys back and clear them when they
 * are set.
 */
package com.branezo.routerservice.update;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.utils.Utils;

import java.util.Calendar;
import java.util.List;

/**
 * 本机（宿主 App）自升级专用的“安装时机”控制。
 *
 * <p>规则：
 * <ol>
 *   <li>开关 {@code sp_key_auto_update}（默认关闭）：决定“是否要等夜间充电窗口”。</li>
 *   <li>若本机在更新清单中，且开关开启 → 只允许在「夜间充电窗口」执行，否则挂起；开关关 ⇒ 不卡。</li>
 *   <li>其他 App（非本机）：不受影响。</li>
 * </ol>
 *
 * <p>挂起机制：被推迟时，把更新 extend 与任务 id 持久化到 SP（{@code sp_key_pending_update*}），
 * 并排一个闹钟稍后重新检查。
 */
public final class SelfUpdateGate {

    /** 夜间充电窗口：23:00 起到次日 06:00 止（跨天）。 */
    private static final int NIGHT_START = 23;
    /**
     * The start is above the end, so the window wraps midnight and windowOpen tests with OR: hours
     * 23 and 0 to 5 pass, hours 6 to 22 fail.
     */
    private static final int NIGHT_END = 6;

    private SelfUpdateGate() {
    }

    /** 是否为本机更新任务（包名与宿主一致）。 */
    public static boolean isSelf(String pkgName) {
        return !TextUtils.isEmpty(pkgName) && pkgName.equals(ToolKitApp.getApplication().getPackageName());
    }

    /** true=开关开启（等夜间充电时机）；false=开关关闭（不卡、随到随装）。 */
    public static boolean nightWindowRequired() {
        return SPUtils.instance().getBoolean("sp_key_auto_update", false);
    }

    /** 当前是否处于安全安装时机：必须充电中，且处于夜间 23:00~次日 06:00。 */
    public static boolean windowOpen() {
        if (!Utils.isCharging()) return false;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Example: at 02:00 while charging, 2 < 6 makes this true; at 22:00, 22 is neither >= 23
        // nor < 6, so the result is false. HOUR_OF_DAY uses the device's default time zone.
        return hour >= NIGHT_START || hour < NIGHT_END;
    }

    /** 把“要执行的更新（extend）+ 任务 id”记下，等夜间充电时机到来再执行。 */
    public static void remember(String extend, long taskId) {
        if (TextUtils.isEmpty(extend)) return;
        SPUtils.instance().put("sp_key_pending_update", extend);
        // The task id is stored as a string; takePendingTaskId parses it back and returns 0 when
        // parsing fails.
        SPUtils.instance().put("sp_key_pending_update_task", String.valueOf(taskId));
        LogUtils.e("\u81ea\u5347\u7ea7\uff1a\u975e\u591c\u95f4\u6216\u672a\u5145\u7535\uff0c\u5df2\u6302\u8d77\u5f85\u591c\u95f4\u5145\u7535\u65f6\u6267\u884c taskId=" + taskId, true);
        // 主动排一个闹钟，稍后重新检查并执行挂起的更新。
        AlarmUtils.scheduleSelfUpdateCheck(ToolKitApp.getApplication());
    }

    /** 取出并清空挂起的更新 extend；无则返回空串。 */
    public static String takePending() {
        String pending = SPUtils.instance().getString("sp_key_pending_update", "");
        if (!TextUtils.isEmpty(pending)) {
            // The two keys are cleared independently, so taking only the extend leaves the task id
            // pending, and the reverse.
            SPUtils.instance().put("sp_key_pending_update", "");
        }
        return pending;
    }

    /** 取出并清空挂起的更新 task id；无或解析失败则返回 0。 */
    public static long takePendingTaskId() {
        String raw = SPUtils.instance().getString("sp_key_pending_update_task", "");
        if (TextUtils.isEmpty(raw)) return 0L;
        // The key is cleared before parsing, so a malformed value is dropped and is not read
        // again.
        SPUtils.instance().put("sp_key_pending_update_task", "");
        try {
            return Long.parseLong(raw.trim());
        } catch (Exception e) {
            LogUtils.e("\u81ea\u5347\u7ea7\uff1a\u6302\u8d77\u7684 taskId \u89e3\u6790\u5931\u8d25 " + raw);
            return 0L;
        }
    }

    /** 是否有挂起中的自升级（不清空）。 */
    public static boolean hasPending() {
        // Checks only the extend key, not the task id key.
        return !TextUtils.isEmpty(SPUtils.instance().getString("sp_key_pending_update", ""));
    }

    /** 清单(extend JSON) 是否包含本机更新项。解析失败按“不含”处理。 */
    public static boolean containsSelf(String extend) {
        if (TextUtils.isEmpty(extend)) return false;
        try {
            List<KioskApp> list = GsonUtils.fromJson(extend, new TypeToken<List<KioskApp>>() { }.getType());
            if (list == null) return false;
            for (KioskApp app : list) {
                // Null entries in the parsed list are skipped instead of failing the check.
                if (app != null && isSelf(app.getPkgName())) return true;
            }
        } catch (Exception e) {
            LogUtils.e("\u81ea\u5347\u7ea7\uff1a\u89e3\u6790 extend \u5224\u5b9a\u662f\u5426\u542b\u672c\u673a\u5931\u8d25\uff0c\u6309\u4e0d\u542b\u5904\u7406 " + e.getMessage());
        }
        return false;
    }

    /**
     * 总判定入口：true=本次不即装，挂起等夜间充电。
     * <ul>
     *   <li>清单不含本机 → false。</li>
     *   <li>开关关 → false。</li>
     *   <li>开关开 → 充电+夜间就 false 立即装，否则 true 挂起。</li>
     * </ul>
     */
    public static boolean shouldDefer(String extend) {
        // The && chain short-circuits: an extend that doesn't list this package never reads the
        // switch or the charging state.
        return containsSelf(extend) && nightWindowRequired() && !windowOpen();
    }
}
