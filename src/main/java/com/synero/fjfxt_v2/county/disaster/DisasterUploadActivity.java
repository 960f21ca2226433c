/*
 * Lets the user compose or view a disaster report made of a title, a description, a map position
 * and a grid of photo and video attachments. The launching intent's UPLOAD_TYPE extra picks the
 * mode. Read-only mode fills the fields from a JSON record and fetches its attachments over HTTP.
 * New mode lets the user capture or pick media, which return through onActivityResult into
 * mediaList. mediaList is the shared state, and every add or delete rebuilds the grid adapter
 * through refreshMediaList. Uploading hands the record and media to UploadDataService; progress,
 * errors and the chosen map position come back as EventData events on the main thread, between
 * registration in initAppData and unregistration in onDestroy.
 */
package com.synero.fjfxt_v2.county.disaster;

import android.Manifest;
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
import com.synero.fjfxt_v2.common.config.PermissionConfig;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.county.dangerreport.DangerUploadGridViewAdapter;
import com.synero.fjfxt_v2.county.dangerreport.entity.MapPointModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.ReportRecordModel;
import com.synero.fjfxt_v2.county.dangerreport.util.MediaUtil;
import com.synero.fjfxt_v2.county.dangerreport.util.UploadDataService;
import com.synero.fjfxt_v2.county.map.MapLocationActivity;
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

