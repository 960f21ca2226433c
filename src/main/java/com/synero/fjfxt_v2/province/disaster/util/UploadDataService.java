/*
 * Sends queued disaster reports to the server on the IntentService worker thread. Callers add
 * reports with addUpload and attachments with addMedia; both go into static lists shared with the
 * service. onHandleIntent reads the info URL, the media URL and the attachment ids from the
 * intent, then drains the queue. For each report it uploads the attachments as multipart and sends
 * the report fields with the returned ids, or sends only the fields when the attachments already
 * went up. Each model's status and media status record which step succeeded. Progress and results
 * are posted as EventData ops for the screens.
 */
package com.synero.fjfxt_v2.province.disaster.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.ReportRecordModel;
import com.synero.util.CustomMultipartEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.synero.common.androidutils.JsonUtil;

import okhttp3.Call;

import org.json.JSONArray;

/**
 * Descption: 灾情上报上传后台服务
 */
public class UploadDataService extends IntentService {
    /**
     * Reports waiting to be sent. Every access in this class locks on this list.
     */
    public static ArrayList<ReportRecordModel> zqsblist = new ArrayList<ReportRecordModel>();
    /**
     * Attachments for the next media upload, shared by every queued report whose attachment step
     * hasn't succeeded yet.
     */
    public static List<MediaModel> mMediaList = new ArrayList<>();
    private String mUploadUrl;
    private String mMediaUploadUrl;
    /**
     * Attachment ids from the BH extra, used when only the info step is left.
     */
    public String lastBH;

    public UploadDataService(String name) {
        super(name);
    }

    public UploadDataService() {
        super("UploadDataService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public static void addUpload(ReportRecordModel model) {
        synchronized (zqsblist) {
            zqsblist.add(model);
        }
    }

    public static void addMedia(List<MediaModel> mediaList) {
        // Locks mMediaList and the caller's list while copying.
        synchronized (mMediaList) {
            // Cleared first, so the list holds only the latest caller's items, not a merge.
            mMediaList.clear();
            synchronized (mediaList) {
                for (MediaModel model : mediaList) {
                    mMediaList.add(model);
                }
            }
        }
    }

    public static boolean containUpload(ReportRecordModel model) {
        synchronized (zqsblist) {
            // Matching uses ReportRecordModel's equals.
            return zqsblist.contains(model);
        }
    }

    /**
     * 上传灾情信息：先上传附件，再提交信息
     */
    private void uploadMsgData(final ReportRecordModel reportModel) {
        // A status other than OK starts the media upload, which chains into uploadInfor when it
        // succeeds. With status OK and media status not OK, only the info request is sent, using
        // lastBH. When both are OK nothing is sent.
        if (!"OK".equals(reportModel.getStatus())) {
            uploadMediaFile(reportModel, mMediaList);
        } else {
            if (!reportModel.getMediaStatus().equals("OK")) {
                uploadInfor(reportModel, lastBH);
            }
        }
    }

    private HashMap<String, String> getUploadMsgParams(final ReportRecordModel model, String mediaIds) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("atta_id", mediaIds);
        params.put("usr", model.getUserid());
        params.put("createtime", model.getTm());
        params.put("position", model.getPosition());
        params.put("xcid", model.getXcid());
        params.put("descriptions", model.getDescribe());
        params.put("lgtd", model.getLgtd());
        params.put("lttd", model.getLttd());
        params.put("title", model.getTitle());
        // stcd and type are always sent as empty strings.
        params.put("stcd", "");
        params.put("type", "");
        return params;
    }

