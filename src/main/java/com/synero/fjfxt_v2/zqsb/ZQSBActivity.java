/*
 * Lists ZqsbModel records from ZqsbDao and routes the user to create, view or upload them.
 * initAppData wires the title buttons, stores upload URLs from the app extension in LocalData and
 * builds the first list. Later refreshes and upload starts arrive as EventData ops posted by
 * ZQSBAdapter and are handled here on the main thread. Tapping a row opens ZQSBDetailActivity with
 * the ID the adapter stored as the row tag.
 */
package com.synero.fjfxt_v2.zqsb;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;

import de.greenrobot.event.Subscribe;

import org.apache.commons.lang3.math.NumberUtils;

public class ZQSBActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public ListView mList;
    public LocalData mLocalData;

    @Override
    public void initComponent() {
        // initView must run after setContentView, since findViewById searches the inflated layout
        // and returns null before it exists.
        super.initComponent();

        setContentView(R.layout.zqsb);

        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        // Registered here and unregistered in onDestroy, so events stop reaching a finished
        // screen.
        EventData.register(this);

        setHeadTitle();
        initButton();
        this.showLeftButton(R.drawable.title_icon_fh);
        this.showRightButton(R.drawable.title_icon_add);
        this.getBtnLeft().setOnClickListener(this);
        this.getBtnRight().setOnClickListener(this);

        mLocalData = new LocalData(this);
        mLocalData.setUploadImageUrl(getAppExt().optString("IMG"));
        mLocalData.setUploadContentUrl(getAppExt().optString("REPORT"));

        mList.setOnItemClickListener(this);

        getData();
    }

    private void initView() {
        mList = (ListView) this.findViewById(R.id.list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                this.finish();
                break;
            case R.id.ibRightButton:
                Intent it = new Intent(this, ZQSBMessageActivity.class);
                it.putExtra("APP", getApp().toString());
                startActivity(it);
                break;
        }
    }

    /**
     * Builds a fresh adapter from the DAO on each call, so a refresh replaces the whole list
     * rather than updating rows in place.
     */
    private void getData() {
        ZqsbDao dao = new ZqsbDao();
        ZQSBAdapter adapter = new ZQSBAdapter(dao.getZqsbList());
        mList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        EventData.unregister(this);

        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(EventData event) {
        if (event.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
            getData();
        } else if (event.getOp().equals("OP_ZQSB_STARTUPLOAD")) {
            Intent intent = new Intent(this, ZQSBUploadService.class);
            startService(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(this, ZQSBDetailActivity.class);
        it.putExtra("APP", getApp().toString());
        // The tag is the Integer set by ZQSBAdapter; if it is missing, "" + null gives "null",
        // which NumberUtils.toInt turns into 0.
        it.putExtra("ZQSBID", NumberUtils.toInt("" + view.getTag()));
        startActivity(it);
    }
}
