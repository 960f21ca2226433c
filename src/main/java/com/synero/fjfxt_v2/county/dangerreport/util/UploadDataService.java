/*
 * Sends danger or disaster reports to a server, first as a text request and then as multipart
 * uploads of their images and videos, and reports progress through posted EventData events.
 * Callers set the static upload type, split the media with addMedia, queue records with addUpload,
 * and then start the service with the two URLs and an id in the intent. onHandleIntent drains the
 * queue while holding its lock. The text upload of a record returns an id that its media uploads
 * then use, while a record whose text already succeeded resends only its pending media kinds under
 * the intent's id. A counter posts the final OK once the last media answer has arrived.
 */
package com.synero.fjfxt_v2.county.dangerreport.util;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

/**
 * 县级上传服务
 */
public class UploadDataService extends IntentService {
    /**
     * These are sent with each media upload as the fileDesc and fileExt fields, picked by media
     * type.
     */
    private static final String FILEDESC_IMAGE = "图片文件 (.jpg, .gif, .png)";
    private static final String FILEEXT_IMAGE = "*.jpg;*.gif;*.png";
    private static final String FILEEXT_VIDEO = "*.avi;*.wmv;*.wav;*.mpeg;*.mp4;*.vob;*.flv;";
    private static final String FILEDESC_VIDEO = "视频文件(.avi;.wmv;.wav;.mpeg;.mp4;.vob;.flv;)";

    /**
     * Sent as DocType, and also used to choose between the image and video wording and filters.
     */
    public static final int MEDIATYPE_IMAGE = 1;
    public static final int MEDIATYPE_VIDEO = 3;

    public static final int UPLOAD_TYPE_DISASTER = 1;//灾情上报
    public static final int UPLOAD_TYPE_DANGER = 2;//险情上报

    public static final String mTimeFormate = "yyyy-MM-dd HH:mm:ss";

    /**
     * Pending records; the list is static so it outlives any one service instance, and every
     * access synchronizes on the list itself.
     */
    public static ArrayList<ReportRecordModel> zqsblist = new ArrayList<ReportRecordModel>();

    /**
     * Media kinds still to send: empty or "BOTH" means both, while "IMAGE" or "VIDEO" means only
     * that kind.
     */
    private String mediaStatus = "";

    /**
     * 上报类型，险情or灾情上报.
     */
    private static int UPLOADTYPE;

    /**
     * uploadMediaFile sends these same lists for whichever record is being uploaded.
     */
    public static List<MediaModel> mMediaVideoList = new ArrayList<MediaModel>();
    public static List<MediaModel> mMediaImageList = new ArrayList<MediaModel>();

    /**
     * Id from the intent's "BH" extra, or -1 if absent; it is used only for media-only resends,
     * and -1 stops those in uploadMediaFile.
     */
    public int lastBH;
    /**
     * Counts media requests still awaiting an answer, plus one for each uploadMedia call that is
     * still sending.
     */
    private final AtomicInteger mUploading = new AtomicInteger();
    private String mUploadUrl;
    private String mMediaUploadUrl;

    public UploadDataService() {
        super("UploadDataService");
    }