    private String getMediaIdsFromUploadResult(JSONArray array) {
        String ids = "";
        // A null or empty array gives "". Otherwise the ids are joined by commas:
        // [{"id":"a"},{"id":"b"}] yields "a,b" once the trailing comma is cut.
        if (array == null || array.length() == 0) {
            return ids;
        }

        int arrayCount = array.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arrayCount; i++) {
            sb.append(array.optJSONObject(i).optString("id")).append(",");
        }
        ids = sb.toString();
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }

        return ids;
    }

    private void uploadInfor(final ReportRecordModel model, final String mediaIds) {
        HashMap<String, String> params = getUploadMsgParams(model, mediaIds);
        OkHttpUtils.get().tag(this).
                params(params).url(mUploadUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Clearing the media status means a re-queued model skips the attachments and
                // retries only the info request. The ids go out in an event with an empty op.
                model.setMediaStatus("");
                EventData eventDataMedia = new EventData("");
                eventDataMedia.put("MSG", mediaIds);
                EventData.post(eventDataMedia);
            }

            @Override
            public void onResponse(String response, int id) {
                // Marks the report done, so a later uploadMsgData sends nothing for it. It then
                // posts the OK result and a list refresh.
                model.setMediaStatus("OK");
                EventData eventData = new EventData("OP_ZQSB_END_RESULT");
                eventData.put("RESULT", "OK");
                EventData.post(eventData);
                EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));
            }
        });
    }

    private void uploadMediaFile(final ReportRecordModel reportModel, List<MediaModel> mediaList) {
        // Posted before the file map is built, so the screen shows the attachment message even
        // when no files are sent.
        EventData eventData = new EventData("OP_ZQSB_UPLOADING_MSG");
        eventData.put("MSG", "正在上传附件...");
        EventData.post(eventData);

        Map<String, File> files = new HashMap<String, File>();
        if (mediaList != null && mediaList.size() != 0) {
            synchronized (mediaList) {
                for (MediaModel model : mediaList) {
                    File file = new File(model.getFilePath());
                    // Files are keyed by name, so two paths ending in the same file name keep only
                    // the later file.
                    files.put(file.getName(), file);
                }
            }
            OkHttpUtils.post()
                    .url(mMediaUploadUrl)
                    .files("file", files)
                    .addHeader("contentType", "application/octet-stream")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The status is left as it was, so a retry uploads the files again
                            // before the info step.
                            EventData event = new EventData("OP_ZQSB_END_RESULT");
                            event.put("RESULT", "FAIL");
                            EventData.post(event);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // 附件已上传：重传时只提交信息（lastBH 为附件 ids）
                            reportModel.setStatus("OK");
                            String mediaIds = getMediaIdsFromUploadResult(JsonUtil.toJSONArray(response));
                            uploadInfor(reportModel, mediaIds);
                        }
                    });
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read for each intent into instance fields. The request callbacks read mUploadUrl later,
        // when they fire.
        mUploadUrl = intent.getStringExtra("EXTRA_URL");
        mMediaUploadUrl = intent.getStringExtra("MEDIA_UPLOAD");
        lastBH = intent.getStringExtra("BH");
        // The lock is held for the whole drain, so addUpload and containUpload on other threads
        // wait until the queue is empty. The OkHttp calls are asynchronous, so each model is
        // removed and the refresh posted once its request starts, not when it finishes.
        synchronized (zqsblist) {
            while (zqsblist.size() != 0) {
                ReportRecordModel model = zqsblist.get(0);
                EventData eventData = new EventData("OP_ZQSB_STARTUPLOAD");
                EventData.post(eventData);

                uploadMsgData(model);

                zqsblist.remove(model);
                eventData = new EventData("OP_ZQSB_REFRESH_LIST");
                EventData.post(eventData);
            }
        }
    }

    CustomMultipartEntity.ProgressListener mProgressListener = new CustomMultipartEntity.ProgressListener() {
        @Override
        public void transferred(long hasWriten, long totalSize) {
            EventData eventData = new EventData("OP_ZQSB_PROGRESS");
            long progress = 100L * hasWriten / totalSize;
            eventData.put("PROGRESS", (int) progress);
            EventData.post(eventData);
        }

        @Override
        public boolean isStop() {
            return false;
        }
    };

}
