/*
 * Binds each ZqsbModel to a list row, showing one of two panels inside the same item view. Records
 * whose state is "ok" show title and time. Any other state shows an upload panel with a progress
 * bar counted from the record's files, plus delete and upload buttons that act through ZqsbDao and
 * ZQSBUploadService. The buttons then post EventData ops so ZQSBActivity rebuilds the list and
 * starts the upload service. Every row's tag is set to the record ID for click handling.
 */
package com.synero.fjfxt_v2.zqsb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ZQSBAdapter extends BaseAdapter {

    private List<ZqsbModel> mList;
    private LayoutInflater mLayoutInflater;
    private ZqsbDao mDao;

    public ZQSBAdapter(List<ZqsbModel> list) {
        this.mList = list;
        this.mLayoutInflater = LayoutInflater.from(BaseApplication.getApplication());
        mDao = new ZqsbDao();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ZqsbModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs; ZQSBActivity reads the record ID from the row tag instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep whichever panel was last visible, so both branches below set the
        // visibility of both panels.
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.zqsb_list_item, parent, false);
        }

        ZqsbModel data = getItem(position);

        View vUpload = convertView.findViewById(R.id.rlUpload);
        View vInfo = convertView.findViewById(R.id.rlInfo);
        // StringUtils.equals is null-safe, so a record with a null state falls into the upload
        // branch.
        if (StringUtils.equals(data.state, "ok")) {
            vUpload.setVisibility(View.GONE);
            vInfo.setVisibility(View.VISIBLE);

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle2);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);

            tvTitle.setText(data.title);
            tvTime.setText(data.time);
        } else {
            vUpload.setVisibility(View.VISIBLE);
            vInfo.setVisibility(View.GONE);

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            TextView tvState = (TextView) convertView.findViewById(R.id.tvState);
            ProgressBar tvProgress = (ProgressBar) convertView.findViewById(R.id.prbProgress);
            Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
            Button btnUpload = (Button) convertView.findViewById(R.id.btnUpload);

            tvTitle.setText(data.title);

            // Queried on every bind; a file counts as uploaded once its relativePath is non-blank,
            // e.g. 3 files with 2 paths give progress 2 of 3 and the text "2/3", and no files give
            // "0/0".
            List<ZqsbFileModel> files = mDao.getFileList(data.getId().intValue());
            int count = files.size();
            int uploadnum = 0;
            for (int i = 0; i < count; i++) {
                ZqsbFileModel fileModel = files.get(i);
                if (StringUtils.isNotBlank(fileModel.relativePath)) {
                    uploadnum++;
                }
            }
            tvProgress.setMax(count);
            tvProgress.setProgress(uploadnum);
            tvState.setText(String.format("%s/%s", uploadnum, count));

            // When ZQSBUploadService.containUpload reports the record, both buttons are disabled
            // so it cannot be deleted or queued again mid-upload.
            boolean enabled = ZQSBUploadService.containUpload(data);
            btnDelete.setEnabled(!enabled);
            btnUpload.setEnabled(!enabled);

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZqsbDao dao = new ZqsbDao();
                    dao.deleteZqsb(data.getId().intValue());
                    EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));
                }
            });

            btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Queue first, then the refresh redraws this row with its buttons disabled,
                    // then the start op makes ZQSBActivity launch the upload service.
                    ZQSBUploadService.addUpload(data);
                    EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));
                    EventData.post(new EventData("OP_ZQSB_STARTUPLOAD"));
                }
            });
        }
        // Set in both branches; ZQSBActivity.onItemClick turns this Integer back into the ZQSBID
        // extra.
        convertView.setTag(data.getId().intValue());

        return convertView;
    }
}
