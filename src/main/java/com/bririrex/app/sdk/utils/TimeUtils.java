/*
 * Formats timestamps and durations, compares calendar days, computes day and month starts, and
 * parses time strings. Every format* variant passes a pattern from VTimeFormat.getCurrent() to
 * format, and formatSocailDateTime chooses among them. Duration helpers truncate to whole seconds
 * and use integer division. Day comparison, day and month boundaries, and parsing all use the
 * phone's default time zone through Calendar and SimpleDateFormat.
 */
package com.bririrex.app.sdk.utils;

import android.content.Context;

import com.bririrex.app.sdk.framework.language.VTimeFormat;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具。format* 的 isLocal 参数：true 按手机时区显示（手机上的真实时间），
 * false 按 GMT+0 显示（记录仪回放时间，它把本地钟点按 GMT 计秒）。
 * 日期、时间按用户选的显示格式（VTimeFormat.getCurrent()）。
 */
public class TimeUtils {
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the sleep has ended early
            // in that case.
            Thread.currentThread().interrupt();
        }
    }

    public static String format(long time, String pattern, boolean isLocal) {
        // A new SimpleDateFormat per call avoids sharing one across threads. Month and day names
        // follow the current default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        if (!isLocal) {
            // GMT+0 prints the stored clock digits unchanged: a recorder value that means 08:00
            // shows 08:00 on a phone in any zone.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        }
        return sdf.format(new Date(time));
    }

    /** 年月日 时分秒 */
    public static String formatFull(long time, boolean isLocal) {
        return format(time, VTimeFormat.getCurrent().full, isLocal);
    }

    /** 年月日 */
    public static String formatDate(long time, boolean isLocal) {
        return format(time, VTimeFormat.getCurrent().date, isLocal);
    }

    /** 时分秒 */
    public static String formatTime(long time, boolean isLocal) {
        return format(time, VTimeFormat.getCurrent().time, isLocal);
    }

    /** 时分 */
    public static String formatTimeShort(long time, boolean isLocal) {
        return format(time, VTimeFormat.getCurrent().timeLessSecond, isLocal);
    }

    /** 年月日 时分 */
    public static String formatDateTime(long time, boolean isLocal) {
        return format(time, VTimeFormat.getCurrent().lessSecond, isLocal);
    }

    /** 月日 时分 */
    public static String formatMedium(long time, boolean isLocal) {
        return format(time, VTimeFormat.getCurrent().lessYearSecond, isLocal);
    }

    /** 月日 */
    public static String formatShort(long time, boolean isLocal) {
        return format(time, VTimeFormat.getCurrent().dayTime, isLocal);
    }

    /**
     * 社交时间：今天只显示时分，今年显示月日时分，更早显示年月日
     */
    public static String formatSocailDateTime(Context context, long time) {
        long now = System.currentTimeMillis();
        if (isSameDay(time, now)) {
            return formatTimeShort(time, true);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(now);
        // Compares the calendar year of the timestamp with the year of now, both in the phone's
        // zone.
        if (year == c.get(Calendar.YEAR)) {
            return formatMedium(time, true);
        }
        return formatDate(time, true);
    }

    /**
     * 播放时长：有小时时 HH:mm:ss，否则 mm:ss
     */
    public static String generateTime(long millis) {
        // Example: 3,725,000 ms gives 3725 s and "01:02:05"; 125,000 ms gives "02:05". Leftover
        // milliseconds are dropped.
        long totalSeconds = millis / SECOND;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * 分:秒，分钟不折算为小时
     */
    public static String generateTimeMinSec(long millis) {
        long totalSeconds = millis / SECOND;
        // Example: 3,725,000 ms gives "62:05".
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * 录像时长 m:ss
     */
    public static String generateShortTime(long millis) {
        long totalSeconds = millis / SECOND;
        // Example: 65,000 ms gives "1:05", with no zero padding on the minutes.
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * 时长始终带小时 HH:mm:ss，小时可超过 24
     */
    public static String formatDurationFHour(long millis) {
        long totalSeconds = millis / SECOND;
        // Example: 90,000,000 ms gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
    }

    /**
     * 时长 "1h20m"、"20m30s"、"45s"
     */
    public static String formatDurationTime(long millis) {
        long totalSeconds = millis / SECOND;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Seconds are dropped once hours are shown: 4,830,000 ms (1 h 20 m 30 s) gives
            // "1h20m".
            return hours + "h" + minutes + "m";
        }
        if (minutes > 0) {
            return minutes + "m" + seconds + "s";
        }
        return seconds + "s";
    }

    /**
     * 时长的数值与单位：不到一小时为 {分钟, "min"}，否则为 {一位小数的小时, "h"}
     */
    public static String[] formatDuration(long millis) {
        if (millis < HOUR) {
            // Minutes are truncated: 3,599,999 ms gives "59". At one hour or more, 5,400,000 ms
            // gives "1.5" with "h".
            return new String[] { String.valueOf(millis / MINUTE), "min" };
        }
        return new String[] { String.format(Locale.US, "%.1f", millis / (double) HOUR), "h" };
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Compares calendar days, not a 24-hour window: 23:59 and 00:01 of the next day are
        // different days.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * flag 0：当天 00:00:00.000；flag 1：当天 23:59:59.999
     */
    public static Date weeHours(Date date, int flag) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Any flag other than 0 gives the end of the day.
        if (flag == 0) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        } else {
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
        }
        return c.getTime();
    }

    /**
     * 今天之后第 dayOffset 天（负数为之前）的 0 点
     */
    public static long getBeginDay(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.setTime(weeHours(new Date(), 0));
        // Calendar.add carries across months and years; for example, January 31 plus 1 gives
        // February 1.
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return c.getTimeInMillis();
    }

    /**
     * 本月之后第 monthOffset 个月（负数为之前）1 日 0 点
     */
    public static long getBeginMonth(int monthOffset) {
        Calendar c = Calendar.getInstance();
        c.setTime(weeHours(new Date(), 0));
        // Setting day 1 before adding months avoids clamping: on March 31 an offset of -1 gives
        // February 1.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        return c.getTimeInMillis();
    }

    /**
     * 毫秒数折合的天数，不足一天按一天算
     */
    public static long getTimeDay(long millis) {
        if (millis <= 0) {
            return 0;
        }
        // Ceiling division: 1 ms gives 1, 86,400,000 gives 1, 86,400,001 gives 2, and zero or
        // negative gives 0.
        return (millis + DAY - 1) / DAY;
    }

    /**
     * 从现在到 endTime 还剩的天数
     */
    public static long getDaySpace(long endTime) {
        // An endTime already in the past gives 0.
        return getTimeDay(endTime - System.currentTimeMillis());
    }

    /**
     * 英文月份名，month 从 0 开始
     */
    public static String getMonth(int month) {
        // Always English names, whatever the app language.
        return new DateFormatSymbols(Locale.US).getMonths()[month];
    }

    /**
     * 按 pattern 解析手机时区的时间，解析失败时取当前时间
     */
    public static long getComeTimeFromStr(String timeStr, String pattern) {
        try {
            // Parsed in the phone's time zone. A null string or pattern, or text that fails to
            // parse, falls back to now, unlike the 0 returned by getTimeFromTimeStr.
            return new SimpleDateFormat(pattern, Locale.US).parse(timeStr).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"，失败返回 0
     */
    public static long getTimeFromTimeStr(String timeStr) {
        try {
            // Failures give 0, the epoch.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStr).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
