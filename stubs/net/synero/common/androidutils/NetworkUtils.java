// Stand-in for NetworkUtils of the maker's utility library net.synero.common.androidutils (no
// registry serves it): a small working replacement of the members this app calls, written for
// this build.
package net.synero.common.androidutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** True when Android's ConnectivityManager reports a connected active network. */
    public static boolean hasNetEnviroment(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
