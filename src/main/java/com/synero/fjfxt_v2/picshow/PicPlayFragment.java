/*
 * Shows one picture at a time from a list fetched for an id and a time range. Previous and next
 * buttons wrap around, and a middle button turns automatic playback on and off. changeData reads
 * the start time, end time, id and URL template from the fragment arguments. getNetData fills in
 * the template and requests it through UrlCache, and bindData keeps the picture array and shows
 * the first item. Auto-play is a chain: a message with what 1 calls autoPlay, which moves one
 * picture forward, and each completed image load posts the next message after 500 ms while isPlay
 * is set; stopPic breaks the chain.
 */
package com.synero.fjfxt_v2.picshow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import java.lang.ref.WeakReference;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class PicPlayFragment extends BaseFragment implements ImageLoadingListener, View.OnClickListener {

    TextView mTvTime;
    ImageButton mIbPicLeft;
    ImageButton mIbPicRight;
    ImageButton mIbPicMiddle;
    PhotoView mPvPhoto;

    private LoadingUI mLoadingUI;

    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;

    private JSONArray mPicList;

    private String mStartTime;
    private String mEndTime;
    private String mID;
    private String mUrl;

    /**
     * Index into mPicList of the picture on screen. getPic keeps it in range by wrapping, and
     * autoPlay sets it to -1 after the last picture so the next forward step lands on 0.
     */
    private int mCurIndex = 0;
    private int mDefualtIndex = -1;
    /**
     * True while auto-play is on. onLoadingComplete schedules the next picture only when it is
     * set, and stopPic clears it.
     */
    private boolean isPlay = false;
    // 初始化Handler，用于发送事件
    MyHandler myHandler = new MyHandler(this);

    /**
     * Holds the fragment only through a WeakReference, so messages waiting in the queue do not
     * keep it reachable. The only message it acts on is what 1.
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
            default:
                break;
            }
        }
    }

    /**
     * One auto-play step, which ends playback at the last index instead of wrapping. With 4
     * pictures and mCurIndex 3 it stops and sets -1; at 1 it shows index 2 and waits for that load
     * to finish before the next step.
     */
    private void autoPlay() {
        if (mCurIndex == (JsonUtil.getLength(mPicList) - 1)) {
            // 停止播放
            stopPic();
            mCurIndex = -1;
        } else {
            getPic(1);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragment = inflater.inflate(R.layout.wxyt_pic_play, container, false);

        mTvTime = (TextView) fragment.findViewById(R.id.tvTime);
        mIbPicLeft = (ImageButton) fragment.findViewById(R.id.ibPicLeft);
        mIbPicRight = (ImageButton) fragment.findViewById(R.id.ibPicRight);
        mIbPicMiddle = (ImageButton) fragment.findViewById(R.id.ibPicMiddle);
        mPvPhoto = (PhotoView) fragment.findViewById(R.id.pvPhoto);

        // 加载图片初始化
        initImageOptions();

        mLoadingUI = new LoadingUI(getActivity());
        mLoadingUI.setOnRefreshListener(this);

        mIbPicLeft.setOnClickListener(this);
        mIbPicRight.setOnClickListener(this);
        mIbPicMiddle.setOnClickListener(this);

        mDefualtIndex = mAppExt.optInt("PLAY_DEFAULT_INDEX", 0);

        // Loads the data for the arguments set by the activity as soon as the view exists.
        changeData();

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 初始化图片加载配置
     */
    private void initImageOptions() {
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).build();
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * Starts a new query by first resetting the index, the list and playback, so that no queued
     * step runs against the old list.
     */
    private void getNetData() {
        mCurIndex = 0;
        mPicList = null;

        stopPic();

        // Fills the @id@, @st@ and @et@ placeholders in the URL template from the arguments;
        // String.replace swaps every occurrence.
        String temp = mUrl.replace("@id@", "" + mID);
        temp = temp.replace("@st@", mStartTime);
        temp = temp.replace("@et@", mEndTime);
        getNetData(temp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnRefresh:
            // Re-runs the whole query with the same arguments, which also resets the index and
            // playback.
            getNetData();
            break;
        case R.id.ibPicLeft:
            // Manual stepping ends auto-play first, so a pending timed step cannot move the
            // picture again right after the click.
            stopPic();
            getPic(-1);
            break;
        case R.id.ibPicRight:
            stopPic();
            getPic(1);
            break;
        case R.id.ibPicMiddle:
            LogUtils.d("show", isPlay+"");
            // 启动自动播放
            if (!isPlay) {
                mIbPicMiddle.setImageResource(R.drawable.btn_pic_stop);
                isPlay = true;
                // The first step is sent with no delay. Later steps come from onLoadingComplete,
                // so playback moves on only after each image has loaded.
                Message msg = myHandler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            } else {
                stopPic();
            }
            break;
        }
    }

    // 停止播放
    private void stopPic() {
        mIbPicMiddle.setImageResource(R.drawable.btn_pic_play);
        isPlay = false;
        // Drops any queued step, including one already delayed by 500 ms.
        myHandler.removeMessages(1);
    }

    /**
     * Wraps an index into the list: with 5 pictures, -1 becomes 4 and 5 becomes 0. With an empty
     * list, 0 stays 0 and -1 stays -1, so getPic checks the length before indexing.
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
        mCurIndex += step;
        mCurIndex = validatePage(mCurIndex);
        if (JsonUtil.getLength(mPicList) == 0) {
            return;
        }

        JSONObject obj = mPicList.optJSONObject(mCurIndex);
        String url = obj.optString("full_url");
        String name = obj.optString("name", "");
        // The time goes through DateConfig.repalceTime and is then cut from seconds to minutes
        // precision. When the result is empty, the item's name is shown instead.
        String time = TimeUtils.changeDateFormat(DateConfig.repalceTime(obj.optString("time")), "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm");

        // The position is 1-based, so index 2 of 10 shows (3/10).
        String index = "(" + (mCurIndex + 1) + "/" + mPicList.length() + ")";
        mTvTime.setText((StringUtils.isEmpty(time) ? name : time) + index);

        mImageLoader.displayImage(url, mPvPhoto, mOptions, this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        // Only a completed load moves playback on. Failed or cancelled loads post nothing, so
        // auto-play waits at that picture.
        if (isPlay) {
            Message message = myHandler.obtainMessage();
            message.what = 1;
            // 等待500毫秒
            myHandler.sendMessageDelayed(message, 500);
        }

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    public void onLoadingPrepare(String imageUri, View view) {

    }

    /**
     * 切换数据
     */
    @Override
    public void changeData() {
        // Arguments are read again on every call, because PictureActivity rewrites them before
        // calling this.
        Bundle bundle = getArguments();
        mStartTime = bundle.getString("startTime");
        mEndTime = bundle.getString("endTime");
        mID = bundle.getString("id");
        mUrl = bundle.getString("url");
        getNetData();
    }

    /**
     * 获得fjfxt数据
     * 
     * @param url
     */
    private void getNetData(String url) {
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, UrlCache.CACHETIME_1m, new IResponseCallBack() {

            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String response) {
                LogUtils.e("error", response);
                // The error text is JSON with an "error" object holding status_code and message,
                // or else (no network, a failed request) is shown as it is.
                JSONObject error = JsonUtil.toJSONObject(response).optJSONObject("error");
                mLoadingUI.showError(error == null ? response : "错误代码:" + error.optString("status_code") + "\n" + error.optString("message"));
            }
        });
    }

    /**
     * 绑定数据
     * 
     * @param result
     */
    private void bindData(String result) {
        mPicList = null;

        // Expects a JSON object whose data array holds, as its first element, an object with its
        // own data array of pictures. If any level is missing, mPicList stays null and binding
        // stops at the length check.
        JSONObject obj = JsonUtil.toJSONObject(result);
        JSONArray temp = obj == null ? null : obj.optJSONArray("data");

        JSONObject item = temp == null ? null : temp.optJSONObject(0);
        mPicList = item == null ? null : item.optJSONArray("data");

        if (JsonUtil.getLength(mPicList) == 0) {
            return;
        }

        int size = mPicList.length();
        for (int i = 0; i < size; i++) {
            getPic(i);
        }
        // 重置索引
        mCurIndex = 0;
        // With step 0 this wraps index 0 and shows the first picture with its caption.
        getPic(0);
    }

    @Override
    public void onPause() {
        // Stops playback so no timed step fires while the fragment is paused.
        stopPic();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
