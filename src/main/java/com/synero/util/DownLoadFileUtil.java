package com.synero.util;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载工具
 */
public class DownLoadFileUtil {

    /**
     * 下载 url 到目录 dir 下，文件名取 url 的最后一段。Called on the main thread it downloads in a
     * new thread; elsewhere it returns when the file is saved. The file is written under a
     * temporary name first, so a broken download never leaves a file that looks complete.
     */
    public static void downLoadFile(final String url, final String dir) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, dir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    private static void download(String url, String dir) throws IOException {
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        File tmp = new File(dir, file.getName() + ".tmp");
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + ": " + url);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed: " + file);
            }
        } finally {
            conn.disconnect();
        }
    }
}
