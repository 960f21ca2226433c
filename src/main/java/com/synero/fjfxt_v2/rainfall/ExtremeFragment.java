/*
 * Loads extreme rainfall data for the selected time range and filter and shows it through
 * ExtremeAdapter with every group expanded. getData builds the request URL, getNetData fetches it
 * while the loading view shows progress, and bindData installs the adapter and passes the parsed
 * array to the data listener. Tapping a child opens RainDetailActivity with the JSON object the
 * adapter stored on that row, and the loading view's refresh button calls changeData.
 */
package com.synero.fjfxt_v2.rainfall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtremeFragment extends RLBaseFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {
    private ExpandViewListEx mLvYqList;
    private View mViewLoadinUI;
    private LoadingUI mLoadingUI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void getData() {
        // The template comes from the "JZYL" entry; @st@, @et@ and @filter@ take the start time,
        // end time and filter, then the unit and station range are applied.
        String tempurl = mAppExt.optString("JZYL", "");
        tempurl = UrlReplaceUtil.replaceUrlParams(tempurl, new String[]{"@st@", "@et@", "@filter@"},
                new String[]{paramBean.getStartTime(), paramBean.getEndTime(), paramBean.getFilter()});
        tempurl = UrlReplaceUtil.replaceUrlParam(tempurl, paramBean.getAtcunit());
        tempurl = UrlReplaceUtil.replaceUrlPrefix(tempurl, paramBean.getStationRange());
        getNetData(tempurl);
    }

    private void getNetData(String url) {
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {

            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            // The error body is parsed as JSON so its "message" field can follow the generic error
            // text on the loading view.
            @Override
            public void onError(String response) {
                JSONObject obj = JsonUtil.toJSONObject(response);
                String message = "";
                // getString needs the fragment attached to an activity; when detached, only the
                // server message is shown.
                if (getActivity() != null) {
                    message = getString(R.string.error);
                }
                mLoadingUI.showError(message + "\n" + obj.optString("message"));
            }
        });
    }

    private void bindData(String result) {
        // A response that arrives after the fragment has left its activity is dropped.
        if (getActivity() != null) {
            JSONArray data = JsonUtil.toJSONArray(result);
            ExtremeAdapter adapter = new ExtremeAdapter(data);
            mLvYqList.setAdapter(adapter);
            mDataListener.onLoadedData(data, "", YQItem.YQ_JZ);
            // Expansion runs after setAdapter so the groups exist to expand, and every group is
            // opened at once.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                mLvYqList.expandGroup(i);
            }

        }

    }

    @Override
    public void initView(View view) {
        mLvYqList = (ExpandViewListEx) view.findViewById(R.id.lvYQlist);
        mViewLoadinUI = view.findViewById(R.id.flloadingui);
        mLoadingUI = new LoadingUI(mViewLoadinUI);
        mLoadingUI.setOnRefreshListener(this);
        mLvYqList.setOnChildClickListener(this);
    }

    @Override
    public int getViewResourceID() {
        return R.layout.yqfw_jizhi;
    }

    @Override
    public void onClick(View v) {
        int rid = v.getId();
        if (rid == mLoadingUI.getRefreshId()) {
            changeData();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {

        Class<RainDetailActivity> c = RainDetailActivity.class;
        // The tag is the child's JSON object set in ExtremeAdapter.getChildView; returning true
        // marks the click as handled.
        JSONObject obj = (JSONObject) v.getTag(R.id.item_value);
        onClick(c, obj, "");
        return true;
    }
}
