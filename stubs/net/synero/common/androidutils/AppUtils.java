// Stand-in for AppUtils of the maker's utility library net.synero.common.androidutils (no registry
// serves it): a small working replacement of the members this app calls, written for this build.
package net.synero.common.androidutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {

    private static PackageInfo getInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /** versionName of this app, "" when it cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            return getInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** versionCode of this app, -1 when it cannot be read. */
    public static int getAppVersionCode(Context context) {
        try {
            return getInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Asks the system to uninstall the given package. */
    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
