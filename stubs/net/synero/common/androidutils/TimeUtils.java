// Stand-in for TimeUtils of the maker's utility library net.synero.common.androidutils (no registry
// serves it): a small working replacement of the members this app calls, written for this build.
package net.synero.common.androidutils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Parses with the default pattern yyyy-MM-dd HH:mm:ss; null when the text does not fit. */
    public static Date string2Date(String time) {
        return string2Date(time, DEFAULT_PATTERN);
    }

    /** Parses with the given pattern; null when the text does not fit. */
    public static Date string2Date(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    /** Re-formats time from one pattern to another; null when it does not parse. */
    public static String changeDateFormat(String time, String fromPattern, String toPattern) {
        Date date = string2Date(time, fromPattern);
        return date == null ? null : date2String(date, toPattern);
    }
}
