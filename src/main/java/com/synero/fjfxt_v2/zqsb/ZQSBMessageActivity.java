/*
 * Builds one message record (a title, a body and a list of photo or video attachments) and queues
 * it for upload. Camera permission is requested when the screen is created. Tapping the picture or
 * video button saves a timestamped target path in LocalData and launches the system camera.
 * onActivityResult reads that path back, shrinks large photos or copies the returned video, and
 * adds an entry to mZqsbFile. The same list is handed to ZQSBMessageAdapter, whose delete buttons
 * remove entries and post OP_SHOWPIC_COUNT so this screen rebuilds the list. The upload button
 * validates both text fields, stores the record and its files through ZqsbDao, queues it with
 * ZQSBUploadService, and then closes.
 */
package com.synero.fjfxt_v2.zqsb;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.PermissionConfig;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;
import com.synero.util.FileProvideUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.TimeUtils;
import net.synero.common.androidutils.ToastUtils;

import org.apache.commons.lang3.StringUtils;

public class ZQSBMessageActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    public ListView mList;
    public EditText mEtTitle;
    public EditText mEtContent;
    public TextView mTvCount;
    public ImageButton mImgPicture;
    public ImageButton mImgVideo;
    public LocalData localData;

    /**
     * Used both as the kind of media to capture and as the startActivityForResult request code, so
     * onActivityResult switches on these values.
     */
    private final static int MEDIA_TYPE_IMAGE = 10;
    private final static int MEDIA_TYPE_VIDEO = 11;

    // 图片最大值
    private static final long IMAGE_MAX_SIZE = 524288L;

    /**
     * Attachments chosen so far. The adapter holds this same list object, so its deletions change
     * this list directly.
     */
    private ArrayList<ZqsbFileModel> mZqsbFile;
    /**
     * Path of the file being captured. It is reloaded from LocalData in onActivityResult rather
     * than trusted from memory.
     */
    private String mMediaPath;

    //权限申请
    private PermissionRequest permissionRequest;
    public static final int PERMISSION_CAMERA = 100;
    @Override
    public void initComponent() {
        super.initComponent();

        setContentView(R.layout.zqsb_message);
        initView();

        // The listener field is set by its initializer when the object is built, so it is already
        // available here.
        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestCameraPermission();

    }

    @Override
    public void initAppData() {
        super.initAppData();
        EventData.register(this);
        setHeadTitle();
        initButton();

        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_upload);

        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        mList.setOnItemClickListener(this);
        mImgPicture.setOnClickListener(this);
        mImgVideo.setOnClickListener(this);
        mZqsbFile = new ArrayList<ZqsbFileModel>();
        localData = new LocalData(this);

        // Relies on mZqsbFile having been created above, because showCount reads its size.
        showCount();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mList = (ListView) findViewById(R.id.list);
        mEtTitle = (EditText) findViewById(R.id.etTitle);
        mEtContent = (EditText) findViewById(R.id.etContent);
        mTvCount = (TextView) findViewById(R.id.tvSelectCount);
        mImgPicture = (ImageButton) findViewById(R.id.ibPicture);
        mImgVideo = (ImageButton) findViewById(R.id.ibVideo);
    }

    private void showCount() {
        mTvCount.setText(getString(R.string.zqsb_count, "" + mZqsbFile.size()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                this.finish();
                break;
            case R.id.ibRightButton:
                // 上传
                if (validate()) {
                    saveData();
                    this.finish();
                    EventData.post(new EventData(
                            "OP_ZQSB_REFRESH_LIST"));
                }
                break;
            case R.id.ibPicture:
                // 图片
                showCarm(MEDIA_TYPE_IMAGE);
                break;
            case R.id.ibVideo:
                // 视频
                showCarm(MEDIA_TYPE_VIDEO);
                break;
        }
    }

    /**
     * 校验数据
     */
    private boolean validate() {
        String title = mEtTitle.getText().toString();
        int error = 0;
        // Both fields are always checked, so an empty title and an empty content show their errors
        // together. A valid field has its old error cleared.
        if (!StringUtils.isNotBlank(title)) {
            this.mEtTitle.setError(this.getString(R.string.zqsb_err_title));
            error++;
        } else {
            this.mEtTitle.setError(null);
        }

        String content = mEtContent.getText().toString();
        if (!StringUtils.isNotBlank(content)) {
            this.mEtContent.setError(this.getString(R.string.zqsb_err_content));
            error++;
        } else {
            this.mEtContent.setError(null);
        }
        return error == 0;
    }

    /**
     * 重新显示多媒体文件列表
     */
    private void refreshMedia() {
        int count = mZqsbFile.size();
        // Walks backwards so that remove(i) only shifts entries that have already been checked.
        // Entries whose file no longer exists on disk are dropped before the list is redrawn.
        for (int i = count - 1; i >= 0; i--) {
            ZqsbFileModel fileModel = mZqsbFile.get(i);
            String filePath = fileModel.filepath;
            if (!FileUtils.isFileExists(filePath)) {
                mZqsbFile.remove(i);
            }
        }
        refreshList();
    }

    private void saveData() {
        ZqsbDao dao = new ZqsbDao();
        ZqsbModel zqsb = new ZqsbModel();
        zqsb.title = mEtTitle.getText().toString();
        // Formatting with "%s" produces the same text as the field contents.
        zqsb.content = String.format("%s", mEtContent.getText().toString());
        zqsb.time = TimeUtils.date2String(Calendar.getInstance().getTime(),
                "yyyy-MM-dd HH:mm:ss");
        zqsb.userid = localData.getUserid();
        // The record is inserted first, and its getId() is then used as the parent id for every
        // attachment row. This relies on the id being set once addZqsb returns.
        dao.addZqsb(zqsb);
        dao.addZqsbFile(mZqsbFile, zqsb.getId().intValue());

        EventData eData = new EventData("OP_ZQSB_STARTUPLOAD");

        // The record is queued with the upload service before OP_ZQSB_STARTUPLOAD is posted.
        ZQSBUploadService.addUpload(zqsb);

        EventData.post(eData);
    }

    /**
     * Returns the absolute path of the Images or Videos folder under the external storage root,
     * inside a folder named by the stored applicationtag value. The folder is created if it is
     * missing. Returns "" when external storage is not mounted or the type is neither image nor
     * video.
     */
    public String getOutputMediaFile(Context context, int imageOrVideo) {
        String tempPath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dirPath = Environment.getExternalStorageDirectory();
            File mediaDir = null;
            if (imageOrVideo == MEDIA_TYPE_IMAGE) {
                mediaDir = new File(dirPath, AppShare.getValue(this,
                        "applicationtag", "")
                        + File.separator + "Images");
            } else if (imageOrVideo == MEDIA_TYPE_VIDEO) {
                dirPath = Environment.getExternalStorageDirectory();
                mediaDir = new File(dirPath, AppShare.getValue(this,
                        "applicationtag", "")
                        + File.separator + "Videos");
            }

            // 在SD卡下创建文件目录
            if (mediaDir != null && !mediaDir.exists()) {
                // The result of mkdirs is not checked here; getMeidaFileName checks afterwards
                // that the folder exists.
                mediaDir.mkdirs();
            }

            tempPath = mediaDir == null ? "" : mediaDir.getAbsolutePath();
        }
        return tempPath;

    }

    /**
     * 获取照片存放路径
     */

    private String getMeidaFileName(int imageOrVideo) {
        String mediaPath = "";

        // The name has one-second resolution and takes the form yyyyMMdd_HHmmss. Two captures of
        // the same type within the same second get the same path.
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String tempfilename = df.format(Calendar.getInstance().getTime());

        File mediaFilePath = new File(getOutputMediaFile(this, imageOrVideo));

        // If the folder could not be provided, "" is returned, and showCarm shows its "cannot
        // create path" toast.
        if (!mediaFilePath.exists()) {
            return mediaPath;
        }

        if (imageOrVideo == MEDIA_TYPE_IMAGE) {
            mediaPath = mediaFilePath.getAbsolutePath() + File.separator
                    + tempfilename + ".jpg";
        } else if (imageOrVideo == MEDIA_TYPE_VIDEO) {
            mediaPath = mediaFilePath.getAbsolutePath() + File.separator
                    + tempfilename + ".mp4";
        }
        return mediaPath;
    }

    @Override
    public void onResume() {
        LogUtils.d("lifeCycle", "onResume()");

        super.onResume();
        refreshMedia();
    }

    /**
     * 调用照相机获取图片
     */
    private void showCarm(int imageOrVideo) {
        // 相机权限检查
        if (!permissionRequest.hasPermission(Manifest.permission.CAMERA)) {
            // CAMERA_CODE is the code the permission listener's onFailed reacts to.
            ToastUtils.showShortToast(this,R.string.permission_camera_error);
            AndPermission.defaultSettingDialog(ZQSBMessageActivity.this, PermissionConfig.CAMERA_CODE);
        } else {
            if (!SDCardUtils.hasSDcardRead()) {
                Toast.makeText(this,
                        getResources().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            String mediaPath = getMeidaFileName(imageOrVideo);

            // The target path is stored in LocalData before the camera starts, so onActivityResult
            // can still find it if this activity's fields have been reset in the meantime.
            localData.setImageName(mediaPath);
            mMediaPath = mediaPath;
            Uri fileUri = null;
            Intent takeImgOrVideoIntent = null;
            switch (imageOrVideo) {
                case MEDIA_TYPE_IMAGE:
                    if (mediaPath != null && !mediaPath.equals("")) {
                        takeImgOrVideoIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        //android SDK版本高于7.0的手机用到FileProvider的方法做适配，低于7.0的就用一般方法
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(this, "com.synero.fjfxt_v2", new File(mediaPath));
                            takeImgOrVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            fileUri = Uri.fromFile(new File(mediaPath));
                        }
                        takeImgOrVideoIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        takeImgOrVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(takeImgOrVideoIntent, imageOrVideo);
                    } else {
                        Toast.makeText(this, "无法创建存储照片路径!", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case MEDIA_TYPE_VIDEO:
                    if (mediaPath != null && !mediaPath.equals("")) {
                        // No EXTRA_OUTPUT is passed for video. The recorder returns its own Uri,
                        // and onActivityResult copies that content to mMediaPath.
                        takeImgOrVideoIntent = new Intent(
                                MediaStore.ACTION_VIDEO_CAPTURE);
                        takeImgOrVideoIntent.putExtra(
                                MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(takeImgOrVideoIntent, imageOrVideo);
                    } else {
                        Toast.makeText(this, "无法创建存储录像路径!", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the path saved by showCarm. The photo branch needs it because the camera wrote
        // directly to that file.
        mMediaPath = localData.getImageName();
        switch (requestCode) {

            case MEDIA_TYPE_IMAGE:

                if (resultCode == RESULT_OK) {
                    if (!StringUtils.isNotBlank(mMediaPath)) {
                        Toast.makeText(this, "未发现图片路径" + mMediaPath,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    File oriBm = new File(mMediaPath);
                    // Photos over IMAGE_MAX_SIZE (524288 bytes, 512 KiB) are re-encoded at JPEG
                    // quality 30 into a sibling file. For example "x.jpg" becomes "x_s.jpg". The
                    // original stays on disk, and the attachment points to the smaller copy, or to
                    // the original if the copy could not be written.
                    if (oriBm.length() > IMAGE_MAX_SIZE) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        // This first pass only fills in the image dimensions; no pixel data is
                        // loaded.
                        BitmapFactory.decodeFile(mMediaPath, opts);// 此时返回bm为空
                        opts.inJustDecodeBounds = false;

                        Bitmap bm = null;
                        try {
                            // Decodes at full size with no inSampleSize. If the OutOfMemoryError
                            // is caught, bm stays null, nothing is compressed and the original
                            // path is kept.
                            bm = BitmapFactory.decodeFile(mMediaPath, opts);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                        File file = new File(mMediaPath.replace(".jpg", "_s.jpg"));
                        FileOutputStream bitmapFile = null;
                        try {
                            bitmapFile = new FileOutputStream(file);

                            if (bm != null && bm.compress(Bitmap.CompressFormat.JPEG, 30, bitmapFile)) {
                                bitmapFile.flush();
                                bitmapFile.close();
                                // mMediaPath moves to the smaller file only when compress reports
                                // success.
                                mMediaPath = file.getPath();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (bitmapFile != null) {
                                try {
                                    bitmapFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The attachment title is the text after the last "/", for example "x_s.jpg"
                    // from ".../Images/x_s.jpg". A path with no "/" adds nothing.
                    int lastindex = mMediaPath.lastIndexOf("/");
                    if (lastindex != -1) {
                        String vname = mMediaPath.substring(lastindex + 1);
                        ZqsbFileModel picFileModel = new ZqsbFileModel();
                        picFileModel.title = vname;
                        picFileModel.filepath = mMediaPath;
                        picFileModel.filetype = "image";
                        mZqsbFile.add(picFileModel);
                        refreshList();
                    } else {
                        return;
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "您取消了图片的保存", Toast.LENGTH_LONG).show();
                }
                break;
            case MEDIA_TYPE_VIDEO:

                if (resultCode == RESULT_OK) {
                    if (mMediaPath != null && !mMediaPath.equals("")) {
                        File file = new File(mMediaPath);
                        // The copy runs only when the target file does not exist yet, in which
                        // case the recorder's content Uri in data is copied into it.
                        if (!file.exists()) {
                            InputStream is = null;
                            OutputStream os = null;
                            try {
                                AssetFileDescriptor videoAsset = getContentResolver()
                                        .openAssetFileDescriptor(data.getData(),
                                                "r");
                                if (videoAsset == null) {
                                    // If no descriptor is returned, break leaves the switch, so no
                                    // attachment is added. The finally block still runs, and
                                    // super.onActivityResult is still called.
                                    break;
                                }
                                is = videoAsset.createInputStream();
                                os = new FileOutputStream(file);
                                // The stream is copied in 1024-byte chunks until read returns -1.
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = is.read(buf)) != -1) {
                                    os.write(buf, 0, len);
                                }
                                os.flush();

                                is.close();
                                os.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(getClass().getSimpleName(), "无法保存录像");
                                Toast.makeText(this, "faile to save video file",
                                        Toast.LENGTH_SHORT).show();
                                // On any failure the path is cleared and the method returns before
                                // super.onActivityResult. A partly written file may remain, and
                                // refreshMedia keeps no entry for it because none was added.
                                mMediaPath = "";
                                return;
                            } finally {
                                try {
                                    if (is != null) {
                                        is.close();
                                    }
                                    if (os != null) {
                                        os.close();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        int lastindex = mMediaPath.lastIndexOf("/");
                        if (lastindex != -1) {
                            String vname = mMediaPath.substring(lastindex + 1);
                            ZqsbFileModel picFileModel = new ZqsbFileModel();
                            picFileModel.title = vname;
                            picFileModel.filepath = mMediaPath;
                            picFileModel.filetype = "video";
                            mZqsbFile.add(picFileModel);
                            refreshList();
                        } else {
                            return;
                        }

                    } else {
                        return;
                    }

                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        EventData.unregister(this);
        super.onDestroy();
    }

    /**
     * 重新显示图片列表
     */
    private void refreshList() {
        showCount();
        // A new adapter is built over the same mZqsbFile list each time, together with a fresh
        // count.
        ZQSBMessageAdapter adapter = new ZQSBMessageAdapter(mZqsbFile, true);
        mList.setAdapter(adapter);
    }

    @Subscribe
    public void onEventMainThread(EventData eData) {
        // Posted by the adapter after it removes an item, so the count and rows match the list
        // again.
        if (eData.getOp().equals("OP_SHOWPIC_COUNT")) {
            refreshList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row's model is read from the view tag set by ZQSBMessageAdapter.getView, not from
        // the position.
        ZqsbFileModel fileModel = (ZqsbFileModel) view.getTag();
        if (StringUtils.isEmpty(fileModel.filepath)) {
            ToastUtils.showShortToast(this, R.string.media_is_not_exist);
        } else {
            FileProvideUtil.openFile(fileModel.filepath,this,R.string.media_open_error);
        }

    }

    /**
     * 权限监听回调
     */
    PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            //权限申请到
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 权限申请失败
            if (requestCode == PermissionConfig.CAMERA_CODE) {
                // If the user chose never to be asked again, the system settings dialog is opened
                // instead; otherwise a toast explains the denial.
                if (AndPermission.hasAlwaysDeniedPermission(ZQSBMessageActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(ZQSBMessageActivity.this,requestCode);
                } else {
                    ToastUtils.showShortToast(ZQSBMessageActivity.this,R.string.permission_camera_error);
                }
            }
        }
    };
}
