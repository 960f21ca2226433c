// Stand-in for LogUtils of the maker's utility library net.synero.common.androidutils (no registry
// serves it): a small working replacement of the members this app calls, written for this build.
package net.synero.common.androidutils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
