package com.branezo.routerservice.filemanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.util.Calendar;
import java.util.List;

/**
 * The schedule of a file transfer task (fileDownload / fileUpload), the first entry of its extend:
 * syncType 1 once at time (now when past), 2 weekly on day weekly (Calendar.DAY_OF_WEEK) at
 * weeklyTime "HH:mm", 3 every hours hours from time. The extend is kept so that the alarm (task 8
 * upload, 9 download) finds what to move when it fires.
 */
abstract class FileSyncSchedule {
    static final int SYNC_ONCE = 1;
    static final int SYNC_WEEKLY = 2;
    static final int SYNC_PERIODICALLY = 3;
    /**
     * In ms. The long makes hours * HOUR a long: 720 hours is 2,592,000,000 ms, beyond int.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    static class Schedule {
        @SerializedName("syncType")
        int syncType;
        @SerializedName("time")
        long time;
        @SerializedName("weeklyTime")
        String weeklyTime;
        @SerializedName("weekly")
        int weekly;
        @SerializedName("hours")
        int hours;
    }

    private final String spKey;
    /** The extend this process set the alarm for (alarms, like it, do not outlive a reboot). */
    private String armed;

    FileSyncSchedule(String spKey) {
        this.spKey = spKey;
    }

    abstract void setOnceAlarm(Context context, long time) throws Throwable;

    abstract void setWeeklyAlarm(Context context, long time, String weeklyTime, int weekly);

    abstract void setPeriodicallyAlarm(Context context, long time, int hours);

    abstract void cancelAlarm(Context context);

    /** Moves the files the kept extend names. */
    abstract void transfer(String extend);

    /**
     * The first entry only; null when the extend gives no entry.
     */
    static Schedule schedule(String extend) {
        List<Schedule> schedules = GsonUtils.fromJson(extend, new TypeToken<List<Schedule>>() {
        }.getType());
        return schedules == null || schedules.isEmpty() ? null : schedules.get(0);
    }

    /** The "files" of every entry of the extend. */
    static JsonArray files(String extend) {
        JsonArray files = new JsonArray();
        if (!TextUtils.isEmpty(extend)) {
            // An extend that is not a JSON array of objects throws here.
            for (JsonElement entry : JsonParser.parseString(extend).getAsJsonArray()) {
                JsonObject object = entry.getAsJsonObject();
                if (object.has("files")) {
                    files.addAll(object.getAsJsonArray("files"));
                }
            }
        }
        return files;
    }

    String keptExtend() {
        return SPUtils.instance().getString(spKey, "");
    }

    /**
     * Keeps the extend, turns file transfer on and sets the alarm its schedule asks for; the extend
     * it set the alarm for already (re-sent at each check-in) keeps that alarm and its next time.
     */
    public void checkSyncSchedule(String extend) {
        // Parsed first: an extend without a schedule changes nothing, not even the kept extend or
        // the alarm.
        Schedule schedule = schedule(extend);
        if (schedule == null) {
            LogUtils.e("file schedule is empty: " + extend);
            return;
        }
        // The same extend as already armed in this process: nothing is reset, so repeated
        // check-ins do not push the next run back. After a restart armed is null and the alarm is
        // set again.
        if (extend.equals(armed)) {
            return;
        }
        // Set before the alarm is tried, so a failed alarm is not retried for the same extend in
        // this process.
        armed = extend;
        // Kept before the alarm is set, so an alarm firing at once finds it.
        SPUtils.instance().put(spKey, extend);
        PrefManager.getInstance().setFileTransferState(true);
        Context context = ToolKitApp.getApplication();
        long now = System.currentTimeMillis();
        try {
            // Weekly without a weeklyTime, periodic without positive hours, and any other syncType
            // all fall to a once alarm.
            if (schedule.syncType == SYNC_WEEKLY && !TextUtils.isEmpty(schedule.weeklyTime)) {
                setWeeklyAlarm(context, nextWeekly(schedule.weeklyTime, schedule.weekly, now), schedule.weeklyTime, schedule.weekly);
            } else if (schedule.syncType == SYNC_PERIODICALLY && schedule.hours > 0) {
                // A start time in the past becomes now.
                setPeriodicallyAlarm(context, Math.max(schedule.time, now), schedule.hours);
            } else {
                setOnceAlarm(context, Math.max(schedule.time, now));
            }
        } catch (Throwable e) {
            LogUtils.e("file schedule alarm failed: " + e.getMessage());
        }
    }

    /** Stops the schedule and forgets the extend. */
    public void clearSyncSchedule() {
        cancelAlarm(ToolKitApp.getApplication());
        armed = null;
        SPUtils.instance().remove(spKey);
    }

    /** Weekly alarm: moves the files and sets the alarm a week on. False when not weekly. */
    boolean onWeekly(Intent intent) {
        // A missing extra reads 0 or null, meaning not weekly, and the caller tries another kind.
        String weeklyTime = intent.getStringExtra(AlarmUtils.FILE_WEEKLY_TIME);
        int weekly = intent.getIntExtra(AlarmUtils.FILE_WEEKLY, 0);
        if (TextUtils.isEmpty(weeklyTime) || weekly == 0) {
            return false;
        }
        transfer(keptExtend());
        // Counted from a minute on, so an alarm firing within its own minute gets next week, not
        // the same moment. Example: firing Monday 09:00:05 for Monday 09:00, the next is the
        // Monday a week on.
        setWeeklyAlarm(ToolKitApp.getApplication(), nextWeekly(weeklyTime, weekly, System.currentTimeMillis() + 60 * 1000L), weeklyTime, weekly);
        return true;
    }

    /** Periodic alarm: moves the files and sets the alarm hours on. False when not periodic. */
    boolean onPeriodically(Intent intent) {
        // Zero or negative hours mean not periodic.
        int hours = intent.getIntExtra(AlarmUtils.FILE_HOURS, 0);
        if (hours <= 0) {
            return false;
        }
        transfer(keptExtend());
        // The next run counts from now, not from the planned time, so a late alarm shifts the
        // whole series.
        setPeriodicallyAlarm(ToolKitApp.getApplication(), System.currentTimeMillis() + hours * HOUR, hours);
        return true;
    }

    void onOnce() {
        transfer(keptExtend());
    }

    /** The next time on day (Calendar.DAY_OF_WEEK) at "HH:mm" that is not before from. */
    static long nextWeekly(String weeklyTime, int day, long from) {
        // weeklyTime must be hours, or hours:minutes, in digits; anything else throws
        // NumberFormatException. A lone "9" means 09:00.
        String[] hm = weeklyTime.split(":");
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(from);
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
        next.set(Calendar.MINUTE, hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Days ahead to the wanted weekday, 0 to 6. Example: from Thursday (5) to Monday (2), (2 −
        // 5 + 7) % 7 = 4.
        next.add(Calendar.DAY_OF_YEAR, (day - next.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // The right weekday but already past that time: a week on.
        if (next.getTimeInMillis() < from) {
            next.add(Calendar.DAY_OF_YEAR, 7);
        }
        return next.getTimeInMillis();
    }
}
