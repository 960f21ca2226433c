/*
 * Opens a local file in another app through an ACTION_VIEW intent, with the MIME type taken from
 * its path; if the file does not exist, nothing happens.
 */
package com.synero.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

import net.synero.common.androidutils.AndroidUtil;
import net.synero.common.androidutils.FileUtils;

public class FileProvideUtil {

    /**
     * Authority passed to FileProvider. It must match the provider authority declared in the
     * manifest, or getUriForFile fails.
     */
    public static final String FILE_PROVIDER = "com.synero.fjfxt_v2";

    /***
     *  打开文件，Android 7.0 及以上通过 FileProvider 提供 Uri
     */
    public static void openFile(String PATH, Context context,int id) {

        if (FileUtils.isFileExists(PATH)) {
            File file = new File(PATH);
            Intent intent = new Intent();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            // Needed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, AndroidUtil.getMIMEType(PATH));

            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // id is a string resource shown when no app can open the file or the launch fails.
                Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
                e.getMessage();
            }
        }
    }
}
