/*
 * Background service that drains a shared queue of reports on a worker thread and uploads each one
 * to two server URLs. For each report it posts the attached files one at a time and stores each
 * returned path as an HTML snippet. After the last file it posts the title, the wrapped content
 * with those snippets, and the login area code. The worker only dispatches asynchronous requests.
 * The static queue and the in-flight counter, both guarded by the queue's lock, decide when a
 * content response stops the service.
 */
package com.synero.fjfxt_v2.zqsb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZQSBUploadService extends Service implements Runnable {
    /**
     * True while no worker thread is draining the queue; volatile because the worker and the
     * callbacks write it while onStartCommand reads it.
     */
    private volatile boolean mIsFinish = true;
    /**
     * Reports taken from the queue whose requests have not finished. Guarded by zqsblist.
     */
    private int mPending;
    /**
     * Endpoints for the file and content posts, read once from LocalData in onCreate, so a changed
     * setting applies only to a new service instance.
     */
    private String mUploadImg;
    private String mUploadContent;
    private ZqsbDao mZqsbDao;
    /**
     * Static queue shared with callers of addUpload; every access locks on this list, and run()
     * takes entries from the front in insertion order.
     */
    public static ArrayList<ZqsbModel> zqsblist = new ArrayList<ZqsbModel>();

    private LocalData localData;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mZqsbDao = new ZqsbDao();
        LocalData localData = new LocalData(this);
        mUploadImg = localData.getUploadImageUrl();
        mUploadContent = localData.getUploadContentUrl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new thread starts only while mIsFinish is true. run() sets it false and back to true
        // once the queue is empty; the callbacks in uploadContent or a failed file also set it true.
        if (mIsFinish) {
            new Thread(this).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this service, which every post here uses.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void run() {
        mIsFinish = false;
        // uploadMedia only dispatches asynchronous requests. Each entry is therefore taken off the
        // queue when its requests are sent, not when they complete.
        while (true) {
            ZqsbModel zqsbModel;
            synchronized (zqsblist) {
                if (zqsblist.size() == 0) {
                    mIsFinish = true;
                    break;
                }
                // Counting the report before releasing the lock keeps endReport from seeing an
                // empty queue with zero pending while this report is about to be sent.
                zqsbModel = zqsblist.remove(0);
                mPending++;
            }
            uploadMedia(zqsbModel);
        }
    }

    /**
     * Marks one taken report as finished and returns true only when none are in flight and the
     * queue is empty. Example: with two reports taken, mPending is 2; the first finish leaves 1
     * and returns false, and the second leaves 0 and returns true if nothing was queued meanwhile.
     */
    private boolean endReport() {
        synchronized (zqsblist) {
            mPending--;
            return mPending <= 0 && zqsblist.isEmpty();
        }
    }

    /**
     * 上传多媒体
     *
     * @param zqsbModel
     */
    private void uploadMedia(final ZqsbModel zqsbModel) {
        // Files are looked up by the report's database id; a null or empty list posts the content
        // straight away.
        final List<ZqsbFileModel> fileList = mZqsbDao.getFileList(zqsbModel.getId().intValue());
        int fileCount = fileList == null ? 0 : fileList.size();
        if (fileCount == 0) {
            uploadContent(zqsbModel);
        } else {
            // The files go one after another; the last one's response triggers the content post.
            uploadMedia(zqsbModel, fileList, 0);
        }
    }

    /**
     * 上传多媒体
     *
     * @param zqsbModel
     * @param index
     */
    private void uploadMedia(final ZqsbModel zqsbModel, final List<ZqsbFileModel> fileList, final int index) {
        final ZqsbFileModel zqsbFileModel = fileList.get(index);
        // With three files the indices run 0, 1, 2, and only index 2 is last, so its response
        // posts the content.
        final boolean islastupdate = index == fileList.size() - 1;
        // Each file goes as a multipart part named a, using the file name taken from its stored
        // path.
        OkHttpUtils.post()
                .tag(this)
                .url(mUploadImg)
                .addHeader("Content-Type", "application/octet-stream")
                .addFile("a", FileUtils.getFileName(zqsbFileModel.filepath),
                        new File(zqsbFileModel.filepath))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed file stops this report: no content is posted, the report can be
                        // sent again, and mIsFinish lets a later start spawn a new thread.
                        LogUtils.d("error", "error" + e.getMessage());
                        mIsFinish = true;
                        endReport();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONArray jsonArray = JsonUtil.toJSONArray(response);
                        // An empty or unparsable response counts as a failed file.
                        if (JsonUtil.getLength(jsonArray) != 0) {
                            // Only the first object of the returned array is used, and the next
                            // file is sent only after this one succeeded.
                            dealMedia(zqsbModel, jsonArray.optJSONObject(0), zqsbFileModel, islastupdate);
                            if (!islastupdate) {
                                uploadMedia(zqsbModel, fileList, index + 1);
                            }
                            EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));
                        } else {
                            mIsFinish = true;
                            endReport();
                        }
                    }
                });
    }

    /**
     * 多媒体返回处理
     *
     * @param zqsbModel
     * @param jsonobj
     * @param iscontentupload
     */
    private void dealMedia(ZqsbModel zqsbModel, JSONObject jsonobj, ZqsbFileModel zqsbFileModel, boolean iscontentupload) {
        // Image and video types are wrapped in fixed-size HTML tags around the returned path; any
        // other type keeps its current relativePath.
        String path = jsonobj.optString("relative_path");
        if (StringUtils.equals(zqsbFileModel.filetype, "image")) {
            zqsbFileModel.relativePath = String.format("<img src=\"%s\" width=\"300px\" height=\"200px\" /><br/>", path);
        } else if (StringUtils.equals(zqsbFileModel.filetype, "video")) {
            zqsbFileModel.relativePath = String.format("<video controls=\"controls\" width=\"300px\" height=\"200px\" src=\"%s\" ></video><br/>", path);
        }
        // Written to the database because getFileListPath reads the snippets back from there, not
        // from the in-memory list.
        mZqsbDao.updateFileInfo(zqsbModel, zqsbFileModel);
        if (iscontentupload) {
            uploadContent(zqsbModel);
        }

    }

    /**
     * 获取文件地址
     *
     * @param zqsbModel
     * @return
     */
    private String getFileListPath(ZqsbModel zqsbModel) {
        List<ZqsbFileModel> fileList = mZqsbDao.getFileList(zqsbModel.getId().intValue());
        StringBuffer pathbuff = new StringBuffer();
        if (fileList == null || fileList.size() == 0) {
            return pathbuff.toString();
        }
        int filesize = fileList.size();
        for (int i = 0; i < filesize; i++) {
            ZqsbFileModel fileModel = fileList.get(i);
            pathbuff.append(fileModel.relativePath);
        }
        return pathbuff.toString();
    }

    /**
     * 上传内容
     *
     * @param zqsbModel
     */
    private void uploadContent(final ZqsbModel zqsbModel) {
        localData = new LocalData(this.getApplicationContext());
        // Example: content hi with two uploaded images gives <p>hi</p> followed by both img
        // snippets in file-list order.
        String content = String.format("<p>%s</p>", zqsbModel.content) + getFileListPath(zqsbModel);
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", zqsbModel.title);
        params.put("content", content);
        params.put("area_code", localData.getLoginAreaCode());
        OkHttpUtils
                .post()
                .tag(this)
                .url(mUploadContent)
                .params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the report's state is left unchanged, so it still counts as not
                // uploaded.
                mIsFinish = true;
                if (endReport()) {
                    ZQSBUploadService.this.stopSelf();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // Marks the report ok in the zqsb table before notifying the list to refresh.
                mZqsbDao.updateState(zqsbModel.getId().intValue());
                EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));
                mIsFinish = true;
                if (endReport()) {
                    ZQSBUploadService.this.stopSelf();
                }
            }
        });


    }

    /**
     * Appends under the queue lock; if no worker is running, the entry waits until the next
     * onStartCommand starts one.
     */
    public static void addUpload(ZqsbModel zqsb) {
        synchronized (zqsblist) {
            zqsblist.add(zqsb);
        }
    }

    /**
     * Checks only the queue, so a report already taken by run() and still uploading is not
     * reported as contained.
     */
    public static boolean containUpload(ZqsbModel zqsb) {
        synchronized (zqsblist) {
            return zqsblist.contains(zqsb);
        }
    }
}
