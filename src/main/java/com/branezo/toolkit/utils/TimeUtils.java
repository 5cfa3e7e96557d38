package com.branezo.toolkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for display and the day and time windows the policies are given in.
 */
public class TimeUtils {

    /** Time of day as written in a policy's time window, e.g. "08:30". */
    private static final String TIME_OF_DAY = "HH:mm";

    /** The time of day, with seconds. */
    public static String getHSDate(long millis) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** Date and time, e.g. "2024-05-01 13:45:10". */
    public static String allTimeTransDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** Midnight at the start of today. */
    public static long getCurrentDayTimeMills() {
        return getDayBefore(0);
    }

    /** Midnight at the start of this month's first day. */
    public static long getCurrentMonthFirstDayTimeMills() {
        Calendar calendar = startOfDay(Calendar.getInstance());
        // Time is zeroed first, then the day set to 1, giving midnight on the 1st.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** Midnight at the start of the day {@code offsetDays} from today (-1 is yesterday). */
    public static long getDayBefore(int offsetDays) {
        Calendar calendar = startOfDay(Calendar.getInstance());
        // Calendar carries over months and years: -1 on March 1 gives the last day of February.
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        // Compared in the default time zone, so the result can change with the zone.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Day of the week as the policies number it: 1 Monday … 7 Sunday. */
    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar counts Sunday 1 to Saturday 7; minus one gives Monday 1 to Saturday 6, and
        // Sunday's 0 becomes 7.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    /**
     * Whether now lies in the window from {@code startTime} to {@code endTime} ("HH:mm", both
     * included); a window whose end is before its start runs over midnight.
     */
    public static boolean isTimeInScope(String startTime, String endTime) {
        return isTimeInScope(startTime, endTime, Calendar.getInstance());
    }

    static boolean isTimeInScope(String startTime, String endTime, Calendar now) {
        int start = minuteOfDay(startTime);
        int end = minuteOfDay(endTime);
        // An unreadable bound puts every time outside the window.
        if (start < 0 || end < 0) {
            return false;
        }
        // Minute precision: an end of "17:00" still includes 17:00:59.
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (start <= end) {
            return current >= start && current <= end;
        }
        // Over midnight, e.g. 22:00 to 06:00 is 1320 to 360: 23:00 (1380) and 05:00 (300) are in,
        // 12:00 (720) is out.
        return current >= start || current <= end;
    }

    private static int minuteOfDay(String time) {
        try {
            // Calendar and formatter share the default zone, so the hours read back as written.
            Calendar calendar = Calendar.getInstance();
            // The formatter is lenient: "25:70" rolls over to 02:10, i.e. minute 130; a null text
            // throws and gives -1.
            calendar.setTime(new SimpleDateFormat(TIME_OF_DAY, Locale.US).parse(time));
            return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        } catch (Exception e) {
            LogUtils.e("TimeUtils", "bad time of day: " + time);
            return -1;
        }
    }

    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
