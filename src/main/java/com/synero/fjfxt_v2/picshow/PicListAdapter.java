/*
 * Binds a JSON array of picture records to a list, one image per row with a caption. The align
 * model picks the row layout: "normal" uses the large-picture item, any other value the
 * small-picture item. Each caption is the record time cut to minutes, or its name when no time is
 * available, followed by the row's position. Images load through Universal Image Loader while a
 * progress bar in the row is shown.
 */
package com.synero.fjfxt_v2.picshow;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 图片adapter
 */
public class PicListAdapter extends BaseAdapter {

    private JSONArray mData;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private String mAlignModel; // normal为正常的大图展示，其他为小图展示
    private String mType;

    public PicListAdapter(JSONArray data, String alignModel, String type) {
        mData = data;
        mLayoutInflater = LayoutInflater.from(BaseApplication.getApplication());
        mAlignModel = alignModel;
        mType = type;

        initImageOptions();
    }

    private void initImageOptions() {
        // Images are cached in memory and on disk and follow EXIF orientation; the loader is the
        // shared ImageLoader instance.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .build();
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return JsonUtil.getLength(mData);
    }

    @Override
    public JSONObject getItem(int position) {
        return mData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The layout is chosen only when a row is inflated; recycled rows keep theirs, which
        // matches because mAlignModel does not change for the adapter's life.
        if (convertView == null) {


            //根据显示模式选择布局
            if (mAlignModel.equals("normal")) {
                convertView = mLayoutInflater.inflate(
                        R.layout.wxyt_pic_list_item, parent, false);

            } else {
                convertView = mLayoutInflater.inflate(
                        R.layout.wxyt_pic_smallimg_list_item, parent, false);
            }
        }

        final JSONObject obj = getItem(position);
        // Looked up on every call rather than cached; declared final so the loading listener below
        // can reach them.
        final ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.pbLoading);
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.ivPic);

        TextView tv = (TextView) convertView.findViewById(R.id.tvTime);


        String url;
        url = obj.optString("full_url");

        String name = obj.optString("name", "");
        // The time goes through DateConfig.repalceTime, then is reformatted from "yyyy-MM-dd
        // HH:mm:ss" to "yyyy-MM-dd HH:mm", dropping the seconds.
        String time = TimeUtils.changeDateFormat(DateConfig.repalceTime(obj.optString("time")), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        // For the third of ten rows this gives "(3/10)".
        String index = "(" + (position + 1) + "/" + getCount() + ")";
        // Falls back to the record name, empty if missing, when the reformatted time is empty.
        tv.setText(StringUtils.isEmpty(time) ? name + index : time + index);


        // The progress bar is shown when loading starts and hidden on completion or failure.
        mImageLoader.displayImage(url, imageView, mOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                bar.setVisibility(View.VISIBLE);
            }

            public void onLoadingPrepare(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                bar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                // A completed or failed load hides the progress bar; on cancel it stays visible.
                bar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        return convertView;
    }

}
