/*
 * Feeds a grid of media thumbnails for the upload screen from the adapter's own copy of the given
 * MediaModel list. Outside read-only mode, two sentinel items, ADD and then DELETE, are appended
 * after the media, and getView draws them as plus and minus buttons instead of thumbnails. Each
 * media cell loads its image from the stored path in read-only mode, or from a local file in edit
 * mode, and videos get a playback badge. When image deletion is on, a delete overlay on each media
 * cell reports its model through DeleteInterface, and the adapter removes nothing itself.
 */
package com.synero.fjfxt_v2.county.dangerreport;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.VideoUtils;

/**
 * 图片上传Adapter
 */

public class DangerUploadGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Compared against MediaModel.getFileType(). ADD and DELETE mark the two button cells, while
     * media cells carry a file extension or "image"/"video" as their type.
     */
    public static String ITEM_TYPE_DEL = "DELETE";// 删除标识
    public static String ITEM_TYPE_ADD = "ADD";// 添加标识
    public static String ITEM_TYPE_IMG = "IMG";//图片标识
    public static String ITEM_TYPE_VIDEO = "VIDEO";//视频标识

    /**
     * Filled with the caller's element references, so later adds or removals on the caller's list
     * are not seen here.
     */
    private ArrayList<MediaModel> mMediaList = new ArrayList<>();
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader;
    /**
     * getView reads mEditType. The editType field below is what getEditType and setEditType use,
     * and only the constructor sets both, so calling setEditType later does not change rendering.
     */
    private int mEditType;//EDIT_TYPE_NEW 编辑状态 EDIT_TYPE_READONLY 只能用于展示
    /**
     * When true, each media cell shows a delete overlay; the two button cells never do.
     */
    private boolean imageDel = false;

    private int editType;

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public boolean isImageDel() {
        return imageDel;
    }

    /**
     * 设置是否加载删除按钮
     *
     * @param imageDel
     */
    public void setImageDel(boolean imageDel) {
        this.imageDel = imageDel;
    }

    private DeleteInterface mDeleteInterface;

    /**
     * 设置图片删除事件
     *
     * @param delListener
     */
    public void setDelInteface(DeleteInterface delListener) {
        mDeleteInterface = delListener;
    }

    /**
     * editType takes DangerUploadActivity's EDIT_TYPE constants; a null mediaList gives no media
     * cells.
     */
    public DangerUploadGridViewAdapter(Context context, List<MediaModel> mediaList, int editType) {
        mContext = context;
        setEditType(editType);
        mInflater = LayoutInflater.from(mContext);
        mEditType = editType;
        initImageLoader();
        int len = 0;
        if (mediaList != null) {
            len = mediaList.size();
        }
        // For example, three media items give a count of five, with ADD at index 3 and DELETE at
        // index 4.
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                mMediaList.add(mediaList.get(i));
            }
        }
        //非只读模式下添加增减按钮
        if (editType != DangerUploadActivity.EDIT_TYPE_READONLY) {
            addDelAndAddBtn();
        }
    }

    private void initImageLoader() {
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true).build();//开启内存与磁盘缓存
        mImageLoader = ImageLoader.getInstance();
    }


    /**
     * 添加增加和减少按钮
     *
     */
    private void addDelAndAddBtn() {
        MediaModel model = new MediaModel();
        model.setFileType(ITEM_TYPE_ADD);
        mMediaList.add(model);

        model = new MediaModel();
        model.setFileType(ITEM_TYPE_DEL);
        mMediaList.add(model);
    }

    @Override
    public int getCount() {
        return mMediaList == null ? 0 : mMediaList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMediaList == null ? null : mMediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: the holder lives in the default tag, and the model goes into the
        // danger_item_value tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.danger_upload_media_item_layout, new LinearLayout(mContext), false);

            holder.imgRes = (ImageView) convertView.findViewById(R.id.imgRes);
            holder.imgMediaType = (ImageView) convertView.findViewById(R.id.imgMediaType);
            holder.imgMediaDel = (ImageView) convertView.findViewById(R.id.imgMediaDel);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MediaModel model = (MediaModel) getItem(position);
        // A null model is handled as an unknown media type with an empty path.
        String fileType = model == null ? "" : model.getFileType();//用来比较的文件类型
        String filePath = model == null ? "" : model.getThumbPath();//用来展示的文件路径
        //设置加载那个位图
        if (ITEM_TYPE_ADD.equals(fileType)) {//添加号
            holder.imgMediaType.setVisibility(View.GONE);
            holder.imgRes.setImageResource(R.drawable.btn_add_selector);
        } else if (ITEM_TYPE_DEL.equals(fileType)) {//删除号
            holder.imgMediaType.setVisibility(View.GONE);
            holder.imgRes.setImageResource(R.drawable.btn_remove_selector);
        } else {//媒体文件

            // jpg, png and image count as images, and mp4, 3gp, mov and video count as videos;
            // other types enter neither branch.
            if ("jpg".equals(fileType) || "png".equals(fileType) || "image".equals(fileType)) {
                holder.imgMediaType.setVisibility(View.GONE);
            } else if (fileType.equals("mp4") || fileType.equals("3gp") || fileType.equals("mov") || fileType.equals("video")) {
                holder.imgMediaType.setVisibility(View.VISIBLE);
                holder.imgMediaType.setImageResource(R.mipmap.icon_xc_video_playback);
            }
            if (mEditType == DangerUploadActivity.EDIT_TYPE_READONLY) {//只读
                loadImageByImageLoader(filePath, holder);
            } else if (mEditType == DangerUploadActivity.EDIT_TYPE_NEW) {//编辑模式
                if ("jpg".equals(fileType) || "png".equals(fileType) || "image".equals(fileType)) {
                    loadImageByImageLoader("file:///" + filePath, holder);
                } else if (fileType.equals("mp4") || fileType.equals("3gp") || fileType.equals("mov") || fileType.equals("video")) {
                    // Edit-mode videos get a frame taken from the local file by VideoUtils instead
                    // of going through the image loader.
                    Bitmap bm = VideoUtils.getVideoThumbnail(filePath);
                    holder.imgRes.setImageBitmap(bm);
                    holder.imgMediaType.setVisibility(View.VISIBLE);
                    holder.imgMediaType.setImageResource(R.mipmap.icon_xc_video_playback);
                }
            }
        }
        boolean needShowDel = !ITEM_TYPE_ADD.equals(fileType) && !ITEM_TYPE_DEL.equals(fileType) && isImageDel();
        holder.imgMediaDel.setVisibility(needShowDel ? View.VISIBLE : View.GONE);
        // The listener is set only when deletion is on. Otherwise a recycled view may keep an old
        // listener, but its overlay is hidden.
        if (isImageDel()) {
            holder.imgMediaDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteInterface != null) {
                        mDeleteInterface.onDelete(model);
                    }
                }
            });
        }
        // Lets click handlers read the model straight from the cell, as the record list in
        // DangerRecordListActivity does.
        convertView.setTag(R.id.danger_item_value, model);
        return convertView;
    }

    private void loadImageByImageLoader(String url, final ViewHolder holder) {
        // Passes no loading listener; caching follows the options built in initImageLoader.
        mImageLoader.displayImage(url, holder.imgRes, mDisplayImageOptions, null);
    }

    /**
     * 辅助类
     *
     */
    private class ViewHolder {
        private ImageView imgRes;//展示的图片
        private ImageView imgMediaType;//媒体类型
        private ImageView imgMediaDel;//是否需要删除按钮
    }

    /**
     * Called with the model of the cell whose delete overlay was tapped.
     */
    public interface DeleteInterface {
        void onDelete(MediaModel model);
    }
}
