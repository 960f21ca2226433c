// Stand-in for FileUtils of the maker's utility library net.synero.common.androidutils (no registry
// serves it): a small working replacement of the members this app calls, written for this build.
package net.synero.common.androidutils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && isFileExists(new File(path));
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isDir(String path) {
        return path != null && isDir(new File(path));
    }

    public static boolean isDir(File file) {
        return file != null && file.isDirectory();
    }

    /** Deletes a file. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes a directory with everything in it. */
    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    /** The name after the last separator of a path or url: "http://h/a/b.apk" gives "b.apk". */
    public static String getFileName(String path) {
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
        return path.substring(i + 1);
    }

    /** The file name taken from a path or url, as getFileName. */
    public static String getFileByPath(String path) {
        return getFileName(path);
    }

    /** The extension without the dot: "a/b.mp4" gives "mp4"; "" when the name has none. */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1);
    }

    /** Reads an assets file as UTF-8 text; "" when it cannot be read. */
    public static String readAssertFile(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
