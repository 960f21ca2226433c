/*
 * Runs a hazard-report screen that either builds a new report or shows a stored one read-only,
 * depending on the UPLOAD_TYPE extra. In new mode it loads the hazard-level and project-type lists
 * over HTTP, gathers a description, a level, a map position and media attachments, then hands
 * everything to UploadDataService to send. In read-only mode it fills the fields from the "data"
 * extra and lists the server-side attachments, which are downloaded before opening. EventBus
 * events posted on the main thread carry the chosen map point and the upload progress and result
 * back to this screen. mediaList is the one list shared by the grid adapter, the capture and pick
 * callbacks, the delete callback and the upload service.
 */
package com.synero.fjfxt_v2.county.dangerreport;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.PermissionConfig;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.county.dangerreport.entity.MapPointModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.ReportRecordModel;
import com.synero.fjfxt_v2.county.dangerreport.util.MediaUtil;
import com.synero.fjfxt_v2.county.dangerreport.util.UploadDataService;
import com.synero.fjfxt_v2.county.map.MapLocationWithEnnmActivity;
import com.synero.fjfxt_v2.widget.CustomDialog;
import com.synero.fjfxt_v2.widget.CustomProgressDialog;
import com.synero.ui.other.LoadingUI;
import com.synero.ui.widget.AlterView.AlertView;
import com.synero.util.DownloadFileAsnyc;
import com.synero.util.FileProvideUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;
import net.synero.common.androidutils.ToastUtils;
import net.synero.exview.widget.recorder.RecorderAudioActivity;
import net.synero.exview.widget.recorder.RecorderVideoActivity;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DangerUploadActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Edit modes read from the UPLOAD_TYPE extra; only NEW and READONLY have a branch in initData.
     */
    public static final int EDIT_TYPE_NEW=1;
    public static final int EDIT_TYPE_READONLY=2;
    public static final int EDIT_TYPE_EDITABLE=3;
    /**
     * Tags stored on each selection dialog's adapter, so the shared item-click handler can tell
     * the two lists apart.
     */
    private static String LIST_TYPE_LEVEL="LEVEL";
    private static String  LIST_TYPE_ENNMTYPE="ENNMTYPE";
    protected Button mBtnLevel;

    protected Button mBtnPosition;
    protected EditText mEditContent;
    protected GridView mGridVMedia;
    protected int mEditType=EDIT_TYPE_NEW;
    protected TextView mTvMediaCount;
    /**
     * Path of the current capture or pick. showCarm sets it before starting the capture, and
     * onActivityResult reads it and may change it to the compressed copy.
     */
    private String mMediaPath="";
    private PermissionRequest permissionRequest;
    private Dialog ennmTypeDialog;
    private Dialog dangerLevelDialog;;
    private MapPointModel mapPointModel;
    /**
     * Replaced by a fresh instance in initAppData and filled only by uploadData after validation
     * passes.
     */
    private ReportRecordModel reportRecordModel=null;
    private JSONArray ennmTypeArray;
    private JSONArray dangerLevelArray;
    private LoadingUI mLoadingUI;
    /**
     * Keeps a second progress dialog from opening while an upload is already showing one.
     */
    protected boolean mIsUploading=false;
    protected CustomProgressDialog mProDialog=null;
    private DangerUploadGridViewAdapter mMediaGridAdapter;
    /**
     * Owned here but passed to every adapter that refreshMediaList builds and to
     * UploadDataService, so all of them see the same additions and removals.
     */
    private List<MediaModel> mediaList=new ArrayList<MediaModel>();
    /**
     * Prepended to each server PATH in dealData; only set in read-only mode.
     */
    private String mMediaDownLoadPrefix="";
    /**
     * Appended to the SD card root to build the local target for downloaded attachments.
     */
    private String fileSavePath="/media/download/";
    /**
     * Builds the views before anything else uses them, then requests camera permission at once.
     * The outcome only matters through the listener's failure branch.
     */
    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.danger_upload_layout);
        initView();
        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestCameraPermission();
    }

    /**
     * Runs after initComponent, so the views already exist when the listeners are attached here.
     * initData comes last because its requests use mLoadingUI.
     */
    @Override
    public void initAppData() {
        super.initAppData();
        EventData.register(this);
        this.setHeadTitle("险情上报");
        initButton();
        this.showLeftButton(R.drawable.title_icon_fh);
        this.showRightButton(R.drawable.title_icon_upload);
        mLoadingUI=new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);

        mGridVMedia.setOnItemClickListener(this);
        mBtnLevel.setOnClickListener(this);
        mBtnPosition.setOnClickListener(this);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        reportRecordModel=new ReportRecordModel();
        initData();
    }


    private void initView(){
        mBtnLevel=(Button)findViewById(R.id.btnLevel);
        mBtnPosition=(Button)findViewById(R.id.btnPositon);
        mEditContent=(EditText)findViewById(R.id.editContent);
        mGridVMedia=(GridView)findViewById(R.id.gridView);
        mTvMediaCount=(TextView)findViewById(R.id.tvMediaCount);
    }
    /**
     *  初始化数据
     */
    private void initData(){
        Intent intent=getIntent();
        // A missing extra gives -1, which matches no case, so nothing is loaded. The same happens
        // for EDIT_TYPE_EDITABLE.
        mEditType=intent.getIntExtra("UPLOAD_TYPE",-1);
        JSONObject obj;

        // Both list requests start together and each shows and hides the same loading UI, so the
        // first response to arrive hides it for both.
        switch (mEditType){
            case EDIT_TYPE_NEW:
                //新建模式
                getEnnmType();
                getDangerLevel();
                refreshMediaList();
                break;
            case EDIT_TYPE_READONLY:
                String mediaUrl=getAppExt().optString("MEDIALISTURL");
                mMediaDownLoadPrefix=getAppExt().optString("MEDIA_DOWNLOAD_PREFIX");
                // In read-only mode the server key for the attachments is EnnmType and ID joined
                // with no separator. For example, EnnmType "R" and ID "12" give "R12".
                obj=JsonUtil.toJSONObject(intent.getStringExtra("data"));
                String id=obj.optString("ID");
                String ennmType=obj.optString("EnnmType");
                showReadOnlyInfo(obj);
                setEditTypeReadOnly();
                getMediaListByID(mediaUrl,ennmType+id);
                break;

        }
    }
    /**
     * 只读模式展示数据
     * @param obj
     */
    private void showReadOnlyInfo(JSONObject obj){
        mEditContent.setText(obj.optString("Remark"));
        mBtnLevel.setText(obj.optString("XqType"));
        mBtnPosition.setText(obj.optString("CXNM"));
    }

    /**
     * 获取险情等级
     */
    private void getDangerLevel(){
        // The URL comes from the app config under DANGERLEVEL. The request is tagged with this
        // activity so onDestroy can cancel it.
        mLoadingUI.showLoading();
        String url=getAppExt().optString("DANGERLEVEL");
        OkHttpUtils.get().tag(this).url(url).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadingUI.hide();
                        mLoadingUI.showError("险情等级获取失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mLoadingUI.hide();
                        try {
                            // The response must be a JSON array of objects with TEXT and VALUE
                            // keys, since the dialog shows TEXT and a selection stores VALUE.
                            dangerLevelArray=new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A bad body leaves an empty array, and the level dialog then shows
                            // its no-data toast.
                            dangerLevelArray=new JSONArray();
                        }
                    }
                });
    }
    /**
     * 获取工程类型
     */
    private void getEnnmType(){
        mLoadingUI.showLoading();
        String url=getAppExt().optString("ENNMTYPE");
        OkHttpUtils.get().tag(this).url(url).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadingUI.hide();
                        mLoadingUI.showError("工程类别获取失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mLoadingUI.hide();
                        try {
                            ennmTypeArray=new JSONArray(response);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ennmTypeArray=new JSONArray();
                        }
                        // An extra entry is always appended, even after a parse failure, so the
                        // type list is never empty once a response arrives. Its VALUE "O" is
                        // passed to the map screen like any other type.
                        try {
                            JSONObject obj=new JSONObject();
                                obj.put("VALUE","O");
                            obj.put("TEXT","自定义点");
                            ennmTypeArray.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * 获取多媒体附件信息
     * @param url
     * @param id
     */
    private void getMediaListByID(String url,String id){
        mLoadingUI.showLoading();
        // Form POST with fixed action and filter parameters. It asks only for page 1 with a page
        // size of 20.
        OkHttpUtils.post().tag(this).url(url)
                .addParams("action","DocManage.P01_DOCUMENTPATH_List")
                .addParams("BH",id)
                .addParams("GQType","111")
                .addParams("pageSize","20")
                .addParams("pageIndex","1")
                .addParams("Type","2")
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadingUI.hide();
                        mLoadingUI.showError("请求多媒体附件失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mLoadingUI.hide();
                        JSONArray mMediaArray;
                        try {
                             mMediaArray=new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mMediaArray=new JSONArray();
                        }
                        // dealData appends to mediaList, and refreshMediaList then rebuilds the
                        // grid and the count.
                        dealData(mMediaArray);
                        refreshMediaList();
                    }
                });
    }

    /**
     *  将返回的数据转化为多媒体对象
     * @param array
     */
    private void  dealData(JSONArray array){
        // Appends without clearing mediaList. A null or empty array adds nothing.
        if (array!=null &&array.length()!=0){
            int arrayLen=array.length();
            for (int i=0;i<arrayLen;i++){
                JSONObject obj=array.optJSONObject(i);
                MediaModel model=new MediaModel();
                String filePath=mMediaDownLoadPrefix+obj.optString("PATH");
                String thumbPath=filePath.replace("."+ FileUtils.getFileExtension(filePath),".jpg");
                model.setFileName(obj.optString("CNAME"));
                // DOCTYPE 1 means image, and any other value, including a missing one (0), is
                // treated as video. Images use their own path as thumbnail.
                model.setFileType(obj.optInt("DOCTYPE")==1?"image":"video");
                model.setFilePath(filePath);
                model.setThumbPath(obj.optInt("DOCTYPE")==1?filePath:thumbPath);
                mediaList.add(model);
            }
        }
    }

    /**
     * 刷新数据
     */
    private void refreshMediaList(){
        // Fills the media_count string with the current number of attachments.
        mTvMediaCount.setText(String.format(getResources().getString(R.string.media_count),mediaList==null?"0":""+mediaList.size()));
        // A new adapter is built on every refresh, with the current edit mode, so the grid always
        // reflects mediaList. mDeleteInterface must be set again each time.
        mMediaGridAdapter=new DangerUploadGridViewAdapter(this,mediaList,mEditType);
        mMediaGridAdapter.setDelInteface(mDeleteInterface);
        mGridVMedia.setAdapter(mMediaGridAdapter);
    }
    /**
     * 设置模式为只读
     */
    private void setEditTypeReadOnly(){
        mBtnLevel.setClickable(false);
        mBtnPosition.setClickable(false);
        mEditContent.setFocusable(false);
        // Hiding the right title button removes the only way to start an upload.
        getBtnRight().setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The dialog is rebuilt from the array on every click, so a list that arrives after
            // the screen opens is picked up. A list that has not arrived yet gives an empty
            // dialog.
            case R.id.btnLevel:
                dangerLevelDialog=createDialog(dangerLevelArray,LIST_TYPE_LEVEL);
                dialogShow(LIST_TYPE_LEVEL);
                break;
            case R.id.btnPositon:
                ennmTypeDialog=createDialog(ennmTypeArray,LIST_TYPE_ENNMTYPE);
                dialogShow(LIST_TYPE_ENNMTYPE);
                break;
            // The refresh button sends clicks here through mLoadingUI's listener and reruns the
            // whole mode setup.
            case R.id.btnRefresh:
                initData();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                // -1 marks a fresh upload. Only the media-error retry passes another value.
                uploadData(-1);
                break;

        }

    }

    /**
     * Toggles the dialog for the given list type: it closes it if showing, otherwise it opens it.
     * The matching dialog field must already be set by createDialog.
     */
    private void dialogShow(String type){
        if (type.equals(LIST_TYPE_ENNMTYPE)) {
            if (ennmTypeDialog.isShowing()){
                ennmTypeDialog.dismiss();
            }else {
                ennmTypeDialog.show();
            }
        }else if (type.equals(LIST_TYPE_LEVEL)){
            if (dangerLevelDialog.isShowing()){
                dangerLevelDialog.dismiss();
            }else {
                dangerLevelDialog.show();
            }
        }
    }
    /**
     * 校验数据
     * @return
     */
    private boolean checkUploadData(){
        // Every check runs, so all invalid fields get their error marks in one pass instead of
        // stopping at the first.
        int error=0;
        if (StringUtils.isEmpty(mEditContent.getText().toString())){
            mEditContent.setError(getString(R.string.danger_content_hint));
            error++;
        }else {mEditContent.setError(null);}
        // The level is valid only once a selection has put its VALUE into the button tag. The
        // button text alone does not count.
        if (mBtnLevel.getTag()==null || StringUtils.isEmpty(mBtnLevel.getTag().toString())){
            mBtnLevel.setError(getString(R.string.danger_level_btn));
            error++;
        }else {mBtnLevel.setError(null);}
        // The position is set only by the DANGER_UPLOAD_REFRESHPOSITION event from the map screen.
        if (null==mapPointModel){
            mBtnPosition.setError(getString(R.string.danger_position_btn));
            error++;
        }else {mBtnPosition.setError(null);}
        if (null==mediaList || mediaList.size()==0){
            Toast.makeText(this,"多媒体附件不能为空",Toast.LENGTH_LONG).show();
            error++;
        }
        return error==0;
    }
    /**
     * 上传数据
     */
    private void uploadData(int bh){
        // bh is logged and passed to the service as the BH extra. A retry after a media error uses
        // the number sent with that error.
        LogUtils.e("show","-----------------"+bh);
        if (checkUploadData()){
            reportRecordModel.setDescribe(mEditContent.getText().toString());
            reportRecordModel.setEnnmType(mapPointModel.getEnnmType());
            // The grade sent is the level's VALUE from the tag, not the displayed TEXT.
            reportRecordModel.setGrade(mBtnLevel.getTag().toString());
            reportRecordModel.setLgtd(mapPointModel.getLgtd());
            reportRecordModel.setLttd(mapPointModel.getLttd());

            reportRecordModel.setPosition(mapPointModel.getLocation());
            reportRecordModel.setRSCD(mapPointModel.getRSCD());
            // The report time is the moment of upload, not of capture, in "yyyy-MM-dd HH:mm:ss"
            // form.
            reportRecordModel.setTm(TimeUtils.date2String(new Date(),"yyyy-MM-dd HH:mm:ss"));

            //提交数据到UploadDataService服务执行网络请求
            UploadDataService.addUpload(reportRecordModel);
            // The service receives the live mediaList, not a copy made here.
            UploadDataService.addMedia(mediaList);
            UploadDataService.setUploadType(UploadDataService.UPLOAD_TYPE_DANGER);
           Intent intent=new Intent(this,UploadDataService.class);
            String url = getAppExt().optString("UPLOAD_URL");
            String mediaUrl=getAppExt().optString("MEDIA_UPLOAD");
            intent.putExtra("EXTRA_URL", url);
            intent.putExtra("MEDIA_UPLOAD", mediaUrl);
            intent.putExtra("BH",bh);
            // Upload runs in the service, and its progress comes back as the OP_ZQSB_* events
            // handled in onEventMainThread.
            startService(intent);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()){
            case R.id.lvEnnmType:
                // Both selection dialogs use a list with id lvEnnmType, so the adapter's list type
                // decides which one was tapped.
                DangerDialogAdapter adapter=(DangerDialogAdapter)parent.getAdapter();
                String type=adapter.getListType();
                JSONObject obj=(JSONObject) view.getTag();
                // Picking a project type does not set the position itself. It opens the map
                // screen, which reports the chosen point back through
                // DANGER_UPLOAD_REFRESHPOSITION.
                if (type.equals(LIST_TYPE_ENNMTYPE)) {
                    Intent intent = new Intent(this, MapLocationWithEnnmActivity.class);
                    intent.putExtra("VALUE",obj.optString("VALUE"));
                    intent.putExtra("TEXT",obj.optString("TEXT"));
                    intent.putExtra("APP", getApp().toString());
                    startActivity(intent);
                }else if (type.equals(LIST_TYPE_LEVEL)){
                    // TEXT is shown to the user, and VALUE goes in the tag that checkUploadData
                    // and uploadData read.
                    mBtnLevel.setText(obj.optString("TEXT"));
                    mBtnLevel.setTag(obj.optString("VALUE"));
                }
                // Selecting an item closes the dialog it came from.
                dialogShow(type);
                break;
            case R.id.gridView:
                // Each grid cell carries its MediaModel under danger_item_value. The add and
                // delete cells are marked by their file type.
                MediaModel model=(MediaModel) view.getTag(R.id.danger_item_value);
                String fileType=model.getFileType();
                String filePath=model.getFilePath();
                if (DangerUploadGridViewAdapter.ITEM_TYPE_ADD.equals(fileType)){
                    showSelectImageDialog();
                }else if (DangerUploadGridViewAdapter.ITEM_TYPE_DEL.equals(fileType)){
                    // The delete cell switches the adapter's delete mode on or off and redraws.
                    // The removal itself comes back through mDeleteInterface.
                    mMediaGridAdapter.setImageDel(!mMediaGridAdapter.isImageDel());
                    mMediaGridAdapter.notifyDataSetChanged();
                }else if (mEditType==EDIT_TYPE_NEW){
                    if (!StringUtils.isEmpty(filePath)){
                        FileProvideUtil.openFile(filePath,this,R.string.media_open_error);
                    }
                }else {
                    downLoadFile(filePath);
                }
                break;
        }
    }
    /**
     * 对url的任何部分进行编码
     * @param url 请检查后确保入参不为空
     * @return
     */
    public static String encodeUrl(String url){
        //使用Uri
        return Uri.encode(url,"-![.:/,%?&=]");
    }

    /**
     * 下载多媒体附件
     */
    private void downLoadFile(String url){
        // Downloads always land under the SD card root plus fileSavePath, so re-opening the same
        // attachment targets the same local file.
        final String filePath= SDCardUtils.getSDCardPath()+fileSavePath+FileUtils.getFileByPath(url);
        final String s = encodeUrl(url);
        DownloadFileAsnyc da=new DownloadFileAsnyc(this,false);

        da.setOnFailComplete(new DownloadFileAsnyc.OnDownFail() {
            @Override
            public void uncomplete(Object... params) {
                Toast.makeText(DangerUploadActivity.this,"下载失败",Toast.LENGTH_LONG).show();
            }
        });
        da.setOnSucComplete(new DownloadFileAsnyc.OnDownSuccess() {
            @Override
            public void complete(Object... params) {
                FileProvideUtil.openFile(filePath,getApplicationContext(),R.string.media_open_error);

            }
        });
        da.setShowDialog(true);
        // The task takes the encoded URL and the local path. The success callback opens the local
        // path, not the URL.
        da.execute(s,filePath);
    }
    /**
     *  选择弹出框
     */
    private void showSelectImageDialog() {
        // Only photo capture, recorder video and gallery images are offered here. The audio and
        // system-video branches in showCarm are not reached from this sheet.
        new AlertView(null, null, "取消", new String[]{"拍摄照片", "拍摄视频","从相册中选取"}, null, this, AlertView.Style.ActionSheet, new AlertView.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The positions follow the labels array: photo, recorded video, gallery.
                switch (position){
                    case 0:
                        showCarm(MediaUtil.MEDIA_TYPE_IMAGE);
                        break;
                    case 1:
                        showCarm(MediaUtil.MEDIA_TYPE_VIDEO_RECORDER);
                        break;
                    case 2:
                        selectPicFromLocal();
                        break;
                }
            }
        }).show();
    }
    /**
     * 创建列表选择弹出框
     * @param dataArray
     * @param type
     * @return
     */
    private Dialog createDialog(JSONArray dataArray,String type){
        // An empty or null array only shows a toast. The dialog is still built and shown, with no
        // rows.
        if (dataArray== null ||dataArray.length()==0){
            Toast.makeText(this,"无数据",Toast.LENGTH_LONG).show();
        }
        Dialog mDialog = new Dialog(this,R.style.ActionSheetDialogStyle);
        View view= LayoutInflater.from(this).
                inflate(R.layout.danger_list_ennmtype_dialog_layout,new LinearLayout(this),false);
        ListView mlvEnnmType=(ListView)view.findViewById(R.id.lvEnnmType);
        // The adapter shows each object's TEXT field.
        DangerDialogAdapter mAdapter=new DangerDialogAdapter(this,dataArray,"TEXT");
        mAdapter.setListType(type);
        mlvEnnmType.setAdapter(mAdapter);
        // Item clicks go to this activity's onItemClick, which reads the list type set just above.
        mlvEnnmType.setOnItemClickListener(this);
        mDialog.setContentView(view);
        Window window=mDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp=window.getAttributes();
        // With centre gravity, x shifts the dialog 20 pixels sideways from the centre.
        lp.x=20;
        window.setAttributes(lp);
        return mDialog;
    }
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Only request code 104 is handled. An always-denied permission leads to the system
            // settings dialog, and any other denial only shows a toast.
            if (requestCode == 104) {
                if (AndPermission.hasAlwaysDeniedPermission(DangerUploadActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(DangerUploadActivity.this, 100).show();
                } else
                    ToastUtils.showShortToast(DangerUploadActivity.this,R.string.permission_camera_error);
            }
        }
    };

    /**
     * 打开相机
     * @param mediaType 照片或是视频
     */
    private void showCarm(final int mediaType) {
        // The camera permission is checked first, then SD card readability. Without the
        // permission, the settings dialog opens with the camera request code.
        if (!permissionRequest.hasPermission(Manifest.permission.CAMERA)) {
            ToastUtils.showShortToast(this,R.string.permission_camera_error);
            AndPermission.defaultSettingDialog(this, PermissionConfig.CAMERA_CODE).show();
        } else if (!SDCardUtils.hasSDcardRead()) {

            //未发现SD卡;
            Toast.makeText(this, getResources().getString(R.string.no_found_sdcard),
                    Toast.LENGTH_SHORT).show();
        } else {
            // MediaUtil supplies a new target path for the media type. A null or empty result
            // stops the capture with a toast.
            String mediaPath=MediaUtil.getMeidaFileName(mediaType);
            if (mediaPath != null && !mediaPath.equals("")) {
                // Stored before the capture starts because the result arrives later in
                // onActivityResult, which only has this field to find the file.
                mMediaPath = mediaPath;
                switch (mediaType) {
                    case MediaUtil.MEDIA_TYPE_IMAGE:
                        Intent imageCaptureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        // The camera writes the full image to this file, so onActivityResult reads
                        // it from mMediaPath rather than from the returned Intent.
                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                .fromFile(new File(mediaPath)));
                        startActivityForResult(imageCaptureIntent,
                                MediaUtil.MEDIA_TYPE_IMAGE);
                        break;
                    case MediaUtil.MEDIA_TYPE_VIDEO:
                        Intent videoCaptureIntent = new Intent(
                                MediaStore.ACTION_VIDEO_CAPTURE);
                        // No output file is given for system video capture, so onActivityResult
                        // copies the returned content into mMediaPath when that file does not
                        // exist.
                        videoCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(videoCaptureIntent, MediaUtil.MEDIA_TYPE_VIDEO);
                        break;
                    case MediaUtil.MEDIA_TYPE_AUDIO: {
                        Intent it = new Intent(getApplicationContext(),
                                RecorderAudioActivity.class);
                        // The recorder screens get the target path through EXTRA_PATH and write
                        // the file there themselves.
                        it.putExtra("EXTRA_PATH", mMediaPath);
                        startActivityForResult(it,MediaUtil.MEDIA_TYPE_VIDEO_RECORDER);
                        break;
                    }
                    case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER: {
                        Intent it = new Intent(getApplicationContext(),
                                RecorderVideoActivity.class);
                        it.putExtra("EXTRA_PATH", mMediaPath);
                        startActivityForResult(it, MediaUtil.MEDIA_TYPE_VIDEO_RECORDER);
                        break;
                    }
                }

            } else {
                Toast.makeText(this, "无法创建存储照片路径!", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * 打开本地相册
     */
    public void selectPicFromLocal() {
        Intent intent;
        // Below API 19, GET_CONTENT filtered to images is used; from 19 on, PICK against the
        // external image store. Both report back under MEDIA_TYPE_PICKER_PIC_LOCAL.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            );
        }
        // Both pickers report back under MEDIA_TYPE_PICKER_PIC_LOCAL, and the chosen Uri is turned
        // into a file path by getPicByUri.
        startActivityForResult(intent, MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL);
    }

    /**
     * 根据URI获取文件路径
     * @param selectedImage
     * @return
     */
    private String getPicByUri(Uri selectedImage) {
        // Asks the content resolver for the DATA column, which holds the file path of a
        // media-store item.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        String path;
        String str = getResources().getString(R.string.cant_find_pictures); // 未找到图片
        Toast toast;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // Returns null when there is no row or no DATA column.
            path = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            // Both a null path and the literal text "null" show the not-found toast, but the value
            // is still returned.
            if (path == null || path.equals("null")) {
                toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else { // cursor == null
            // With no cursor, the Uri is taken as a file Uri and its path is returned even if no
            // such file exists; only a toast marks that case.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            path = selectedImage.getPath();
        }
        return path;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are the MediaUtil media types passed to startActivityForResult in showCarm
        // and selectPicFromLocal.
        switch (requestCode) {
            case MediaUtil.MEDIA_TYPE_IMAGE:
                if (resultCode == RESULT_OK) {
                    // An empty path here means there is no file to attach, so the result is
                    // dropped.
                    if (StringUtils.isEmpty(mMediaPath)){
                        Toast.makeText(this, "未发现图片路径"+mMediaPath, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Bitmap bm=null;
                    final File oriBm = new File(mMediaPath);

                    // 大于1MB的图片压缩后另存
                    if (oriBm.length() > MediaUtil.IMAGE_MAX_SIZE) {
                        // The first decode reads only the size. The second decode uses the same
                        // options without a sample size, so it loads the full image.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(mMediaPath, opts);
                        opts.inJustDecodeBounds = false;
                        try {
                            // 取得图片
                            bm = BitmapFactory.decodeFile(mMediaPath, opts);
                        } catch (OutOfMemoryError e) {
                            // On OutOfMemoryError bm stays null, the compression is skipped and
                            // the original file is attached.
                            e.printStackTrace();
                        }

                        // 保存压缩的BITMAP
                        if (bm != null) {

                        FileOutputStream out = null;
                        // The compressed copy sits next to the original. For example,
                        // "/x/IMG_1.jpg" becomes "/x/IMG_1_s.jpg", at JPEG quality 30.
                        final File file = new File(mMediaPath.replace(".jpg", "_s.jpg"));
                        try {
                            out = new FileOutputStream(file);
                            if (bm != null
                                    && bm.compress(
                                    Bitmap.CompressFormat.JPEG,30, out)) {
                                out.flush();
                                out.close();
                                // The path switches to the copy only when compression succeeds.
                                // Otherwise the original stays attached.
                                mMediaPath = file.getPath();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (out != null)
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                        }
                        }
                    }

                    // The file name sent with an image is the part after the last '/'. A path with
                    // no '/' is not attached.
                    int lastindex = mMediaPath.lastIndexOf("/");
                    if (lastindex != -1) {
                        String vname=mMediaPath.substring(lastindex+1);
                        saveAttachmentAndRefresh(MediaUtil.MEDIA_TYPE_IMAGE,mMediaPath,vname);
                    } else {
                        return;
                    }
                } else if (resultCode == RESULT_CANCELED) {

                    // 用户取消了图像捕获
                    Toast.makeText(this, "您取消了图片的保存", Toast.LENGTH_LONG).show();
                }
                break;
            case MediaUtil.MEDIA_TYPE_VIDEO:
            case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER:
                if (resultCode == RESULT_OK) {
                    // With no target path the result cannot be stored, so nothing is attached.
                    if (mMediaPath == null || mMediaPath.equals("")){
                        return;
                    }
                    final File file;
                    file = new File(mMediaPath);
                    // The recorder screens write straight to mMediaPath, so the copy runs only
                    // when that file is missing, which is the case after system video capture.
                    if (!file.exists()) {
                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            in = getContentResolver()
                                    .openAssetFileDescriptor(data.getData(), "r")
                                    .createInputStream();
                            // Copies the returned content into mMediaPath in 1 KB chunks. A null
                            // result Intent throws here and is handled in the catch below.
                            out = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            in.close();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(getClass().getSimpleName(), "无法保存音视频数据");
                            Toast.makeText(this, "faile to save video file", Toast.LENGTH_SHORT).show();
                            // On any copy failure the path is cleared and nothing is attached.
                            mMediaPath = "";
                            return;
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // Both video results are stored as MEDIA_TYPE_VIDEO, which
                    // saveAttachmentAndRefresh maps to "video".
                    saveAttachmentAndRefresh(MediaUtil.MEDIA_TYPE_VIDEO,mMediaPath,"");

                }
                break;
            case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL: {
                if (data != null) {
                    final Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // A null Uri leaves mMediaPath unchanged.
                        mMediaPath = getPicByUri(selectedImage);
                    }
                    if (mMediaPath == null || mMediaPath.equals("")){
                        return;
                    }
                    saveAttachmentAndRefresh(MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL,mMediaPath,"");
                }
                break;
            }
        }
        // Runs for every request code, including ones that returned early above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据传递的参数创建多媒体对象，并刷新
     * @param mediaType
     * @param mediaPath
     * @param mediaName
     */
    private void saveAttachmentAndRefresh(int mediaType,String mediaPath,String mediaName){
        // The thumbnail path is always the file path. Types other than the four listed leave the
        // file type unset.
        MediaModel mediaModel=new MediaModel();
        mediaModel.setFileName(mediaName);
        mediaModel.setFilePath(mediaPath);
        mediaModel.setThumbPath(mediaPath);
        switch (mediaType){
            case MediaUtil.MEDIA_TYPE_IMAGE:
            case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL:
                mediaModel.setFileType("image");
                break;
            case MediaUtil.MEDIA_TYPE_VIDEO:
            case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER:
                mediaModel.setFileType("video");
                break;
        }
        // Adds to the shared list and rebuilds the grid, so the new item shows at once and is part
        // of the next upload.
        mediaList.add(mediaModel);
        refreshMediaList();
    }
    /**
     * eventBus监听消息
     * @param data
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(final EventData data){
        // Sent back from the map screen. It sets the point that checkUploadData requires and shows
        // its location text on the position button.
        if (data.getOp().equals("DANGER_UPLOAD_REFRESHPOSITION")) {
            mapPointModel = (MapPointModel) data.get("VALUE");
            mBtnPosition.setText(mapPointModel.getLocation());
        }else if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")){
            // 刷新多媒体列表
            refreshMediaList();
        }else if (data.getOp().equals("OP_ZQSB_STARTUPLOAD")){
            //当开始上传触发后，直接调用进度条
            if (!mIsUploading){
                // Progress style 2 with a maximum of 100, so the service's PROGRESS values are
                // read as percentages.
                mProDialog=new CustomProgressDialog(this);
                mProDialog.setProgressStyle(2);
                mProDialog.setMax(100);
                mProDialog.setMessage("正在上传数据...");
                mProDialog.show();
                mIsUploading=true;
            }
        }else if (data.getOp().equals("OP_ZQSB_PROGRESS")){
            // A missing PROGRESS value counts as 0.
            int progress=(Integer)data.get("PROGRESS",0);
            if (mProDialog!=null){
                mProDialog.setProgress(progress);
                // Reaching 100 only clears the flag. The dialog stays until OP_ZQSB_END_RESULT or
                // a media error dismisses it.
                if (progress==100){
                    mIsUploading=false;
                }
            }
        }else if (data.getOp().equals("OP_ZQSB_UPLOADING_MSG")){
            if (mProDialog!=null){
                String progressMsg=(String) data.get("MSG","正在上传数据...");
                mProDialog.setMessage(progressMsg);
            }
        }else if (data.getOp().equals("OP_ZSQB_MEDIA_ERROR")){
            // The dialog is closed before the retry prompt so a new upload can open its own.
            mIsUploading=false;
            if (mProDialog!=null){
                mProDialog.dismiss();
            }
            new CustomDialog.Builder(this).setTitle("提示").setMessage("附件上传失败,是否重新上传？")
                    .setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // MSG must hold an integer, which is sent back as the BH extra.
                            // Anything else makes parseInt throw.
                            uploadData(Integer.parseInt(data.get("MSG").toString()));
                        }
                    }).setNegativeButton(R.string.cancel,null).show();
        }else if (data.getOp().equals("OP_ZQSB_END_RESULT")){
            mIsUploading=false;
            if (mProDialog!=null){
                mProDialog.dismiss();
            }
            // A missing RESULT counts as "FAIL", so only an explicit "OK" is treated as success.
            String result=(String)data.get("RESULT","FAIL");
            if ("OK".equals(result)){

                // Confirming success closes the screen. Failure offers a fresh upload with -1.
                new CustomDialog.Builder(this).setTitle("提示").setMessage("上传成功")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();


            }else {
                new CustomDialog.Builder(this).setTitle("提示").setMessage("上传失败,是否重新上传？")
                        .setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                uploadData(-1);
                            }
                        }).setNegativeButton(R.string.cancel,null).show();
            }
        }

    }
    /**
     * 删除
     */
    DangerUploadGridViewAdapter.DeleteInterface mDeleteInterface=new DangerUploadGridViewAdapter.DeleteInterface() {
        // Removal uses MediaModel's equals on the shared list. A null model is ignored.
        @Override
        public void onDelete(MediaModel fileModel) {
            if (fileModel!=null){
                mediaList.remove(fileModel);
                refreshMediaList();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so their callbacks do not touch
        // destroyed views. Unregistering stops further events.
        OkHttpUtils.getInstance().cancelTag(this);
        EventData.unregister(this);
    }

}
