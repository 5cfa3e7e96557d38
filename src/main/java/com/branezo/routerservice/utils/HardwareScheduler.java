package com.branezo.routerservice.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.branezo.routerservice.policy.UserManagerPolicy;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.TimeFence;
import com.branezo.toolkit.db.EasyDbHepler;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

/**
 * The "hardwareSchedule" policy: each entry names a restriction key (as UserManagerPolicy knows
 * them) and the time fences in which it is on; outside them it is off. Re-applied after every
 * policy batch, each minute and at boot, so the schedule wins over the moment.
 */
public class HardwareScheduler {
    private static final String TAG = "HardwareScheduler";
    public static final String TASK_NAME = "hardwareSchedule";

    /**
     * Gson fills these fields by name from the task's extend JSON, so the names "name" and
     * "timeFence" must stay as they are.
     */
    static class Entry {
        String name;
        List<TimeFence> timeFence;
    }

    public static void reapplyAsync() {
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                // This runs on the database pool because it reads the task table. A missing or
                // disabled task leaves the current restrictions as they are.
                TaskData task = EasyDbHepler.getTaskData(TASK_NAME);
                if (task == null || !task.enable()) {
                    return;
                }
                apply(task, true);
            }
        });
    }

    /**
     * Sets each entry's restriction; when following is false, lifts them all, those of the
     * schedule last followed when the task names none (a schedule turned off without its extend).
     */
    public static void apply(TaskData task, boolean following) {
        Type type = new TypeToken<List<Entry>>() {
        }.getType();
        List<Entry> entries = GsonUtils.fromJson(task.getExtend(), type);
        if (following) {
            if (entries != null) {
                // The schedule is kept only when it parsed, so a later call that is not following
                // and has no entries can still lift what this one set.
                SPUtils.instance().put("hardware_schedule_followed", task.getExtend());
            }
        } else if (entries == null || entries.isEmpty()) {
            entries = GsonUtils.fromJson(SPUtils.instance().getString("hardware_schedule_followed"), type);
        }
        if (entries == null) {
            return;
        }
        for (Entry entry : entries) {
            if (entry == null || TextUtils.isEmpty(entry.name)) {
                continue;
            }
            TaskData restriction = new TaskData();
            restriction.setName(entry.name);
            // The value is open only while following and inside a fence for today. Otherwise it is
            // close.
            restriction.setValue(following && inFence(entry.timeFence) ? TaskData.VALUE_OPEN : TaskData.VALUE_CLOSE);
            // Each entry is applied on its own; a failing restriction is only logged and the rest
            // still run.
            new UserManagerPolicy(restriction, 0).execute(unused -> {
            }, e -> LogUtils.e(TAG, entry.name + " " + e.getMessage()));
        }
    }

    private static boolean inFence(List<TimeFence> fences) {
        // With no fences the entry is never in scope, so its restriction is closed.
        if (fences == null) {
            return false;
        }
        // Today's day number, as text, is matched as a substring of the fence name. For example, a
        // fence named "135" is on for days 1, 3 and 5.
        String day = "" + TimeUtils.getDayOfWeek(Calendar.getInstance().getTime());
        for (TimeFence fence : fences) {
            if (fence.getName() == null || !fence.getName().contains(day) || fence.getTimeVal() == null) {
                continue;
            }
            for (TimeFence.TimeVal timeVal : fence.getTimeVal()) {
                // One time range covering now is enough; fences without ranges or not naming today
                // are skipped.
                if (TimeUtils.isTimeInScope(timeVal.getStartTime(), timeVal.getEndTime())) {
                    return true;
                }
            }
        }
        return false;
    }
}
