// Stand-in for AndroidUtil of the maker's utility library net.synero.common.androidutils (no
// registry serves it): a small working replacement of the members this app calls, written for
// this build.
package net.synero.common.androidutils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class AndroidUtil {

    /** The MIME type for the file's extension, any type when it is unknown. */
    public static String getMIMEType(String path) {
        String ext = FileUtils.getFileExtension(path).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }
}
