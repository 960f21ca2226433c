/*
 * Shows one saved record read-only: its title, content, file count and file list, looked up by the
 * ZQSBID extra. initAppData sets up the title bar, reads the ID and then calls showData. showData
 * loads the record and its files from ZqsbDao and hands the files to ZQSBMessageAdapter. Tapping a
 * file opens it through FileProvideUtil when it has a local path.
 */
package com.synero.fjfxt_v2.zqsb;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;
import com.synero.util.FileProvideUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ZQSBDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public ListView mList;
    public int mZqsbId;
    public TextView mEtTitle;
    public TextView mEtContent;
    public TextView mTvCount;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.zqsb_detail);

        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        setHeadTitle();
        initButton();
        this.showLeftButton(R.drawable.title_icon_fh);
        this.getBtnLeft().setOnClickListener(this);

        mList.setOnItemClickListener(this);


        Intent intent = getIntent();
        // A missing intent or extra leaves -1, which is passed unchanged to the DAO lookups in
        // showData.
        mZqsbId = (intent != null) ? intent.getIntExtra("ZQSBID", -1) : -1;

        showData();
    }

    private void initView() {
        mList = (ListView) this.findViewById(R.id.list);
        mEtTitle = (TextView) this.findViewById(R.id.etTitle);
        mEtContent = (TextView) this.findViewById(R.id.etContent);
        mTvCount = (TextView) this.findViewById(R.id.tvSelectCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventData.unregister(this);

        super.onDestroy();
    }

    private void showData() {
        ZqsbDao dao = new ZqsbDao();
        ZqsbModel model = dao.getZqsbOne(mZqsbId);

        // Assumes getZqsbOne found a record for mZqsbId before reading its title and content.
        mEtTitle.setText(model.title);
        mEtContent.setText(model.content);

        List<ZqsbFileModel> list = dao.getFileList(mZqsbId);
        // The count comes from the same list the adapter shows, e.g. 4 files fill the zqsb_count
        // string with "4".
        mTvCount.setText(getString(R.string.zqsb_count, "" + list.size()));

        ZQSBMessageAdapter adapter = new ZQSBMessageAdapter(list);
        mList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Expects each row tag to be that row's ZqsbFileModel; rows without a non-blank filepath
        // are ignored.
        ZqsbFileModel fileModel = (ZqsbFileModel) view.getTag();
        if (StringUtils.isNotBlank(fileModel.filepath)) {
            FileProvideUtil.openFile(fileModel.filepath, this, R.string.media_open_error);
        }
    }
}
