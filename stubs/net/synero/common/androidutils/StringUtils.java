// Stand-in for StringUtils of the maker's utility library net.synero.common.androidutils (no
// registry serves it): a small working replacement of the members this app calls, written for
// this build.
package net.synero.common.androidutils;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
