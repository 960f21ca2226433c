/*
 * Shows one image item. initAppData reads the item JSON passed under "XGZLONE", sets the title
 * from file_title, and hands HOST + file_path to the Universal Image Loader, which loads it into a
 * zoomable PhotoView. The activity is its own loading listener, so the loader's start, failure and
 * completion callbacks drive LoadingUI. LoadingUI's refresh button calls showPic again.
 */
package com.synero.fjfxt_v2.xgzl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class PicActivity extends BaseActivity implements View.OnClickListener, ImageLoadingListener {

    protected TextView mTvTitle;
    protected PhotoView mPvPhoto;
    private LoadingUI mLoadingUI;
    /**
     * Built once in initImageOptions. Caching in memory and on disc lets a retry reuse an image
     * that was already fetched.
     */
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    private JSONObject mDetail;
    protected String mDetailString;
    private String mHttpRoot;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.xgzl_pic);

        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        mLoadingUI = new LoadingUI(this);
        initImageOptions();

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        mLoadingUI.setOnRefreshListener(this);

        Intent intent = getIntent();
        mDetailString = intent == null ? "" : intent.getStringExtra("XGZLONE");
        mDetail = JsonUtil.toJSONObject(mDetailString);
        // Depends on initView having set mTvTitle during initComponent.
        mTvTitle.setText(mDetail.optString("file_title"));
        mHttpRoot = getAppExt().optString("HOST", "");
        showPic();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mPvPhoto = (PhotoView) findViewById(R.id.pvPhoto);
    }
    /**
     * 显示图片，使用imageLoad
     */
    private void showPic() {
        String filepath = mDetail.optString("file_path", "");
        // Passing this as the listener routes progress and the result back to the onLoading
        // methods below.
        mImageLoader.displayImage(mHttpRoot + filepath, mPvPhoto, mOptions, this);
    }
    /**
     * 初始化图片显示选项
     * 通过Options初始化ImageLoader
     */
    private void initImageOptions() {
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();
        // Process-wide singleton, so these options are passed with each displayImage call rather
        // than stored on the loader.
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibLeftButton) {
            finish();
        } else if (id == mLoadingUI.getRefreshId()) {
            showPic();
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        onLoadingPrepare(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Shows the image error in LoadingUI. Its refresh button then reaches onClick, which
        // retries showPic.
        mLoadingUI.showError(R.string.xgzl_error_pic);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        mLoadingUI.hide();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    public void onLoadingPrepare(String imageUri, View view) {
        // Called from onLoadingStarted: shows the spinner; onLoadingComplete hides it.
        mLoadingUI.showLoading();
    }
}