public class DisasterUploadActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 灾害上报类型
	 */
	public static final int EDIT_TYPE_NEW = 1;
	/**
	 * Read-only mode hides the upload button, locks the fields and downloads a tapped attachment
	 * instead of opening a local file.
	 */
	public static final int EDIT_TYPE_READONLY = 2;
	/**
	 * Editable mode has no branch of its own in initData, so nothing is loaded for it.
	 */
	public static final int EDIT_TYPE_EDITABLE = 3;
	/**
	 * Overwritten in initData from the UPLOAD_TYPE extra, which defaults to -1 when absent; -1
	 * matches no case there, so the grid adapter is not created.
	 */
	protected int mEditType = EDIT_TYPE_NEW;

	protected EditText editTitle;
	protected EditText editContent;
	protected Button btnLocation;
	protected TextView mTvMediaCount;
	protected GridView gridView;

	/**
	 * Stops a second OP_ZQSB_STARTUPLOAD event from opening another progress dialog; it is cleared
	 * at progress 100, on a media error and on the end result.
	 */
	protected boolean mIsUploading = false;
	protected CustomProgressDialog mProDialog = null;
	private LoadingUI mLoadingUI;

	private ReportRecordModel reportRecordModel;
	/**
	 * The same list instance is handed to each new grid adapter and to UploadDataService.addMedia,
	 * so additions and deletions here are what gets displayed and uploaded.
	 */
	private List<MediaModel> mediaList = new ArrayList<MediaModel>();
	private DangerUploadGridViewAdapter mMediaGridAdapter;

	/**
	 * Stays null until a DISASTER_UPLOAD_REFRESHPOSITON event arrives; checkUploadData rejects a
	 * null value before uploadData reads its fields.
	 */
	private MapPointModel mapPointModel; // 当前选中的地图位置

	/**
	 * Holds the target path between showCarm and onActivityResult. It may then be replaced by the
	 * compressed copy or by the picked image's path.
	 */
	private String mMediaPath = "";
	/**
	 * Prepended to each server PATH in dealData; only read-only mode sets it.
	 */
	private String mMediaDownLoadPrefix ="";
	/**
	 * Appended to the SD card root in downLoadFile.
	 */
	private String fileSavePath = "/media/download/";
	private PermissionRequest permissionRequest;

	@Override
	public void initComponent() {
		super.initComponent();
		// The layout must be set before initView, because findViewById finds nothing without it.
		setContentView(R.layout.disaster_upload_layout);
		initView();
		//申请权限
		permissionRequest = new PermissionRequest(this, listener);
		// Asks for the camera up front; showCarm checks the grant again before every capture.
		permissionRequest.requestCameraPermission();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		setHeadTitle();
		EventData.register(this);
		// Buttons are set up before getBtnLeft and getBtnRight are used below.
		initButton();

		//设置左右按钮
		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.drawable.title_icon_upload);
		//设置监听
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
		btnLocation.setOnClickListener(this);
		gridView.setOnItemClickListener(this);

		reportRecordModel = new ReportRecordModel();
		mLoadingUI = new LoadingUI(this);
		// reportRecordModel and mLoadingUI must exist before initData, because the read-only path
		// calls mLoadingUI.showLoading straight away.
		mLoadingUI.setOnRefreshListener(this);

		initData();
	}

	private void initView() {
		editTitle = (EditText) findViewById(R.id.editTitle);
		editContent = (EditText) findViewById(R.id.editContent);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		mTvMediaCount = (TextView) findViewById(R.id.tvMediaCount);
		gridView = (GridView) findViewById(R.id.gridView);
	}

	/**
	 * Also runs when btnRefresh is tapped. Read-only mode takes the list URL and the download
	 * prefix from the app's extension config, and the record from the "data" extra as JSON.
	 */
	private void initData() {
		Intent intent = getIntent();
		mEditType = intent.getIntExtra("UPLOAD_TYPE", -1);
		switch (mEditType) {
			case EDIT_TYPE_READONLY:
				String mMediaListUrl = getAppExt().optString("MEDIALISTURL");
				mMediaDownLoadPrefix = getAppExt().optString("MEDIA_DOWNLOAD_PREFIX");
				JSONObject obj = JsonUtil.toJSONObject(intent.getStringExtra("data"));
				String id = obj.optString("ID");
				showReadOnlyInfo(obj);
				setEditTypeReadOnly();
				// The request is asynchronous, so the grid appears only when the response arrives.
				getMediaListByID(mMediaListUrl,id); //根据ID获取多媒体资料集合
				break;
			case EDIT_TYPE_EDITABLE:
				break;
			case EDIT_TYPE_NEW:
				refreshMediaList();
				break;
		}
	}
	/***
	 * 根据bzID拿上报事件对应的多媒体资料
	 *  @param bzId 灾害事件BH
	 */
	private void getMediaListByID(String url, String bzId) {
		mLoadingUI.showLoading();
		OkHttpUtils
				.post()
				.tag(this)
				.url(url)
				.addParams("action", "DocManage.P01_DOCUMENTPATH_List")
				.addParams("BH", bzId)
				.addParams("GQType", "111")
				.addParams("pageSize", "20")
				.addParams("pageIndex", "1")
				.addParams("Type", "1")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						mLoadingUI.hide();
						JSONArray mMediaArray = JsonUtil.toJSONArray(response);
						dealData(mMediaArray);
						// Runs after dealData, so the grid and count show the fetched items.
						refreshMediaList();
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						mLoadingUI.hide();
						// On failure the grid adapter stays unset and only the loading view shows
						// the error.
						mLoadingUI.showError("请求多媒体附件失败");
					}
				});
	}

	/**
	 * Appends one MediaModel per document to mediaList without clearing it. DOCTYPE 1 is an image
	 * and any other value is a video. Example: prefix "pre/" with PATH "v/a.mp4" gives file
	 * "pre/v/a.mp4", and when the extension read is "mp4" the thumb is "pre/v/a.jpg". Every
	 * occurrence of ".mp4" is replaced, not only the last one.
	 */
	private void dealData(JSONArray array) {
		if(array == null || array.length() == 0)
			return;
		final int arrayLen = array.length();
		for (int i = 0; i < arrayLen; i++) {
			JSONObject obj = array.optJSONObject(i);
			MediaModel model = new MediaModel();
			String filePath = mMediaDownLoadPrefix + obj.optString("PATH");
			String thumbPath = filePath.replace("." + FileUtils.getFileExtension(filePath),
					".jpg"); //缩略图地址
			model.setFileName(obj.optString("CNAME"));
			model.setFileType(obj.optInt("DOCTYPE") == 1 ? "image" : "video");
			model.setFilePath(filePath);
			// An image is its own thumbnail; a video uses the .jpg path built above.
			model.setThumbPath(obj.optInt("DOCTYPE") == 1 ? filePath : thumbPath);//如果文件类型为视频，则显示缩略图
			mediaList.add(model);
		}
	}
	/**
	 * 显示上报记录信息
	 */
	private void showReadOnlyInfo(JSONObject obj) {
		editContent.setText(obj.optString("DESCRIPTIONS"));
		editTitle.setText(obj.optString("TITLE"));
		btnLocation.setText(obj.optString("POSITION"));
	}

	/**
	 * 设置显示类型为不能编辑
	 */
	private void setEditTypeReadOnly() {
		//控制读写状态
		btnLocation.setClickable(false);
		editContent.setFocusable(false);
		editTitle.setFocusable(false);
		getBtnRight().setVisibility(View.GONE);
	}

	/**
	 * Builds a fresh adapter on every call instead of notifying the old one, so it must run after
	 * each change to mediaList. A null list shows "0".
	 */
	private void refreshMediaList() {
		mTvMediaCount.setText(String.format(getResources().getString(R.string.media_count), (mediaList == null ? "0" : "" + mediaList.size())));
		mMediaGridAdapter = new DangerUploadGridViewAdapter(this,mediaList,mEditType);

		mMediaGridAdapter.setDelInteface(mDeleteInterface);
		gridView.setAdapter(mMediaGridAdapter);
	}

	DangerUploadGridViewAdapter.DeleteInterface mDeleteInterface = new DangerUploadGridViewAdapter.DeleteInterface() {
		@Override
		public void onDelete(final MediaModel fileModel) {
			if (fileModel != null) {
				mediaList.remove(fileModel);
				refreshMediaList();
			}
		}
	};

	/**
	 * Action sheet with three choices. Positions 0 and 1 go to showCarm for a photo or a recorded
	 * video; position 2 opens the gallery picker.
	 */
	private void showSelectImageDialog() {
		new AlertView(null, null, "取消", new String[]{"拍摄照片", "拍摄视频", "从相册中选取"}, null,
				this, AlertView.Style.ActionSheet, new AlertView.OnItemClickListener() {
			public void onItemClick(Object o, int position) {
				// 处理点击事件
				switch (position) {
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
	 * Checks camera permission, readable storage and a non-empty path from MediaUtil, in that
	 * order, returning at the first failure. mMediaPath is set only after all three pass, so a
	 * failed attempt leaves the previous path in place.
	 */
	private void showCarm(int requestcode) {
		if (!permissionRequest.hasPermission(Manifest.permission.CAMERA)) {
			ToastUtils.showShortToast(this, R.string.permission_camera_error);
			AndPermission.defaultSettingDialog(this, PermissionConfig.CAMERA_CODE)
					.show();
			return;
		}

		if (!SDCardUtils.hasSDcardRead()) {
			Toast.makeText(this, getResources().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT).show();
			return;
		}
		String mediaPath = MediaUtil.getMeidaFileName(requestcode);
		if(mediaPath == null || mediaPath.equals("")) {
			Toast.makeText(this,"无法创建存储照片路径!", Toast.LENGTH_SHORT).show();
			return;
		}

		mMediaPath = mediaPath;
		Intent mIntent = null;
		// MEDIA_TYPE_IMAGE opens the system camera, which writes the photo straight to the output
		// path. MEDIA_TYPE_VIDEO_RECORDER opens the in-app video recorder with the same path. Its
		// result comes back under MEDIA_TYPE_VIDEO_RECORDER.
		switch (requestcode) {
			case MediaUtil.MEDIA_TYPE_IMAGE:
				mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(mediaPath)));
				startActivityForResult(mIntent, MediaUtil.MEDIA_TYPE_IMAGE);
				break;
			case MediaUtil.MEDIA_TYPE_VIDEO: {
				mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Quality extra 1 asks the system recorder for high quality.
                mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(mIntent, MediaUtil.MEDIA_TYPE_VIDEO);
			}
				break;
			case MediaUtil.MEDIA_TYPE_AUDIO: {
				mIntent = new Intent(getApplicationContext(), RecorderAudioActivity.class);
				mIntent.putExtra("EXTRA_PATH", mMediaPath);
				startActivityForResult(mIntent, MediaUtil.MEDIA_TYPE_VIDEO_RECORDER);
			}
				break;
			case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER: {
				mIntent = new Intent(getApplicationContext(), RecorderVideoActivity.class);
				mIntent.putExtra("EXTRA_PATH", mMediaPath);
				startActivityForResult(mIntent, MediaUtil.MEDIA_TYPE_VIDEO_RECORDER);
			}
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case MediaUtil.MEDIA_TYPE_IMAGE:
				if (resultCode == RESULT_OK) {
					if (StringUtils.isEmpty(mMediaPath)) {
						Toast.makeText(this, "未发现图片路径" + mMediaPath, Toast.LENGTH_LONG).show();
						return;
					}

					// 图片文件大于1M时压缩画质
					Bitmap bm = null;
					File originalFile = new File(mMediaPath);
					// Only files over IMAGE_MAX_SIZE (1 MB) are recompressed; a file of exactly
					// 1 MB or less is attached as the camera wrote it.
					if (originalFile.length() > MediaUtil.IMAGE_MAX_SIZE) {
						//第一次只要读取尺寸,
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(mMediaPath, opts);
						opts.inJustDecodeBounds = false;
						try {
							bm = BitmapFactory.decodeFile(mMediaPath, opts);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							// 有可能会OOM
						}
						if (bm != null) {
						// The compressed copy is written beside the original and, once written,
						// mMediaPath names it, so the copy is what gets attached. Example: "/dir/a.jpg"
						// becomes "/dir/a_s.jpg". Every ".jpg" in the path is replaced, not only
						// the last one.
						FileOutputStream out = null;
						File file = new File(mMediaPath.replace(".jpg", "_s.jpg"));
						try {
							out = new FileOutputStream(file);
							// JPEG quality 30. If compress returns false, mMediaPath still names
							// the original.
							if (bm.compress(Bitmap.CompressFormat.JPEG, 30, out)) {
								out.flush();
								out.close();
								mMediaPath = file.getPath();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						}
					}
					// The display name is the text after the last slash; for example
					// "/dir/a_s.jpg" gives "a_s.jpg". A path with no slash attaches nothing.
					int lastindex = mMediaPath.lastIndexOf("/");
					if (lastindex != -1) {
						String vname = mMediaPath.substring(lastindex + 1);
						saveAttachmentAndRefresh(requestCode, mMediaPath, vname);
					} else {
						return;
					}
				} else if (resultCode == RESULT_CANCELED) {
					Toast.makeText(this, "您取消了图片的保存", Toast.LENGTH_LONG)
							.show();
				}
				break;
			// The system recorder and the in-app recorder share this branch, and their results are
			// saved the same way.
			case MediaUtil.MEDIA_TYPE_VIDEO:
			case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER: {
				if (resultCode == RESULT_OK) {

					if (mMediaPath == null || mMediaPath.equals(""))
						return;

					File file = new File(mMediaPath);
					// If nothing was written at mMediaPath, the result's content URI is copied
					// there in 1 KB chunks. A null intent or URI throws inside the try and lands
					// in the same catch.
					if (!file.exists()) {
						InputStream in = null;
						OutputStream out = null;
						try {
							in = getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream();
							out = new FileOutputStream(file);
							int len = -1;
							byte[] buf = new byte[1024];
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
							in.close();
							out.close();

						} catch (Exception e) {
							e.printStackTrace();
							Log.d(this.getClass().getSimpleName(), "无法保存音视频数据");
							Toast.makeText(this, "faile to save video file", Toast.LENGTH_SHORT).show();
							// Clearing the path on failure means a half-written file is not
							// attached.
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
					// Videos get an empty name, unlike photos.
					saveAttachmentAndRefresh(requestCode, mMediaPath, "");

				}
			}
			break;
			// resultCode is not checked here; the path comes from getPicByUri, and a null or empty
			// path returns without attaching.
			case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL:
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
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Wraps a local file as a MediaModel whose thumbnail is the file itself. The request code
	 * decides "image" or "video"; any other code leaves the type unset.
	 */
	private void saveAttachmentAndRefresh(int requestCode, String path, String name) {
		MediaModel mediaModel = new MediaModel();
		mediaModel.setFileName(name);
		mediaModel.setFilePath(path);
		mediaModel.setThumbPath(path);
		switch (requestCode) {
			case MediaUtil.MEDIA_TYPE_IMAGE:
			case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL:
				mediaModel.setFileType("image");
				break;
			case MediaUtil.MEDIA_TYPE_VIDEO:
			case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER:
				mediaModel.setFileType("video");
				break;
		}
		mediaList.add(mediaModel);
		refreshMediaList();
	}

	/**
	 * 从相册中选取图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic image chooser is used, otherwise a pick from the external image
		// store; both reply under MEDIA_TYPE_PICKER_PIC_LOCAL.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL);
	}

	/**
	 * 将选择的图片生成一个路径
	 *
	 * @param selectedImage
	 * @return 选择后的图片
	 */
	private String getPicByUri(Uri selectedImage) {
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		String cantFindPictures = getResources()
				.getString(R.string.cant_find_pictures);

		String path = null;
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			path = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
			cursor.close();
			// The literal text "null" is treated the same as a missing path.
			if (path == null || path.equals("null")) {
				Toast toast = Toast.makeText(this, cantFindPictures,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, cantFindPictures,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			path = selectedImage.getPath();
		}
		return path;
	}


	/**
	 * Uri.encode leaves the listed characters as they are, so separators and existing % escapes
	 * survive while spaces and non-ASCII text are percent-encoded; for example "a b.mp4" becomes
	 * "a%20b.mp4".
	 */
	public static String encodeUrl(String url){
		return Uri.encode(url, "-![.:/,%?&=]");
	}
	/**
	 * 下载文件
	 */
	private void downLoadFile(String url) {
		// The local name is the file name under /media/download/. Example: a URL ending in "a.mp4"
		// saves to "<sdcard>/media/download/a.mp4".
		final String filePath = SDCardUtils.getSDCardPath() + fileSavePath + FileUtils.getFileByPath(url);
		final String s = encodeUrl(url);
		DownloadFileAsnyc downLoadFileAsnyc = new DownloadFileAsnyc(this, false);
		downLoadFileAsnyc.setOnFailComplete(new DownloadFileAsnyc.OnDownFail() {
			@Override
			public void uncomplete(Object... objects) {
				Toast.makeText(DisasterUploadActivity.this, "下载失败", Toast.LENGTH_LONG).show();
			}
		});
		downLoadFileAsnyc.setOnSucComplete(new DownloadFileAsnyc.OnDownSuccess() {
			@Override
			public void complete(Object... objects) {
				FileProvideUtil.openFile(filePath, getApplicationContext(), R.string.media_open_error);
			}
		});

		downLoadFileAsnyc.setShowDialog(true);
		downLoadFileAsnyc.execute(s, filePath);
	}

	/**
	 * 上传数据
	 */
	private void uploadData(int bh) {
		if (checkUploadData()) {
			reportRecordModel.setTitle(editTitle.getText().toString());
			reportRecordModel.setDescribe(editContent.getText().toString());
			// The timestamp is the current local time, for example "2000-01-02 03:04:05".
			reportRecordModel.setTm(TimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
			reportRecordModel.setLgtd(mapPointModel.getLgtd());
			reportRecordModel.setLttd(mapPointModel.getLttd());
			reportRecordModel.setPosition(mapPointModel.getLocation());
			UploadDataService.addUpload(reportRecordModel);
			UploadDataService.addMedia(mediaList);
			UploadDataService.setUploadType(UploadDataService.UPLOAD_TYPE_DISASTER);
			Intent intent = new Intent(this, UploadDataService.class);
			String url = getAppExt().optString("UPLOAD_URL");
			String mediaUrl = getAppExt().optString("MEDIA_UPLOAD");
			intent.putExtra("EXTRA_URL", url);
			intent.putExtra("MEDIA_UPLOAD", mediaUrl);
			intent.putExtra("BH", bh);
			startService(intent);

		}
	}

	/**
	 * 校验上报参数
	 */
	private boolean checkUploadData() {
		int error = 0;

		if (StringUtils.isEmpty(editTitle.getText().toString())) {
			editTitle.setError(getString(R.string.danger_title_hint));
			error++;
		} else {
			editTitle.setError(null);
		}
		if (StringUtils.isEmpty(editContent.getText().toString())) {
			editContent.setError(getString(R.string.disaster_content_hint));
			error++;
		} else {
			editContent.setError(null);
		}

		if (mapPointModel == null) {
			btnLocation.setError(getString(R.string.disaster_location_btn));
			error++;
		} else {
			btnLocation.setError(null);
		}
		if (mediaList == null || mediaList.size() == 0) {
			Toast.makeText(this, "多媒体附件不能为空", Toast.LENGTH_LONG).show();
			error++;
		}
		return error == 0;
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(EventData data) {
		if (data.getOp().equals("DISASTER_UPLOAD_REFRESHPOSITON")) {
			//覆盖原有位置信息
			mapPointModel = (MapPointModel) data.get("VALUE");
			btnLocation.setText(mapPointModel.getLocation());
		} else if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
			//刷新列表
			refreshMediaList();

		} else if (data.getOp().equals("OP_ZQSB_STARTUPLOAD") && !this.mIsUploading) //开始上传
			 {
			mProDialog = new CustomProgressDialog(this);
			mProDialog.setProgressStyle(2);
			mProDialog.setMax(100);
			mProDialog.setMessage("正在上传数据...");
			mProDialog.show();
			mIsUploading = true;
		} else if (data.getOp().equals("OP_ZQSB_PROGRESS")) {
			// A missing PROGRESS value counts as 0. Reaching 100 clears the busy flag but leaves
			// the dialog open until OP_ZQSB_END_RESULT dismisses it.
			int progress = (Integer) data.get("PROGRESS", 0);
			if (mProDialog != null) {
				mProDialog.setProgress(progress);
				if (progress == 100) {
					mIsUploading = false;
				}
			}
		} else if (data.getOp().equals("OP_ZQSB_UPLOADING_MSG")) {
			if (mProDialog != null) {
				String progressMsg = (String) data.get("MSG", "正在上传数据...");
				mProDialog.setMessage(progressMsg);
			}
		} else if (data.getOp().equals("OP_ZSQB_MEDIA_ERROR")) {
			mIsUploading = false;
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
			new CustomDialog.Builder(this)
					.setTitle("提示")
					.setMessage("附件上传失败,是否重新上传？")
					.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int bh ;
							// MSG must hold an integer string, which is fed back to uploadData as
							// bh.
							bh = Integer.parseInt(data.get("MSG").toString());
							uploadData(bh);
						}
					}).setNegativeButton(R.string.cancel,null).show();

		}
		else if (data.getOp().equals("OP_ZQSB_END_RESULT")) {
			mIsUploading = false;
			if (mProDialog != null) {
				mProDialog.dismiss();
			}
			// A missing RESULT counts as "FAIL", so only an explicit "OK" shows success and closes
			// the screen.
			String res = (String) data.get("RESULT", "FAIL");
			if ("OK".equals(res)) {
				new CustomDialog.Builder(this)
						.setTitle("提示")
						.setMessage("上传成功")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();

			} else{
				new CustomDialog.Builder(this)
						.setTitle("提示")
						.setMessage("上传失败,是否重新上传？")
						.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Retrying after a general failure sends bh -1, the same as a
								// first upload.
								uploadData(-1);
							}
						}).setNegativeButton(R.string.cancel,null).show();

			}
		}
	}

	/*
	* 控制
	* */
	@Override
	public void onClick(View view) {

		// Handles the location button, the refresh button and the two title buttons in one switch
		// on the view id.
		switch (view.getId()) {
			case R.id.btnLocation:
				Intent intent = new Intent(this, MapLocationActivity.class);
				// The map screen receives the app configuration as a string.
				intent.putExtra("APP", getApp().toString());
				startActivity(intent);
				break;
			case R.id.btnRefresh:
				initData();
				break;
			case R.id.ibLeftButton:
				finish();
				break;
			case R.id.ibRightButton:
				//上报
				uploadData(-1);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The model comes from the tapped view's tag. The ADD and DEL entries are grid controls,
		// not attachments.
		MediaModel model = (MediaModel) view.getTag(R.id.danger_item_value);
		final String fileType = model.getFileType();
		final String filePath = model.getFilePath();
		if (DangerUploadGridViewAdapter.ITEM_TYPE_ADD.equals(fileType)) {
			showSelectImageDialog();
		} else if (DangerUploadGridViewAdapter.ITEM_TYPE_DEL.equals(fileType)) {
			// Toggles the adapter's delete mode and redraws the grid.
			mMediaGridAdapter.setImageDel(!mMediaGridAdapter.isImageDel());
			mMediaGridAdapter.notifyDataSetChanged();
		} else {
			// New reports open the local file; in any other mode the path is a server URL, so it
			// is downloaded first.
			if (mEditType == EDIT_TYPE_NEW) {
				if (!StringUtils.isEmpty(filePath)) {
					FileProvideUtil.openFile(filePath, this, R.string.media_open_error);
				}
			} else {
				//点击下载文件
				downLoadFile(filePath);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any attachment-list request still running, and stops this activity from
		// receiving further events.
		OkHttpUtils.getInstance().cancelTag(this);
		EventData.unregister(this);
	}

	/**
	 * Only failures are acted on, and only for request code 104: a permanently denied permission
	 * opens the system settings dialog, otherwise a toast is shown.
	 */
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			switch (requestCode) {

				case 104:
					if (AndPermission.hasAlwaysDeniedPermission(DisasterUploadActivity.this,
							deniedPermissions)) {
						AndPermission.defaultSettingDialog(DisasterUploadActivity.this,
								100).show();
					} else {
						ToastUtils.showShortToast(DisasterUploadActivity.this,
								R.string.permission_camera_error);
					}
					break;
			}
		}
	};
}
