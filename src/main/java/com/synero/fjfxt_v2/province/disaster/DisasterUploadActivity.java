/*
 * Screen for filing a disaster report with a title, a description, a map position and photo or
 * video attachments, or for viewing an existing report read-only. The intent extra UPLOAD_TYPE
 * picks the mode in initData. In view mode, fields are filled from the "data" JSON extra, and
 * attachments are fetched by id from a configured URL and prefixed with a download base. In new
 * mode, attachments are gathered from the camera, an in-app recorder or the gallery through
 * startActivityForResult and collected in mediaList. Upload hands the report and list to
 * UploadDataService, then follows its progress through EventData events until a result dialog
 * appears.
 */
package com.synero.fjfxt_v2.province.disaster;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.config.PermissionConfig;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.county.dangerreport.DangerUploadGridViewAdapter;
import com.synero.fjfxt_v2.county.dangerreport.entity.MapPointModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.ReportRecordModel;
import com.synero.fjfxt_v2.county.dangerreport.util.MediaUtil;
import com.synero.fjfxt_v2.county.map.MapLocationActivity;
import com.synero.fjfxt_v2.province.disaster.util.UploadDataService;
import com.synero.fjfxt_v2.sp.LocalData;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;
import net.synero.common.androidutils.ToastUtils;
import net.synero.exview.widget.recorder.RecorderAudioActivity;
import net.synero.exview.widget.recorder.RecorderVideoActivity;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 灾情上报（新增和查看 模式）
 * 
 */
