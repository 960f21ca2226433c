// Stand-in for ACache of the maker's utility library net.synero.common.androidutils (no registry
// serves it): a small working replacement of the members this app calls, written for this build.
package net.synero.common.androidutils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * A string cache in the app's cache dir: one file per key, holding the expiry time (ms) on its
 * first line and the value after it. An expired entry is deleted when read.
 */
public class ACache {
    private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        dir.mkdirs();
    }

    /** The cache named cacheName under the app's cache dir, one instance per name. */
    public static synchronized ACache get(Context ctx, String cacheName) {
        File dir = new File(ctx.getCacheDir(), "ACache_" + cacheName);
        ACache cache = INSTANCES.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            INSTANCES.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    /** Keeps value under key for saveTime seconds. */
    public void put(String key, String value, int saveTime) {
        File file = fileOf(key);
        File tmp = new File(mDir, file.getName() + ".tmp" + Thread.currentThread().getId());
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
            w.write((System.currentTimeMillis() + saveTime * 1000L) + "\n" + value);
            w.close();
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (Exception e) {
            tmp.delete();
        }
    }

    /** The value kept under key, null when absent or expired. */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            long expiry = Long.parseLong(r.readLine());
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            r.close();
            if (System.currentTimeMillis() > expiry) {
                file.delete();
                return null;
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private File fileOf(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(mDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            return new File(mDir, String.valueOf(key.hashCode()));
        }
    }
}
