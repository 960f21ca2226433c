/*
 * Shows a list of cloud images one at a time, with manual stepping and timed playback. On creation
 * it posts OP_WXYT_GETPIC and waits for an OP_GETPIC event that carries a URL and an alignment. It
 * fetches that URL through UrlCache and parses the reply as a JSON array of entries with "url" and
 * "name". getPic moves mCurIndex, sets the time label from the digits in "name" and hands the
 * image to ImageLoader. onLoadingComplete then scales and aligns the bitmap, and during playback
 * it queues the next frame through MyHandler.
 */
package com.synero.fjfxt_v2.wxyt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;
import com.synero.util.RegularExpressionUtil;

import de.greenrobot.event.Subscribe;

import java.lang.ref.WeakReference;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 卫星云图播放类
 */
public class PicPlayFragment extends BaseFragment implements

ImageLoadingListener, View.OnClickListener {
	TextView mTvTime;
	ImageButton mIbPicLeft;
	ImageButton mIbPicMiddle;
	ImageButton mIbPicRight;
	PhotoView mPvPhoto;
	/**
	 * Alignment from the latest OP_GETPIC event. "RIGHT" or "LEFT" shifts a cropped image to that
	 * edge, and any other value leaves it centred.
	 */
	String mAlign;
	/**
	 * Position of the shown entry in mPicList, kept in range by validatePage. The exception is
	 * autoPlay, which sets -1 so that the next forward step lands on 0.
	 */
	private int mCurIndex = 0;

	private PhotoViewAttacher mAttacher;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private JSONArray mPicList;
	private LoadingUI mLoadingUI;
	private boolean isPlay = false;// 是否播放
	private int mDefualtIndex = -1;
	private String appCode = "";
	MyHandler myHandler = new MyHandler(this);

	/**
	 * Holds the fragment only weakly, so pending delayed messages do not keep it reachable.
	 * Message what 1 means advance one frame.
	 */
	private static class MyHandler extends Handler {
		WeakReference<PicPlayFragment> mActivity;

		MyHandler(PicPlayFragment activity) {
			mActivity = new WeakReference<PicPlayFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PicPlayFragment theActivity = mActivity.get();
			switch (msg.what) {
			case 1:
				theActivity.autoPlay();
				break;
			}
		}
	}

	/**
	 * At the last entry, playback stops and the index is parked at -1, so pressing play again
	 * restarts from the first frame. Otherwise it steps forward by one.
	 */
	private void autoPlay() {
		if (mCurIndex == JsonUtil.getLength(mPicList) - 1) {
			stopPic();
			mCurIndex = -1;
		} else {
			getPic(1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.wxyt_pic_play, container, false);
		mTvTime = (TextView) view.findViewById(R.id.tvTime);
		mIbPicLeft = (ImageButton) view.findViewById(R.id.ibPicLeft);
		mIbPicRight = (ImageButton) view.findViewById(R.id.ibPicRight);
		mIbPicMiddle = (ImageButton) view.findViewById(R.id.ibPicMiddle);
		mPvPhoto = (PhotoView) view.findViewById(R.id.pvPhoto);
		initImageOptions();
		mLoadingUI = new LoadingUI(getActivity());
		mLoadingUI.setOnRefreshListener(this);
		mIbPicLeft.setOnClickListener(this);
		mIbPicRight.setOnClickListener(this);
		mIbPicMiddle.setOnClickListener(this);
		EventData.register(this);
		// Asks the hosting activity to answer with OP_GETPIC for its current URL and alignment.
		// The request is repeated by the refresh button.
		EventData.post(new EventData("OP_WXYT_GETPIC"));
		mDefualtIndex = mAppExt.optInt("PLAY_DEFAULT_INDEX", 0);
		return view;

	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// A missing APP argument is parsed as an empty string instead of being dereferenced.
		Object app = getArguments().get("APP");
		appCode = JsonUtil.toJSONObject(app == null ? "" : app.toString())
				.optString("APPCODE");
	}

	private void initImageOptions() {
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 缓存在内存
				.cacheOnDisc(true) // 缓存在硬盘
				.considerExifParams(true) // 考虑EXIF参数
				.build();
		mImageLoader = ImageLoader.getInstance();
	}

	@Subscribe
	public void onEventMainThread(EventData event) {
		if (event.getOp().equals("OP_GETPIC")) {
			mAlign = event.get("ALIGN").toString();
			getNetData(ObjectUtils.toString(event.get("URL")));
		}
	}

	private void getNetData(String url) {
		// Clears the list and stops playback before the request, so no queued frame steps through
		// the old list while the new one loads.
		mCurIndex = 0;
		mPicList = null;
		stopPic();
		String bindUrl = url;
		// jsybt 不需要进行拼接处理
		if (appCode.equals("jsybt")){
			bindUrl = url;
		} else {
			bindUrl = StringUtils.replace(mAppExt.optString("PIC", ""),
					"@url@", url);
		}
		mLoadingUI.showLoading();
		UrlCache.getNetData(bindUrl, UrlCache.CACHETIME_1m, new IResponseCallBack() {

			@Override
			public void onResponse(String result) {
				mLoadingUI.hide();
				showImage(result);
			}

			@Override
			public void onError(String result) {
				mLoadingUI.showError();
			}
		});
	}

	/**
	 * An empty or unparsable reply shows the no-data state and leaves mPicList empty, so the
	 * arrows then only hide the photo view.
	 */
	private void showImage(String result) {
		mPicList = null;
		mPicList = JsonUtil.toJSONArray(result);
		if (JsonUtil.getLength(mPicList) == 0) {
			mLoadingUI.showNodataEmpty();
		} else {
			int size = mPicList.length();
			for (int i = 0; i < size; i++) {
				getPic(i);
			}
			// Without FORECAST, starting from 0 with a step of -1 wraps to the last entry. With 5
			// entries, validatePage(-1) gives 4.
			mCurIndex = 0;
			boolean forecast = mAppExt.optBoolean("FORECAST", false);
			if (forecast) {
				this.getPic(0);
			} else {
				this.getPic(-1);
			}
		}
	}

	/**
	 * Reparses the APP argument on each call and returns "" if it is not valid JSON.
	 */
	private String getImageType() {
		String app = getArguments().getString("APP");
		String type = "";
		try {
			type = new JSONObject(app).optString("APPCODE");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return type;
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ibPicLeft) {

			stopPic();
			getPic(-1);
		} else if (id == R.id.ibPicRight) {

			stopPic();
			getPic(1);
		} else if (id == R.id.ibPicMiddle) {

			LogUtils.d("show", isPlay + "");
			// Sends the first advance at once. Later frames are queued only after each image
			// finishes loading.
			if (!isPlay) {
				mIbPicMiddle.setImageResource(R.drawable.btn_pic_stop);
				isPlay = true;
				Message msg = myHandler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
			} else {
				stopPic();
			}
		} else if (id == mLoadingUI.getRefreshId()) {
			EventData.post(new EventData("OP_WXYT_GETPIC"));
		}
	}

	private void stopPic() {
		mIbPicMiddle.setImageResource(R.drawable.btn_pic_play);
		isPlay = false;
		// Drops any queued advance, so a stop takes effect even if a frame is already scheduled.
		myHandler.removeMessages(1);
	}

	/**
	 * Wraps by one lap only: below 0 goes to the last index and at or past total goes to 0. With
	 * total 5, page 5 gives 0 and page -1 gives 4.
	 */
	private int validatePage(int page) {
		int total = JsonUtil.getLength(mPicList);
		if (page < 0) {
			page = total - 1;
		} else if (page >= total) {
			page = 0;
		}

		return page;
	}

	private void getPic(int step) {
		mCurIndex = validatePage(mCurIndex + step);
		if (JsonUtil.getLength(mPicList) == 0) {
			mPvPhoto.setVisibility(View.GONE);
		} else {
			mPvPhoto.setVisibility(View.VISIBLE);
			JSONObject obj = mPicList.optJSONObject(mCurIndex);
			String url = obj.optString("url");
			String name = obj.optString("name", "");
			// The digits pulled from the name are read as yyyyMMddHHmm. If conversion yields empty
			// text, the raw digits are shown instead.
			String numberStr = RegularExpressionUtil.getNumberStrFromStr(name);
			String time = TimeUtils.changeDateFormat(numberStr,
					"yyyyMMddHHmm", "yyyy-MM-dd HH:mm");
			// For "tqt", only the date is kept, and the first entry is labelled 08:00 while all
			// later ones are labelled 20:00.
			if (getImageType().equals("tqt")) {
				time = TimeUtils.changeDateFormat(numberStr, "yyyyMMddHHmm",
						"yyyy-MM-dd");
				if (mCurIndex == 0) {
					mTvTime.setText(TextUtils.isEmpty(time) ? numberStr
							: time + " 08:00");
				} else {
					mTvTime.setText(TextUtils.isEmpty(time) ? numberStr
							: time + " 20:00");
				}

			} else {
				mTvTime.setText(TextUtils.isEmpty(time) ? numberStr : time);
			}
			// 显示图片
			mImageLoader.displayImage(url, mPvPhoto, mOptions, this);
		}
	}

	public void onLoadingStarted(String imageUri, View view) {
	}

	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
	}

	/**
	 * Chains playback: the next advance fires 500 ms after this image has loaded, so slow loads
	 * stretch the frame interval.
	 */
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		if (isPlay) {
			Message msg = myHandler.obtainMessage();
			msg.what = 1;
			myHandler.sendMessageDelayed(msg, 500);
		}
		float bitWidth = bitmap.getWidth();
		float bitHeigh = bitmap.getHeight();
		setImageScale(bitWidth, bitHeigh, mPvPhoto, mAlign);
	}

	public void onLoadingCancelled(String imageUri, View view) {
	}

	public void onLoadingPrepare(String imageUri, View view) {

	}

	@Override
	public void changeData() {
	}

	@Override
	public void onPause() {
		// Stops playback so no advance messages run while the fragment is paused.
		this.stopPic();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		EventData.unregister(this);
		super.onDestroy();
	}

	/**
	 * Scales the image to cover the view using the larger of the two ratios. Example: a 500x1000
	 * view and a 1000x500 image give ratios 0.5 and 2, so scale is 2 and the matrix adds 2/0.5 = 4
	 * on top of PhotoView's fit.
	 */
	private void setImageScale(float imgWidth, float imgHeight,
			PhotoView photoView, String align) {
		Matrix m = new Matrix();
		int viewWidth = photoView.getWidth();
		int viewHeight = photoView.getHeight();
		float viewWScale = viewWidth / imgWidth;
		float viewHScale = viewHeight / imgHeight;
		float scale = Math.max(viewWScale, viewHScale);
		// PhotoView applies this matrix after its own centred fit (the smaller ratio), so only the
		// rest of the scale is added here, about the view's centre.
		float fit = Math.min(viewWScale, viewHScale);
		m.postScale(scale / fit, scale / fit, viewWidth / 2f, viewHeight / 2f);
		// Continuing the example, the shown width is 1000*2 = 2000 and the shift is (500-2000)/2 =
		// -750. This moves the image so its right edge meets the view's right edge, and LEFT moves
		// it +750 to align the left edges.
		if (align.equals("RIGHT")) {
			m.postTranslate((viewWidth - imgWidth * scale ) / 2, 0);
		} else if (align.equals("LEFT")) {
			m.postTranslate(-(viewWidth - imgWidth * scale) / 2, 0);
		}
		photoView.setDisplayMatrix(m);

	}
}
