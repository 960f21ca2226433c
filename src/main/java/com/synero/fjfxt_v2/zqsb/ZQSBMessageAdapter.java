/*
 * Shows a list of ZqsbFileModel attachments, each with its name, a thumbnail and an optional
 * delete button. The list is held by reference, not copied, so the delete button removes the entry
 * from the caller's own list. It then posts OP_SHOWPIC_COUNT so the owning screen redraws. Each
 * row's model is stored as the view tag so click handlers can read it back.
 */
package com.synero.fjfxt_v2.zqsb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.ui.other.ImageCoderPaser;

import java.util.List;

public class ZQSBMessageAdapter extends BaseAdapter {

    private List<ZqsbFileModel> mData;
    private LayoutInflater mLayoutInflater;
    private boolean mShowDelete;

    public ZQSBMessageAdapter(List<ZqsbFileModel> data) {
        this(data, false);

    }

    public ZQSBMessageAdapter(List<ZqsbFileModel> data, boolean showDelete) {
        mData = data;
        mLayoutInflater = LayoutInflater.from(BaseApplication.getApplication());
        mShowDelete = showDelete;
    }


    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ZqsbFileModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.zqsb_message_item, parent, false);
        }
        ImageView ivPic = (ImageView) convertView.findViewById(R.id.img_pic);
        TextView tvTitle = (TextView) convertView
                .findViewById(R.id.tv_uploadFileName);
        ImageButton ibDelete = (ImageButton) convertView
                .findViewById(R.id.img_delete);

        final ZqsbFileModel fileModel = mData.get(position);
        tvTitle.setText(fileModel.title);

        // Clears the picture first because convertView may be a reused row still showing another
        // item's thumbnail.
        ivPic.setImageDrawable(null);
        if (fileModel.filetype.equals("image")) {
            Bitmap bm = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileModel.filepath, opts);// 此时返回bm为空
            // Uses the bounds from the first pass to pick a sample size aimed at about 128*128
            // pixels, so the decode loads a reduced bitmap rather than the full photo. A file type
            // other than "image" or "video" leaves the picture empty.
            opts.inSampleSize = ImageCoderPaser.computeSampleSize(
                    opts, -1, 128 * 128);
            opts.inJustDecodeBounds = false;
            try {
                bm = BitmapFactory.decodeFile(fileModel.filepath, opts);
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
            if (bm != null) {
                ivPic.setImageBitmap(bm);
            }
        }else if(fileModel.filetype.equals("video")){
            ivPic.setImageResource(R.mipmap.sp_x);
        }

        ibDelete.setVisibility(mShowDelete ? View.VISIBLE:View.GONE);
        if (mShowDelete) {
            // The listener is set again on every call because rows are reused. Each listener
            // captures the model for its own position.
            ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry from the shared list. The owner learns of this only
                    // through the posted event, since notifyDataSetChanged is not called here.
                    mData.remove(fileModel);
                    EventData.post(new EventData("OP_SHOWPIC_COUNT"));
                }
            });
        }
        convertView.setTag(fileModel);
        return convertView;
    }
}
