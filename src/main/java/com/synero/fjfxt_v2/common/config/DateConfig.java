/*
 * Builds default query time windows as text from the device clock and measures the hours between
 * two such strings. Window starts use a noon cutoff: before 12:00 the start falls on the previous
 * day. Times travel as "yyyy-MM-dd HH:mm" strings; doTime swaps the space for "T" so Joda can
 * parse them, and repalceTime swaps it back.
 */
package com.synero.fjfxt_v2.common.config;

import java.util.Calendar;
import java.util.Date;

import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Hours;

public class DateConfig {

    public static String END = ":00";
    public static String LIST_TIME_FORMATE = "yyyy-MM-dd HH时";

    public static String EXTREME_LIST_TIME_FORMATE = "HH:mm";

    /**
     * 获取八点开始时间 0（12点前为前一天）和当前时间 1
     */

    public static String[] getDefaulDate() {
        String[] date = new String[2];

        Calendar calendar = Calendar.getInstance();
        // At 14:30 the window is today's 08:00 to 14:30. At 09:15 it starts at yesterday's 08:00,
        // about 25 hours back, so the window is never empty.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
            // The pattern carries 08:00 as fixed text rather than hour letters, so only the date
            // comes from the calendar.
            date[0] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd 08:00");
            date[1] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:mm");
        } else {
            // The end time is formatted before add moves the calendar back a day, because add
            // changes the calendar in place.
            date[1] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:mm");
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            date[0] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd 08:00");
        }

        return date;
    }

    /**
     * 获取6点开始结束时间
     *
     * @return 0 六点开始时间（12点前为前一天），1 当前时间
     */
    public static String[] getTimeAt6AM() {
        String[] date = new String[2];

        Calendar calendar = Calendar.getInstance();
        // Same noon cutoff as getDefaulDate, with the start fixed at 06:00.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
            date[0] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd 06:00");
            date[1] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:mm");
        } else {
            date[1] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:mm");
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            date[0] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd 06:00");
        }

        return date;
    }


    /**
     * 返回开始时间和结束时间
     *
     * @return 长度为 2
     */
    public static String[] getFQDefaulDate() {
        String[] date = new String[2];

        Calendar calendar = Calendar.getInstance();
        // The window is the last hour. The end is taken first because subtracting the hour changes
        // the calendar.
        date[1] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:mm");
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        date[0] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:mm");

        return date;
    }

    /**
     * 返回当天零点和次日零点
     *
     * @return 长度为 2
     */
    public static String[] getXQZYTFDate() {
        String[] date = new String[2];

        Calendar calendar = Calendar.getInstance();
        // Today's midnight and the next midnight, both with seconds, so the window covers exactly
        // one calendar day.
        date[0] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd 00:00:00");
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        date[1] = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd 00:00:00");

        return date;
    }


    /**
     * 根据相差的小时返回 1、6、12 或 24
     */
    public static int yqLvlHour(String starttime, String endtime) {
        // Joda parses only ISO-8601 text, so a space separator must first become "T";
        // getDifferHour and this method both do this.
        DateTime dt1 = new DateTime(doTime(starttime));
        DateTime dt2 = new DateTime(doTime(endtime));
        // hoursBetween counts whole hours only. For example, 08:00 to 14:30 gives 6, which maps to
        // 6; 7 hours maps to 12, and 13 or 30 hours map to 24. An end before the start gives a
        // negative count, which maps to 1.
        int hours = Hours.hoursBetween(dt1, dt2).getHours();
        if (hours <= 1) {
            return 1;
        } else if (hours <= 6) {
            return 6;
        } else if (hours <= 12) {
            return 12;
        } else if (hours <= 24) {
            return 24;
        }
        return 24;
    }

    /**
     * Raw whole-hour difference, which is negative when the end is earlier than the start.
     */
    public static int getDifferHour(String starttime, String endtime) {
        DateTime dt1 = new DateTime(doTime(starttime));
        DateTime dt2 = new DateTime(doTime(endtime));
        int hours = Hours.hoursBetween(dt1, dt2).getHours();
        return hours;
    }

    /**
     * Every space becomes "T", so a value already in "T" form passes through unchanged.
     */
    public static String doTime(String t) {
        return StringUtils.replace(t, " ", "T");
    }

    public static String repalceTime(String t) {
        return StringUtils.replace(t, "T", " ");
    }


    /**
     * A time exactly on the hour moves back one minute, for example 15:00 becomes 14:59:00; 15:01
     * is kept as 15:01:00.
     */
    public static String changeSQTime(Date date) {
        //如果日期整点，减去1分钟
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int minu = calendar.get(Calendar.MINUTE);
        if (minu == 0) {
            calendar.add(Calendar.MINUTE, -1);
        }
        return TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
    }


    public static String XQZYTimeFormate(String time, String beforeFormat) {
        String dateFormat = "HH时mm分";
        // Every "00" in the result becomes "0", so "08时00分" turns into "08时0分" and "00时00分" into
        // "0时0分".
        return TimeUtils.changeDateFormat(time, beforeFormat, dateFormat).replace("00", "0");
    }


    /**
     * 根据true 和 false 返回对应的时间 8 点开始 ture  6点开始 false
     */
    public static String[] getDefaultTime(boolean is8AM) {
        // true selects the 08:00-start window and false the 06:00-start window, both with the same
        // noon cutoff.
        return is8AM ? DateConfig.getDefaulDate() : DateConfig.getTimeAt6AM();
    }

}
