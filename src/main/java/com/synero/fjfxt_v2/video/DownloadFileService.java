/*
 * Background download queue for APK files. Callers add DownloadFileInfo entries to a static list
 * and start the service. A single worker thread takes the head entry, streams it into the apks
 * directory, records total and downloaded bytes on the entry, and posts OP_APK_REFRESH_LIST so
 * screens redraw progress. When a download finishes it posts OP_INSTALL_APK with the path, marks
 * the entry, removes it, and repeats until the list is empty.
 */
package com.synero.fjfxt_v2.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.video.modal.DownloadFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DownloadFileService extends Service implements Runnable {

    /**
     * Shared between callers and the worker thread; adds, lookups and removals lock on the list
     * itself.
     */
    private static ArrayList<DownloadFileInfo> fileUrlList = new ArrayList<DownloadFileInfo>();
    /**
     * onStartCommand starts a new worker thread only while this is true.
     */
    private volatile boolean isFinish = true;
    private String apkdir = "/apks";

    public static void addDownloadFile(DownloadFileInfo d) {
        synchronized (fileUrlList) {
            fileUrlList.add(d);
        }
    }

    public static DownloadFileInfo getDownloadFile(String url) {
        synchronized (fileUrlList) {
            int count = fileUrlList.size();
            for (int i = 0; i < count; i++) {
                if (StringUtils.equals(fileUrlList.get(i).url, url)) {
                    return fileUrlList.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isFinish) {
            isFinish = false;
            Thread t = new Thread(this);
            t.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void run() {
        isFinish = false;
        while (fileUrlList.size() != 0) {
            String savedir = ImageConfig.createDir(getApplicationContext(), apkdir);

            DownloadFileInfo d;
            synchronized (fileUrlList) {
                d = fileUrlList.get(0);
            }

            String path = d.url;

            // The file name is the text after the last '/', e.g. ".../files/app.apk" gives
            // "app.apk". An existing file with that name is deleted first.
            int fileNameIndex = path.lastIndexOf("/") + 1;
            String newFilename = path.substring(fileNameIndex);

            File file = new File(savedir, newFilename);
            newFilename = file.getAbsolutePath();
            if (file.exists()) {
                file.delete();
            }

            try {
                // d.total comes from the Content-Length header, which is -1 when the server does
                // not send one.
                URL url = new URL(path);
                // 2.获取的连接对象并设置相关属性
                URLConnection con = url.openConnection();
                // 获取数据的长度
                d.total = con.getContentLength();

                // 3.获取连接对象的输入流
                InputStream is = con.getInputStream();
                FileOutputStream os = null;
                try {
                    // 4.写数据到硬盘
                    byte[] bs = new byte[1024 * 30];
                    int len;
                    os = new FileOutputStream(newFilename);
                    // 具体的读写
                    while ((len = is.read(bs)) != -1) {
                        os.write(bs, 0, len);
                        // down grows by each chunk, so the list adapter can compute progress while
                        // the loop runs.
                        d.down += len;

                        EventData.post(new EventData("OP_APK_REFRESH_LIST"));
                        // Each chunk of up to 30 KB is followed by a refresh event and a
                        // half-second pause, which caps the rate at about 60 KB per second.
                        Thread.sleep(500);
                    }
                } finally {
                    // 5.关闭数据
                    if (os != null) {
                        os.close();
                    }
                    is.close();
                }
                // install only posts an event; the screen that receives OP_INSTALL_APK opens the
                // installer.
                install(newFilename);
                d.state = "ok";
            } catch (Exception e) {
                e.printStackTrace();
                // Any error during connect, read or write marks the entry fail, and a partial file
                // stays on disk.
                d.state = "fail";
            }
            synchronized (fileUrlList) {
                // The entry is removed after success or failure, so getDownloadFile no longer
                // finds it.
                fileUrlList.remove(d);
            }
            EventData.post(new EventData("OP_APK_REFRESH_LIST"));
        }
        isFinish = true;
    }


    private void install(String apkPath) {
        EventData eventData = new EventData("OP_INSTALL_APK");
        eventData.put("APKPATH", apkPath);
        EventData.post(eventData);
    }

}
