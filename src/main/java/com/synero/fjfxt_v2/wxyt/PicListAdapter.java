/*
 * List adapter that shows each image entry of a JSON array with a formatted time caption, and
 * loads the picture through Universal Image Loader while a progress bar is shown. The align model
 * fixes the row layout, and the type chooses how the time is written. Each caption is built from
 * the digits in the entry's name.
 */
package com.synero.fjfxt_v2.wxyt;

import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.synero.util.RegularExpressionUtil;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private JSONArray mData;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private String mAlignModel;
    private String mType;

    public PicListAdapter(JSONArray data, String alignmodel, String type) {
        this.mData = data;
        // Inflates with the application context rather than an activity.
        this.mLayoutInflater = LayoutInflater.from(BaseApplication
                .getApplication());
        this.mAlignModel = alignmodel;
        this.mType = type;
        initImageOptions();

    }


    private void initImageOptions() {
        // Images are cached in memory and on disk, and their EXIF orientation is applied.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is chosen only when a row is first inflated. Because the align model is
            // fixed for each adapter, recycled rows always match. Only "normal" gets the large
            // layout; any other value gets the small-image layout, and the value must not be null.
            if (mAlignModel.equals("normal")) {
                convertView = mLayoutInflater.inflate(
                        R.layout.wxyt_pic_list_item, parent, false);

            } else {
                convertView = mLayoutInflater.inflate(
                        R.layout.wxyt_pic_smallimg_list_item, parent, false);
            }

        }
        JSONObject obj = getItem(position);
        final ProgressBar bar = (ProgressBar) convertView
                .findViewById(R.id.pbLoading);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.ivPic);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        String url = obj.optString("url");
        String time = obj.optString("name", "");

        // Pulls the digits out of the name and reads them as yyyyMMddHHmm, so a name with a
        // 12-digit stamp yields a date plus an hour and minute.
        String weichaotime = RegularExpressionUtil.getNumberStrFromStr(time);
        String sweichaotime = "";
        // For type tqt only the date is kept and the hour is fixed by row: the first row reads
        // 08:00 and every later row reads 20:00. Other types keep the parsed hour and minute.
        if (mType.equals("tqt")) {
            if (position == 0) {
                sweichaotime = TimeUtils.changeDateFormat(weichaotime,
                        "yyyyMMddHHmm", "yyyy-MM-dd") + " 08:00";
            } else {
                sweichaotime = TimeUtils.changeDateFormat(weichaotime,
                        "yyyyMMddHHmm", "yyyy-MM-dd") + " 20:00";
            }
        } else {
            sweichaotime = TimeUtils.changeDateFormat(weichaotime,
                    "yyyyMMddHHmm", "yyyy-MM-dd HH:mm");
        }

        // When formatting gives an empty string, the bare digit string is shown instead.
        if (TextUtils.isEmpty(sweichaotime)) {

        } else {
            weichaotime = sweichaotime;
        }
        tvTime.setText(weichaotime);
        // The listener reaches this row's progress bar through the final local and shows it when
        // loading starts.
        mImageLoader.displayImage(url, imageView, mOptions,
                new ImageLoadingListener() {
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
                        // A completed or failed load hides the progress bar.
                        bar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                });
        return convertView;
    }

}
