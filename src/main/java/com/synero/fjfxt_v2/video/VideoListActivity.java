/*
 * Shows a tree-style video list that loads in the background when the screen's data is
 * initialised, and again when the title bar's right button or the loading view's refresh is
 * tapped. getData starts a FilterData task with the "AREA" and "LIST" values from getAppExt(). The
 * task shows the loading view first, then hides it and either builds a VideoAdapter from two
 * result bodies or shows the no-data message. Tapping a row whose node type is 1 flips that node's
 * expanded flag and redraws the list.
 */
package com.synero.fjfxt_v2.video;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.LoadingUI;
import com.synero.ui.other.VideoListTreeNode;

import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.ResultBody;

/**
 * 视频选择界面
 */
public class VideoListActivity extends BaseActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private final String TAG = getClass().getSimpleName();
    protected ListView mList;
    private LoadingUI mLoadingUI;

    /**
     * Only finds the list view here; listeners and the first load are set up later in initAppData,
     * once mList exists.
     */
    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.video_list_main);
        mList = (ListView) findViewById(R.id.list);
    }

    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sx);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        mList.setOnItemClickListener(this);
        // The activity itself is the refresh listener, so a refresh tap reaches onClick and is
        // matched by getRefreshId().
        mLoadingUI.setOnRefreshListener(this);
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The node comes from the row's filternode tag, which the adapter must set on every row
        // view.
        VideoListTreeNode videoNode = (VideoListTreeNode) view.getTag(R.id.filternode);
        if (videoNode.type == 1) {
            videoNode.isExpand = !videoNode.isExpand;
            ((VideoAdapter) parent.getAdapter()).notifyDataSetChanged();
        } else if (videoNode.type == 2) {

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibLeftButton) {
            finish();
        } else if (id == R.id.ibRightButton) {
            getData();
        } else if (id == mLoadingUI.getRefreshId()) {
            getData();
        }
    }


    private void getData() {
        String dishi = getAppExt().optString("AREA", "");
        String liuyu = getAppExt().optString("LIST", "");
        FilterData filterData = new FilterData();
        filterData.execute(dishi, liuyu);
    }

    protected void buildTree(ResultBody[] result) {
        // The first result body's content and the second's, turned into strings, become the
        // adapter's two inputs.
        VideoAdapter adapter = new VideoAdapter(result[0].result.toString(), result[1].result.toString(),
                "");
        mList.setAdapter(adapter);

    }

    private class FilterData extends AsyncTask<String, Void, ResultBody[]> {


        @Override
        protected ResultBody[] doInBackground(String... params) {
            // Without a network this returns null, which onPostExecute turns into the no-data
            // message instead of a tree.
            if (NetworkUtils.hasNetEnviroment(getApplicationContext().getApplicationContext())) {


                return new ResultBody[2];

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingUI.showLoading();
        }

        @Override
        protected void onPostExecute(ResultBody[] result) {
            // The loading view is hidden before either outcome, so the error message replaces the
            // spinner.
            mLoadingUI.hide();
            if (result != null) {
                buildTree(result);
            } else {
                mLoadingUI.showError(R.string.nodata);
            }
        }
    }


}