    public UploadDataService(String name) {
        super(name);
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


    /**
     * 加入上传队列.
     *
     * @param record
     */
    public static void addUpload(ReportRecordModel record) {
        synchronized (zqsblist) {
            zqsblist.add(record);
        }
    }

    /**
     * Replaces both lists with new ones instead of clearing them, then sorts by extension ignoring
     * case: jpg, png and gif go to images and everything else, mp3 included, goes to videos, so
     * "a.JPG" is an image and "b.mp4" a video.
     */
    public static void addMedia(List<MediaModel> mediaList) {
        mMediaVideoList = new ArrayList<>();
        mMediaImageList = new ArrayList<>();
        synchronized (mediaList) {
            for (MediaModel media : mediaList) {
                String fileExt = FileUtils.getFileExtension(media.getFilePath());
                if (fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("png") || fileExt.equalsIgnoreCase("gif")) {
                    mMediaImageList.add(media);
                } else {
                    mMediaVideoList.add(media);
                }
            }
        }
    }

    /**
     * 是否已在上传队列中.
     *
     * @param record
     * @return
     */
    public static boolean containUpload(ReportRecordModel record) {
        // Membership follows ReportRecordModel.equals, and the call waits for the lock, so it
        // blocks while onHandleIntent is draining.
        synchronized (zqsblist) {
            return zqsblist.contains(record);
        }
    }

    /**
     * 上传.
     *
     * @param record
     */
    private void upload(ReportRecordModel record) {
        // Text goes first, and a successful text response starts the media upload with the new id.
        // Only records whose text is already OK resend media here: status "OK" with media status
        // "VIDEO" resends just the videos under lastBH.
        if (!"OK".equalsIgnoreCase(record.getStatus())) {
            uploadData(record);
        } else if (!"OK".equalsIgnoreCase(record.getMediaStatus())) {
            mediaStatus = record.getMediaStatus();
            uploadMedia(record, lastBH);
        }
    }

    /***
     * 抽取获取上传文本信息参数的方法
     *
     * @param record
     * @return
     */
    private HashMap<String, String> getUploadMsgParams(ReportRecordModel record) {
        // For any other upload type, such as the unset default 0, the map stays empty.
        HashMap<String, String> params = new HashMap<String, String>();
        if (UPLOADTYPE == UPLOAD_TYPE_DANGER) {

            // -- 险情上报
            params.put("action", "InsertRS_BPRP_B");
            params.put("RSCD", record.getRSCD());
            params.put("EnnmType", record.getEnnmType());
            params.put("CXTM", record.getTm());// 时间
            params.put("CXNM", record.getPosition()); // 地点
            params.put("XqType", record.getGrade());
            params.put("Remark", record.getDescribe());
            params.put("LGTD", record.getLgtd());
            params.put("LTTD", record.getLttd());
            // STCD is built only for type "O", in any case: the type plus the current HHmmss, so
            // "O" at 14:05:09 gives "O140509"; every other type sends an empty string.
            params.put("STCD", record.getEnnmType().equalsIgnoreCase("O") ? record
                    .getEnnmType() + TimeUtils.date2String(new Date(), "HHmmss") : "");
        } else if (UPLOADTYPE == UPLOAD_TYPE_DISASTER) {

            // -- 灾情上报、实时灾情上传
            params.put("action", "InsertUpRecorder");
            params.put("STCD", record.getRSCD());// 暂时用站码代替
            params.put("TYPE", record.getEnnmType()); // 险情类型
            params.put("CREATETIME", record.getTm());
            params.put("POSITION", record.getPosition());
            params.put("XCID", record.getXcid());
            params.put("DESCRIPTIONS", record.getDescribe());
            params.put("LGTD", record.getLgtd());
            params.put("LTTD", record.getLttd());
            params.put("TITLE", record.getTitle());
            params.put("USR", record.getUserid());
        }

        return params;
    }

    /**
     * 业务逻辑.
     *
     * @param record
     */
    private void uploadData(final ReportRecordModel record) {
        // -- 文本信息上传
        HashMap<String, String> params = getUploadMsgParams(record);

        // The request is asynchronous, so onHandleIntent moves on while it is in flight and the
        // result comes back through the callback.
        OkHttpUtils.post()
                .url(mUploadUrl)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EventData event = new EventData("OP_ZQSB_END_RESULT");
                        event.put("RESULT", "FAIL");
                        EventData.post(event);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The body is read as a number: nonzero is the new report id and is passed
                        // on as bh, while zero means failure.
                        int t = Integer.parseInt(response);
                        if (t != 0) {
                            // Once the text is marked OK, a later pass through upload resends only
                            // media.
                            record.setStatus("OK");

                            EventData eventData = new EventData("OP_ZQSB_UPLOADING_MSG");
                            eventData.put("MSG", "文本信息上传成功");
                            EventData.post(eventData);
                            uploadMedia(record, t);
                        } else {
                            EventData event = new EventData("OP_ZQSB_END_RESULT");
                            event.put("RESULT", "FAIL");
                            EventData.post(event);
                        }


                    }
                });
    }

    /*
     * 上传图片，视频，音频文件.
     */
    private void uploadMedia(ReportRecordModel record, int bh) {
        // One more holds the end back until both kinds are sent; every answered upload counts down.
        mUploading.incrementAndGet();
        // Takes this record's pending kinds so uploadMediaFile filters by them; an empty status
        // sends both kinds.
        mediaStatus = record.getMediaStatus();
        // 图片
        uploadMediaFile(record, bh, mMediaImageList, MEDIATYPE_IMAGE);
        // 视频音频
        uploadMediaFile(record, bh, mMediaVideoList, MEDIATYPE_VIDEO);
        // Releases the extra count: with no media sent it goes from 1 to 0 and OK is posted at
        // once; with images and videos it goes 1, 2, 3, then back to 2 here, and each answer
        // counts it down to 0.
        uploaded();
    }

    /** After the last upload's answer: the end (OK) and the list's refresh. */
    private void uploaded() {
        if (mUploading.decrementAndGet() == 0) {
            EventData event = new EventData("OP_ZQSB_END_RESULT");
            event.put("RESULT", "OK");
            EventData.post(event);
            EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));
        }
    }

    /**
     * 获取图片传递参数，根据上传类型(上报or威慑)设置不同参数
     *
     * @param record
     * @param mediaType
     * @return
     */
    private HashMap<String, String> getParamsByUploadType(ReportRecordModel record, int mediaType, int bh) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // -- 图片数据上传
        paramsMap.put("DocType", "" + mediaType);
        paramsMap.put("fileExt", mediaType == MEDIATYPE_VIDEO ? FILEEXT_VIDEO : FILEEXT_IMAGE);
        paramsMap.put("fileDesc", mediaType == MEDIATYPE_VIDEO ? FILEDESC_VIDEO
                : FILEDESC_IMAGE);
        // Joins the danger type and the id, so type "O" with id 57 gives "O57"; a null type gives
        // just "57".
        paramsMap.put("BH", record.getEnnmType() == null ? "" + bh : record
                .getEnnmType() + bh);// 险情编号
        paramsMap.put("Type", "" + UPLOADTYPE); // Type = 1时，灾情表; Type = 2时，险情表

        paramsMap.put("QHTYPE", "");
        paramsMap.put("action", "DocManage.P01_DOCUMENTPATH_UploadFile");
        paramsMap.put("GQType", "111");
        paramsMap.put("Location", "wxq");
        return paramsMap;
    }

    /**
     * Two paths with the same file name, such as /a/x.jpg and /b/x.jpg, share one key, so only the
     * last of them is kept.
     */
    private Map<String, File> getFileList(List<MediaModel> mediaList) {
        Map<String, File> files = new HashMap<>();
        for (MediaModel m : mediaList) {
            File file = new File(m.getFilePath());
            // 以文件名为键，避免多个文件互相覆盖
            files.put(file.getName(), file);
        }
        return files;
    }

    /**
     * 多媒体文件上传
     *
     * @param record    应急上报模型
     * @param bh        上报ID
     * @param mediaList 媒体文件列表
     * @param mediaType 副表类型
     */
    private void uploadMediaFile(final ReportRecordModel record, final int bh, List<MediaModel> mediaList, final int mediaType) {
        // Sends only with a real id, a non-empty list and a kind that mediaStatus allows, so
        // "IMAGE" lets images through and skips videos; a skipped call leaves the counter
        // unchanged.
        if (bh != -1 && (StringUtils.isEmpty(mediaStatus) || mediaStatus.equals("BOTH")
                || (mediaStatus.equals("IMAGE") && mediaType == MEDIATYPE_IMAGE) || (mediaStatus
                .equals("VIDEO") && mediaType == MEDIATYPE_VIDEO)) && mediaList != null && mediaList.size() != 0) {
            HashMap<String, String> params = getParamsByUploadType(record, mediaType, bh);
            Map<String, File> files = getFileList(mediaList);

            EventData eventData = new EventData("OP_ZQSB_UPLOADING_MSG");
            eventData.put("MSG", mediaType == MEDIATYPE_IMAGE ? "正在上传图片..." : "正在上传视频...");
            EventData.post(eventData);
            // Counted before the request starts, so the count released in uploadMedia cannot reach
            // zero while this answer is still pending.
            mUploading.incrementAndGet();

            OkHttpUtils.post()
                    .url(mMediaUploadUrl)
                    .params(params)
                    .addHeader("contentType", "application/octet-stream")
                    .files("Filedata", files)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                            EventData eventData = new EventData("OP_ZQSB_PROGRESS");
                            // Progress comes as a fraction from 0 to 1 and is posted as a whole
                            // percent, so 0.426 becomes 42.
                            eventData.put("PROGRESS", (int) (progress * 100));
                            EventData.post(eventData);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Merges the failed kind into the record's media status: a previous
                            // "IMAGE" with a failed video gives "BOTH", and any other previous
                            // value, including "OK", "BOTH" or empty, is replaced by the failed
                            // kind alone.
                            String failed = mediaType == MEDIATYPE_IMAGE ? "IMAGE" : "VIDEO";
                            String prev = record.getMediaStatus();
                            record.setMediaStatus(("IMAGE".equals(prev) || "VIDEO".equals(prev))
                                    && !failed.equals(prev) ? "BOTH" : failed);

                            EventData eventData = new EventData("OP_ZSQB_MEDIA_ERROR");
                            // Carries the report id so listeners can tell which report's media
                            // failed.
                            eventData.put("MSG", bh);
                            EventData.post(eventData);

                        }

                        @Override
                        public void onResponse(String response, int id) {

                            EventData eventData = new EventData("OP_ZQSB_UPLOADING_MSG");
                            eventData.put("MSG", mediaType == MEDIATYPE_IMAGE ? "图片上传成功" : "视频上传成功");
                            EventData.post(eventData);
                            uploaded();
                        }
                    });
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reads both endpoints and the id used for media-only resends; without "BH" the id is -1.
        mUploadUrl = intent.getStringExtra("EXTRA_URL");
        mMediaUploadUrl = intent.getStringExtra("MEDIA_UPLOAD");
        lastBH = intent.getIntExtra("BH", -1);
        // The lock is held until the queue is empty, so addUpload and containUpload on other
        // threads wait; requests are only started inside, so a record leaves the queue before its
        // answers arrive.
        synchronized (zqsblist) {
            while (zqsblist.size() != 0) {
                // Always takes the head, and remove then drops the first element equal to it.
                ReportRecordModel temp = zqsblist.get(0);
                EventData.post(new EventData("OP_ZQSB_STARTUPLOAD"));
                upload(temp);
                zqsblist.remove(temp);

                // 刷新列表
                EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The uploads carry no tag: the service stops as soon as onHandleIntent has queued them.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * The upload type is static and shared by all instances, so it must be set before the service
     * runs, because the text parameters and the media Type field both read it.
     */
    public static int getUploadType() {
        return UPLOADTYPE;
    }

    public static void setUploadType(int uploadType) {
        UPLOADTYPE = uploadType;
    }

    /**
     * Converts bytes sent into a whole percent with long arithmetic, so 512 of 2048 gives 25;
     * totalSize must be nonzero.
     */
    CustomMultipartEntity.ProgressListener mProgressListener = new CustomMultipartEntity.ProgressListener() {

        @Override
        public void transferred(long num, long totalSize) {
            EventData eventData = new EventData("OP_ZQSB_PROGRESS");
            eventData.put("PROGRESS", (int) ((num * 100) / totalSize));
            EventData.post(eventData);
        }

        @Override
        public boolean isStop() {
            // Never asks the transfer to stop.
            return false;
        }

    };
}
