// Stand-in for NumberUtil of the maker's utility library net.synero.common.androidutils (no
// registry serves it): a small working replacement of the members this app calls, written for
// this build.
package net.synero.common.androidutils;

import java.text.DecimalFormat;

public class NumberUtil {

    /** Formats d with a DecimalFormat pattern such as "#0.00". */
    public static String format(double d, String pattern) {
        return new DecimalFormat(pattern).format(d);
    }

    /** Formats numeric text; empty or non-numeric text gives "". */
    public static String format(String value, String pattern) {
        try {
            return format(Double.parseDouble(value.trim()), pattern);
        } catch (Exception e) {
            return "";
        }
    }
}