public class DisasterUploadActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 该界面类型-- 新建
	 */
	public static final int EDIT_TYPE_NEW = 1;

	/**
	 * 该界面类型-- 查看
	 */
	public static final int EDIT_TYPE_READONLY = 2;

	/**
	 * 该界面类型-- 编辑
	 */
	public static final int EDIT_TYPE_EDITABLE = 3;

	/**
	 * Title input; read-only in view mode and validated before upload.
	 */
	protected EditText editTitle;

	/**
	 * Description input; must be non-empty for upload to proceed.
	 */
	protected EditText editContent;

	/**
	 * Opens the map picker; shows the chosen or stored position text, and carries the error marker
	 * when no position is set.
	 */
	protected Button btnLocation;

	/**
	 * Shows the attachment count built from the media_count format string in refreshMediaList.
	 */
	protected TextView mTvMediaCount;

	/**
	 * 该界面类型
	 */
	protected int mEditType = EDIT_TYPE_NEW;

	/**
	 * 是否正在上传
	 */
	protected boolean mIsUploading = false;

	/**
	 * 上传进度条
	 */
	protected CustomProgressDialog mProDialog = null;

	/**
	 * Loading and error overlay for the attachment request; its refresh is routed to onClick
	 * through this activity.
	 */
	private LoadingUI mLoadingUI;

	/**
	 * 多媒体附件的gridview
	 */
	protected GridView gridView;

	/**
	 * 多媒体附件列表的adapter
	 */
	private DangerUploadGridViewAdapter mMediaGridAdapter;

	/**
	 * 存放多媒体附件的实体类
	 */
	private List<MediaModel> mediaList = new ArrayList<MediaModel>();

	/**
	 * 当前的图片路路径
	 */
	private String mMediaPath = "";

	/**
	 * 媒体下载前缀
	 */
	private String mMediaDownLoadPrefix = "";

	/**
	 * 上报的实体类
	 */
	private ReportRecordModel reportRecordModel;

	/**
	 * 上报的位置信息实体类
	 */
	private MapPointModel mapPointModel;

	/**
	 * 当前登录用户的实体
	 */
	LocalData local;

	// 操作附件的权限，获取camera和照片读取权限
	private PermissionRequest permissionRequest;

	/**
	 * Folder under the SD card root where view-mode attachments are downloaded before opening.
	 */
	private String fileSavePath = "/media/download/";

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.disaster_upload_layout);
		initView();

		// 初始化权限
		permissionRequest = new PermissionRequest(this, listener);
		// Camera permission is asked for as soon as the layout is set; a refusal is handled by
		// listener, which can close the screen.
		permissionRequest.requestCameraPermission();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		setHeadTitle();// 为了显示标题
		// Registered here and unregistered in onDestroy, so position, progress and result events
		// reach onEventMainThread only while this screen exists.
		EventData.register(this);
		initButton();// 初始化按钮和点击事件
		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.drawable.title_icon_upload);

		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
		btnLocation.setOnClickListener(this);
		gridView.setOnItemClickListener(this);

		// 初始化上报数据类
		reportRecordModel = new ReportRecordModel();

		mLoadingUI = new LoadingUI(this);
		mLoadingUI.setOnRefreshListener(this);

		local = new LocalData(this);
		// Must run after mLoadingUI and local are created, because the view-mode branch shows the
		// loading overlay right away.
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		editTitle = (EditText) findViewById(R.id.editTitle);
		editContent = (EditText) findViewById(R.id.editContent);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		mTvMediaCount = (TextView) findViewById(R.id.tvMediaCount);
		gridView = (GridView) findViewById(R.id.gridView);
	}

	/**
	 * 初始化数据，区分新建、查看模式
	 */
	private void initData() {
		Intent mIntent = getIntent();
		// With the default -1 or EDIT_TYPE_EDITABLE, neither branch matches, so no fields are
		// filled and the grid is not built.
		mEditType = mIntent.getIntExtra("UPLOAD_TYPE", -1);
		switch (mEditType) {
		case EDIT_TYPE_NEW:
			refreshMediaList();
			break;
		case EDIT_TYPE_READONLY:
			String mediaListUrl = getAppExt().optString("MEDIALISTURL");
			mMediaDownLoadPrefix = getAppExt().optString(
					"MEDIA_DOWNLOAD_PREFIX");
			JSONObject jObject = JsonUtil.toJSONObject(mIntent
					.getStringExtra("data"));
			String id = jObject.optString("atta_id");
			showReadOnlyInfo(jObject);
			setEditTypeReadOnly();
			getMediaListByID(mediaListUrl, id);
			break;
		}
	}

	/**
	 * 根据id获取多媒体附件列表
	 */
	private void getMediaListByID(String mediaListUrl, String id) {
		mLoadingUI.showLoading();
		// Puts the record id into the configured URL template; for example, "...?id=@id@" with id
		// "42" becomes "...?id=42".
		mediaListUrl = mediaListUrl.replace("@id@", id);
		OkHttpUtils.get().tag(this).url(mediaListUrl).build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						mLoadingUI.hide();
						JSONObject jsonObject = JsonUtil.toJSONObject(response);
						JSONArray array = null;
						// An empty or unparseable response leaves array null, so dealData adds
						// nothing and the grid shows only what was already in mediaList.
						if (jsonObject != null && jsonObject.length() != 0) {
							array = jsonObject.optJSONArray("data");
						}
						dealData(array);
						refreshMediaList();
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						mLoadingUI.hide();
						// Shows the overlay error state; pressing its refresh re-enters initData
						// through onClick.
						mLoadingUI.showError("请求多媒体附件失败");
					}
				});
	}

	/**
	 * 组装多媒体数据成List
	 */
	private void dealData(JSONArray array) {
		if (array != null && array.length() != 0) {
			int arrayLen = array.length();
			for (int i = 0; i < arrayLen; i++) {
				JSONObject jObject = array.optJSONObject(i);
				MediaModel model = new MediaModel();
				model.setFileName(jObject.optString("name"));
				// The server type arrives with a dot, so ".jpg" becomes "jpg".
				model.setFileType(jObject.optString("filetype")
						.replace(".", ""));
				// Stored paths become full download URLs by prefixing MEDIA_DOWNLOAD_PREFIX;
				// onItemClick relies on this when it downloads in non-new modes.
				model.setFilePath(mMediaDownLoadPrefix
						+ jObject.optString("filepath"));
				model.setThumbPath(mMediaDownLoadPrefix
						+ jObject.optString("previewpath"));
				mediaList.add(model);
			}
		}
	}

	/**
	 * 查看模式的界面赋值
	 */
	private void showReadOnlyInfo(JSONObject jsonObject) {
		editContent.setText(jsonObject.optString("descriptions"));
		editTitle.setText(jsonObject.optString("title"));
		// 位置
		btnLocation.setText(jsonObject.optString("position"));
	}

	/**
	 * 查看模式时UI的处理
	 */
	private void setEditTypeReadOnly() {
		// Together with hiding the upload button, this leaves the screen unable to change or
		// resend the record.
		btnLocation.setClickable(false);
		editContent.setFocusable(false);
		editTitle.setFocusable(false);
		getBtnRight().setVisibility(View.GONE);
	}

	/**
	 * 展示多媒体附件列表
	 */
	private void refreshMediaList() {
		mTvMediaCount.setText(String.format(
				getResources().getString(R.string.media_count),
				mediaList == null ? "0" : mediaList.size()));
		// The adapter is rebuilt on every change with the current list and edit type, and the
		// delete callback is reattached, so each add or remove redraws the whole grid.
		mMediaGridAdapter = new DangerUploadGridViewAdapter(
				DisasterUploadActivity.this, mediaList, mEditType);
		mMediaGridAdapter.setDelInteface(mDeleteInterface);
		gridView.setAdapter(mMediaGridAdapter);
	}

	/**
	 * 删除接口
	 */
	DangerUploadGridViewAdapter.DeleteInterface mDeleteInterface = new DangerUploadGridViewAdapter.DeleteInterface() {
		@Override
		public void onDelete(MediaModel fileModel) {
			// Removal uses the list's equals lookup for this model, then rebuilds the grid and
			// count.
			if (fileModel != null) {
				mediaList.remove(fileModel);
				refreshMediaList();
			}
		}
	};

	/**
	 * 底部上拉，选择拍照、拍视频或从相册选取
	 */
	private void showSelectImageDialog() {
		new AlertView(null, null, "取消", new String[] { "拍摄照片", "拍摄视频",
				"从相册中选取" }, null, this, AlertView.Style.ActionSheet,
				new AlertView.OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						switch (position) {
						case 0:
							// The second entry uses MEDIA_TYPE_VIDEO_RECORDER, the in-app
							// RecorderVideoActivity, so the MEDIA_TYPE_VIDEO system-capture branch
							// is not reached from this sheet.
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
	 * 打开调用系统的相机
	 */
	private void showCarm(int mediaType) {
		// 动态请求camera权限
		if (!permissionRequest.hasPermission("android.permission.CAMERA")) {
			// Without camera permission, nothing is launched; a toast appears and the app's
			// permission settings dialog is offered instead.
			ToastUtils.showShortToast(DisasterUploadActivity.this,
					R.string.permission_camera_error);
			AndPermission.defaultSettingDialog(DisasterUploadActivity.this,
					PermissionConfig.CAMERA_CODE).show();
		} else {
			if (SDCardUtils.hasSDcardRead()) {
				// 获取当前文件的路径
				String mediaPath = MediaUtil.getMeidaFileName(mediaType);
				// An empty path means no target file could be prepared, so capture is not started.
				if (mediaPath == null || mediaPath.equals("")) {
					Toast.makeText(this, "无法创建存储照片路径!", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Stored before launching, because onActivityResult reads mMediaPath to find
					// or write the captured file.
					mMediaPath = mediaPath;
					switch (mediaType) {
					case MediaUtil.MEDIA_TYPE_IMAGE:// 拍照
						Intent imageCaptureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes straight to this file, so the image branch of
						// onActivityResult works from mMediaPath and ignores the returned intent.
						imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(mediaPath)));
						startActivityForResult(imageCaptureIntent, MediaUtil.MEDIA_TYPE_IMAGE);
						break;
					case MediaUtil.MEDIA_TYPE_VIDEO:// 系统录像
						// 把操作放到mActivityResult中
						Intent videoCaptureIntent = new Intent(
								MediaStore.ACTION_VIDEO_CAPTURE);
						// set the video image quality to high 视频质量
						videoCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
								1);
						// No output file is given here, so the result branch copies the returned
						// content URI into mMediaPath.
						startActivityForResult(videoCaptureIntent, MediaUtil.MEDIA_TYPE_VIDEO);
						break;
					case MediaUtil.MEDIA_TYPE_AUDIO:// 录音
						Intent audioIntent = new Intent(getApplicationContext(),
								RecorderAudioActivity.class);
						audioIntent.putExtra("EXTRA_PATH", mMediaPath);
						// The audio recorder reports back under the video-recorder request code,
						// so its result goes through the copy branch and is typed as video.
						startActivityForResult(audioIntent, MediaUtil.MEDIA_TYPE_VIDEO_RECORDER);
						break;
					case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER:// 录像
						Intent videoIntent = new Intent(getApplicationContext(),
								RecorderVideoActivity.class);
						videoIntent.putExtra("EXTRA_PATH", mMediaPath);
						startActivityForResult(videoIntent, MediaUtil.MEDIA_TYPE_VIDEO_RECORDER);
						break;
					}
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.no_found_sdcard),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case MediaUtil.MEDIA_TYPE_IMAGE:// 拍照
			if (resultCode == RESULT_OK) {
				// Guards against a result arriving when no capture path was recorded.
				if (StringUtils.isEmpty(mMediaPath)) {
					Toast.makeText(this, "未发现图片路径" + mMediaPath, Toast.LENGTH_LONG)
							.show();
					return;
				}
				Bitmap bm = null;
				File oriBm = new File(mMediaPath);
				if (oriBm.length() > MediaUtil.IMAGE_MAX_SIZE) {
					// 大于1M的图片压缩后另存为_s.jpg
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(mMediaPath, opts); // 将图片的长和未知宽读到options中，并不加载到内存;
					opts.inJustDecodeBounds = false;
					try {
						// The bounds pass sets no sample size, so this decodes at full resolution;
						// an out-of-memory error leaves bm null and the original file is kept.
						bm = BitmapFactory.decodeFile(mMediaPath, opts);
					} catch (OutOfMemoryError oom) {
						oom.printStackTrace();
					}

					if (bm != null) {
					FileOutputStream bmpOut = null;
					// Writes next to the original with a suffix, for example "/x/IMG_1.jpg"
					// becomes "/x/IMG_1_s.jpg", at JPEG quality 30.
					File file = new File(mMediaPath.replace(".jpg", "_s.jpg"));
					try {
						bmpOut = new FileOutputStream(file);
						if (bm != null
								&& bm.compress(Bitmap.CompressFormat.JPEG, 30, bmpOut)) {
							bmpOut.flush();
							bmpOut.close();
							// The attachment switches to the compressed copy only when compress
							// reports success; otherwise the original path is used.
							mMediaPath = file.getPath();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (bmpOut != null) {
							try {
								bmpOut.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					}
				}
				// The display name is the text after the last slash, for example "IMG_1_s.jpg"; a
				// path with no slash adds nothing.
				int lastindex = mMediaPath.lastIndexOf("/");
				if (lastindex != -1) {
					String vname = mMediaPath.substring(lastindex + 1);
					saveAttachmentAndRefresh(requestCode, mMediaPath, vname);
				} else {
					return;
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "您取消了图片的保存", Toast.LENGTH_LONG).show();
			}
			break;
		case MediaUtil.MEDIA_TYPE_VIDEO:// 系统录像
		case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER:// 录像
			if (resultCode == RESULT_OK) {
				if (mMediaPath == null || mMediaPath.equals("")) {
					return;
				}
				// 将生成的音视频File复制到SDcar中
				InputStream in = null;
				OutputStream outStream = null;
				File file = new File(mMediaPath);
				// An existing file at mMediaPath is used as is; otherwise the content behind
				// data.getData() is copied there in 1024-byte chunks.
				if (!file.exists()) { // 如果路径不存在则创建 //
					try {
						in = getContentResolver().openAssetFileDescriptor(
								data.getData(), "r").createInputStream();
						outStream = new FileOutputStream(file);
						byte[] buf = new byte[1024]; // (you can change the size
														// of buffer, if you
														// want)
						int len;
						while ((len = in.read(buf)) > 0) {
							outStream.write(buf, 0, len);
						}
						in.close();
						outStream.close();
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(getClass().getSimpleName(), "无法保存音视频数据");
						Toast.makeText(this, "faile to save video file",
								Toast.LENGTH_SHORT).show();
						// A failed copy clears the path and returns early, so no attachment is
						// added.
						mMediaPath = "";
						return;
					} finally {
						try {
							if (in != null) {
								in.close();
							}
							if (outStream != null) {
								outStream.close();
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
				saveAttachmentAndRefresh(requestCode, mMediaPath, "");
			}
			break;
		case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL:// 相册选取
			// A cancelled pick returns null data, so nothing is added.
			if (data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					mMediaPath = getPicByUri(selectedImage);
				}
				if (mMediaPath == null || mMediaPath.equals("")) {
					return;
				}
				saveAttachmentAndRefresh(requestCode, mMediaPath, "");
			}
			break;
		}
		// The superclass still gets every result after the attachment handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存媒体对象，刷新界面的gridview
	 */
	private void saveAttachmentAndRefresh(int requestCode, String mediaPath,
			String mediaName) {
		MediaModel mediaModel = new MediaModel();
		mediaModel.setFileName(mediaName);
		mediaModel.setFilePath(mediaPath);
		mediaModel.setThumbPath(mediaPath);
		// Photos and gallery picks are typed "image", recordings "video"; any other request code
		// leaves the type unset.
		switch (requestCode) {
		case MediaUtil.MEDIA_TYPE_IMAGE:
		case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL:
			mediaModel.setFileType("image");
			break;
		case MediaUtil.MEDIA_TYPE_VIDEO:
		case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER:
			mediaModel.setFileType("video");
			break;
		default:
			break;
		}
		mediaList.add(mediaModel);
		refreshMediaList();
	}

	/**
	 * 调用系统选择图库程序
	 */
	public void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL);
	}

	/**
	 * 根据图库中图片的URI获取路径
	 */
	private String getPicByUri(Uri selectedImage) {

		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		String stringPath = "";
		String cantFindMsg = getResources().getString(

		R.string.cant_find_pictures);
		// 查询我们需要的数据
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// The path is null when the cursor is empty or has no DATA column; null and the
			// literal "null" both trigger the not-found toast, and null is returned to the caller.
			stringPath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (stringPath == null || stringPath.equals("null")) {
				Toast toast = Toast
						.makeText(this, cantFindMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			// With no cursor, the URI's own path is returned even if no file exists there; only a
			// toast warns about it.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast
						.makeText(this, cantFindMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			stringPath = selectedImage.getPath();
		}
		return stringPath;
	}

	/**
	 * 编码url中的中文字符
	 */
	public static String encodeUrl(String url) {
		// Characters outside the allowed set, such as spaces or Chinese text, are percent-encoded;
		// '%' is kept so existing escapes are not encoded twice. For example, "a b" becomes
		// "a%20b".
		return Uri.encode(url, "-![.:/,%?&=]");
	}

	/**
	 * 下载多媒体附件，完成后打开
	 */
	private void downLoadFile(String path) {
		// The local target is the SD card root, then fileSavePath, then what
		// FileUtils.getFileByPath yields for the remote path.
		final String filePath = SDCardUtils.getSDCardPath() + fileSavePath
				+ FileUtils.getFileByPath(path);
		String s = encodeUrl(path);
		DownloadFileAsnyc downLoadFileAsnyc = new DownloadFileAsnyc(this, false);
		downLoadFileAsnyc
				.setOnFailComplete(new DownloadFileAsnyc.OnDownFail() {
					@Override
					public void uncomplete(Object... params) {
						Toast.makeText(DisasterUploadActivity.this, "下载失败", Toast.LENGTH_LONG).show();
					}
				});
		downLoadFileAsnyc
				.setOnSucComplete(new DownloadFileAsnyc.OnDownSuccess() {
					@Override
					public void complete(Object... params) {
						// The downloaded file is opened only on success, from the same filePath
						// given to the task.
						FileProvideUtil.openFile(filePath, getApplicationContext(),
								R.string.media_open_error);
					}
				});
		downLoadFileAsnyc.setShowDialog(true);
		downLoadFileAsnyc.execute(s, filePath); // 这里传入的path会替换doInBackground的参数

	}

	/**
	 * 实际的上传操作
	 */
	private void uploadData(String bh) {
		// 检查数据
		if (checkUploadData()) {
			// 设置上传的数据
			reportRecordModel.setTitle(editTitle.getText().toString());
			reportRecordModel.setDescribe(editContent.getText().toString());
			// The current time is formatted as "yyyy-MM-dd HH:mm:ss" and then passed through
			// DateConfig.doTime before it is stored.
			reportRecordModel.setTm(DateConfig.doTime((TimeUtils.date2String(
					new Date(), "yyyy-MM-dd HH:mm:ss"))));
			reportRecordModel.setLgtd(mapPointModel.getLgtd());
			reportRecordModel.setLttd(mapPointModel.getLttd());
			reportRecordModel.setPosition(mapPointModel.getLocation());
			reportRecordModel.setUserid(local.getUserid());

			// The record and the attachment list go to UploadDataService through static methods,
			// while URLs and bh travel in the intent extras; progress returns as EventData events.
			UploadDataService.addUpload(reportRecordModel);
			UploadDataService.addMedia(mediaList);
			Intent intent = new Intent(DisasterUploadActivity.this,
					UploadDataService.class);
			String url = getAppExt().optString("UPLOAD_URL");
			String mediaUrl = getAppExt().optString("MEDIA_UPLOAD");
			intent.putExtra("EXTRA_URL", url);
			intent.putExtra("MEDIA_UPLOAD", mediaUrl);
			intent.putExtra("BH", bh);
			startService(intent);
		}
	}

	/**
	 * 上传数据前的检测
	 */
	private boolean checkUploadData() {
		// 检查关键数据是否必要输入
		int errorCount = 0;
		// 输入标题
		if (StringUtils.isEmpty(editTitle.getText().toString())) {
			// Each check flags its own field instead of stopping early, so every missing input is
			// marked in one pass.
			editTitle.setError(getString(R.string.danger_title_hint));
			errorCount++;
		} else {
			editTitle.setError(null);
		}
		// 输入描述
		if (StringUtils.isEmpty(editContent.getText().toString())) {
			editContent.setError(getString(R.string.disaster_content_hint));
			errorCount++;
		} else {
			editContent.setError(null);
		}
		// 选择位置
		if (mapPointModel == null) {
			btnLocation.setError(getString(R.string.disaster_location_btn));
			errorCount++;
		} else {
			btnLocation.setError(null);
		}
		// 媒体附件
		if (mediaList == null || mediaList.size() == 0) {
			// Attachments have no field to mark, so a missing one only raises a toast, but it
			// still blocks upload.
			Toast.makeText(DisasterUploadActivity.this, "多媒体附件不能为空",
					Toast.LENGTH_LONG).show();
			errorCount++;
		}
		return errorCount == 0;
	}

	/**
	 * EventBus的获取数据
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(EventData data) {
		if (data.getOp().equals("DISASTER_UPLOAD_REFRESHPOSITON")) {
			mapPointModel = (MapPointModel) data.get("VALUE");
			btnLocation.setText(mapPointModel.getLocation());
			// Run again so the location error clears once a point is set; this can also repeat the
			// empty-attachment toast.
			checkUploadData();
		} else if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
			refreshMediaList();
		} else if (data.getOp().equals("OP_ZQSB_STARTUPLOAD")) {
			// The flag stops a repeated start event from opening a second progress dialog.
			if (!mIsUploading) {
				mProDialog = new CustomProgressDialog(
						DisasterUploadActivity.this);
				mProDialog
						.setProgressStyle(2);
				mProDialog.setMax(100);
				mProDialog.setMessage("正在上传数据...");
				mProDialog.show();
				mIsUploading = true;
			}
		} else if (data.getOp().equals("OP_ZQSB_PROGRESS")) {
			// A missing value counts as 0, and 100 clears mIsUploading while the dialog stays
			// until the end result.
			int progress = (Integer) data.get("PROGRESS", 0);
			if (mProDialog != null) {
				mProDialog.setProgress(progress);
				if (progress == 100) {
					mIsUploading = false;
				}
			}
		} else if (data.getOp().equals("OP_ZQSB_UPLOADING_MSG")) {
			if (mProDialog != null) {
				// Falls back to the default message when no MSG is supplied.
				String progressMsg = (String) data.get("MSG", "正在上传数据...");
				mProDialog.setMessage(progressMsg);
			}
		} else if (data.getOp().equals("")) {
			mIsUploading = false;
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
			new CustomDialog.Builder(DisasterUploadActivity.this)
					.setTitle("提示")
					.setMessage("上传失败，是否重新上传？")
					.setPositiveButton("重新上传",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The retry sends the event's MSG value as bh, unlike the
									// other retry paths, which pass an empty string.
									uploadData(data.get("MSG").toString().toString());
								}
							})
					.setNegativeButton(R.string.cancel, null).show();
		} else if (data.getOp().equals("OP_ZQSB_END_RESULT")) {
			mIsUploading = false;
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
			// A missing RESULT defaults to "FAIL", so only an explicit "OK" counts as success and
			// closes the screen.
			String result = (String) data.get("RESULT", "FAIL");
			if ("OK".equals(result)) {
				new CustomDialog.Builder(DisasterUploadActivity.this)
						.setTitle("提示").setMessage("上传成功")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
			} else {
				new CustomDialog.Builder(DisasterUploadActivity.this)
						.setTitle("提示")
						.setMessage("上传失败,是否重新上传？")
						.setPositiveButton("重新上传",
								new DialogInterface.OnClickListener() {										
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										uploadData("");
									}
								})
						.setNegativeButton(R.string.cancel, null).show();
			}
		}
	}

	// 响应事件监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibLeftButton:
			finish();
			break;
		case R.id.ibRightButton:// 上传按钮
			// Starts the checked upload with an empty bh.
			uploadData("");
			break;
		case R.id.btnLocation:// 选择位置
			Intent intent = new Intent(DisasterUploadActivity.this,
					MapLocationActivity.class);
			// mapPointModel is set only by the position event handled in onEventMainThread, so
			// upload stays blocked until that event arrives.
			intent.putExtra("APP", getApp().toString());
			startActivity(intent);
			break;
		case R.id.btnRefresh:
			// Reloads by mode; in view mode this requests attachments again and appends them to
			// mediaList.
			initData();
			break;
		}
	}

	// gridview点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The model comes from the view tag, and the add and delete tiles are recognised by the
		// adapter's type constants, not by position.
		MediaModel model = (MediaModel) view.getTag(R.id.danger_item_value);
		String fileType = model.getFileType();
		String filePath = model.getFilePath();
		if (DangerUploadGridViewAdapter.ITEM_TYPE_ADD.equals(fileType)) {
			showSelectImageDialog();
		} else if (DangerUploadGridViewAdapter.ITEM_TYPE_DEL.equals(fileType)) {
			// Toggles delete mode on the adapter and redraws it in place, without rebuilding it.
			mMediaGridAdapter.setImageDel(!mMediaGridAdapter.isImageDel());
			mMediaGridAdapter.notifyDataSetChanged();
		} else {
			// In new mode, paths are local files and open directly; in other modes, they are
			// download URLs, so the file is fetched first.
			switch (mEditType) {
			case EDIT_TYPE_NEW:
				if (!StringUtils.isEmpty(filePath)) {
					FileProvideUtil.openFile(filePath, DisasterUploadActivity.this,
							R.string.media_open_error);
				}
				break;
			default:
				downLoadFile(filePath);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests tagged with this activity are cancelled, so the attachment callback
		// does not touch the views after destruction.
		OkHttpUtils.getInstance().cancelTag(this);
		EventData.unregister(this);
	}

	/**
	 * Receives the result of the camera request made in initComponent.
	 */
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {

		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			switch (requestCode) {
			// Only denials with request code 104 are acted on; other codes are ignored.
			case 104: {
				// If the user chose never to be asked again, a settings dialog is offered;
				// otherwise the screen shows a toast and closes.
				if (AndPermission.hasAlwaysDeniedPermission(
						DisasterUploadActivity.this, deniedPermissions)) {
					// 引导用户到设置中去进行设置
					AndPermission
							.defaultSettingDialog(DisasterUploadActivity.this,
									100).show();
				} else {
					ToastUtils.showShortToast(DisasterUploadActivity.this,
							R.string.permission_camera_error);
					finish();
				}
			}
				break;
			}
		}
	};
}
