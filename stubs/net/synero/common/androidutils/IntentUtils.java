// Stand-in for IntentUtils of the maker's utility library net.synero.common.androidutils (no
// registry serves it): a small working replacement of the members this app calls, written for
// this build.
package net.synero.common.androidutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /** Opens the url in the system browser; works from a non-Activity context too. */
    public static void openWebIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
