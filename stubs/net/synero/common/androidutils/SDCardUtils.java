// Stand-in for SDCardUtils of the maker's utility library net.synero.common.androidutils (no
// registry serves it): a small working replacement of the members this app calls, written for
// this build.
package net.synero.common.androidutils;

import android.os.Environment;

public class SDCardUtils {

    /** True when external storage is mounted. */
    public static boolean hasSDcardRead() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The external storage root, without a trailing separator. */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
