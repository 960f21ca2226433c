/*
 * Loads reservoir station data for the current query parameters and shows it as an expandable,
 * grouped list, passing a total count to the host. getData fills the URL template stored under
 * "SK" from paramBean, getNetData shows the loading state and fetches through UrlCache, and
 * bindData keeps only the groups that have rows, hands every row to mDataListener and builds a
 * WarnAdapter in reservoir mode. The loading view's refresh control reruns getData, and a child
 * click opens WaterDetailActivity for the tapped row.
 */
package com.synero.fjfxt_v2.water;

import android.view.View;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReservoirFragment extends RLBaseFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {

    /**
     * Wraps the loading container and owns the loading, message and error states, plus the refresh
     * control wired in initView.
     */
    private LoadingUI mLoadingUI;
    ExpandViewListEx mLvSqList;
    View mView;
    /**
     * Container of the list; it is hidden when no group has rows, so the loading view's no-data
     * message shows instead.
     */
    View mFlList;

    @Override
    public int getViewResourceID() {
        return R.layout.sqfw_shuiku;
    }

    @Override
    public void initView(View view) {
        mLvSqList = (ExpandViewListEx) view.findViewById(R.id.lvSQlist);
        mView = view.findViewById(R.id.flloadingui);
        mFlList = view.findViewById(R.id.flList);
        // The refresh listener is this fragment, so onClick receives the refresh control's clicks.
        mLoadingUI = new LoadingUI(mView);
        mLoadingUI.setOnRefreshListener(this);
        mLvSqList.setOnChildClickListener(this);
    }

    public void getData() {
        // A missing "SK" entry yields an empty template, which still passes through the
        // replacements below.
        String tempurl = mAppExt.optString("SK", "");
        String params[] = new String[] { "@st@", "@et@", "@filter@" };
        String paramsValue[] = new String[] { paramBean.getStartTime(),
                                             paramBean.getEndTime(), paramBean.getFilter() };
        // Each placeholder is replaced by the value at the same index, so "@st@" gets the start
        // time, "@et@" the end time and "@filter@" the filter.
        tempurl = UrlReplaceUtil.replaceUrlParams(tempurl, params, paramsValue);
        tempurl = UrlReplaceUtil.replaceUrlParam(tempurl, paramBean.getAtcunit());
        tempurl = UrlReplaceUtil.replaceUrlPrefix(tempurl, paramBean.getStationRange());
        LogUtils.d("url", "skurl:" + tempurl);
        getNetData(tempurl);
    }

    /**
     * 显示数据
     * 
     * @param result
     */
    private void bindData(String result) {
        // The response can arrive after the fragment has left its activity; returning here avoids
        // touching views that are no longer shown.
        if (getActivity() == null)
            return;

        JSONArray data = JsonUtil.toJSONArray(result);
        int len = data.length();
        JSONArray temp = new JSONArray();
        JSONArray mapdata = new JSONArray();
        String num = "共%s个" + BaseApplication.getApplication().getString(R.string.sqfw_shuiku);
        // Example: groups with 3, 0 and 2 rows give a temp of two groups and a mapdata of 5 rows,
        // so the label is "共5个" followed by the reservoir string.
        for (int i = 0; i < len; i++) {
            JSONObject obj = data.optJSONObject(i);
            JSONArray t = obj.optJSONArray("data");
            int length  = JsonUtil.getLength(t);
            if (length != 0) {
                temp.put(obj);
            }
            JsonUtil.joinJSONArray(mapdata, t);

        }
        // The host gets the rows from every group, because groups dropped from the list add no
        // rows to mapdata.
        mDataListener.onLoadedData(mapdata, String.format(num, JsonUtil.getLength(mapdata)),
                SQItem.SQ_SK);

        if (temp.length() == 0) { // 所有分组都没有数据
            mLoadingUI.showMsg(R.string.nodata);
            mFlList.setVisibility(View.GONE);
        } else {
            mFlList.setVisibility(View.VISIBLE);
            // The true flag makes the adapter style each row by its warn value and show warn_val
            // in the fourth column.
            WarnAdapter mAdapter = new WarnAdapter(temp,true);

            mLvSqList.setAdapter(mAdapter);
            LogUtils.d("msg", temp.toString());
            // Opens the first remaining group, which has at least one row.
            if (temp.length() > 0)
                mLvSqList.expandGroup(0);
        }
    }

    /**
     * 请求网络
     * 
     * @param url
     */
    private void getNetData(String url) {
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String response) {

                // The error body is read as JSON, and its "message" field is shown under the
                // localized error title.
                JSONObject obj = JsonUtil.toJSONObject(response);
                String error = "";
                // getString needs an attached fragment, so a detached fragment shows the server
                // message alone.
                if (getActivity() != null)
                    error = getString(R.string.error);
                mLoadingUI.showError(error + "\n" + obj.optString("message"));

            }
        });

    }

    /**
     * 刷新时执行
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the loading view's refresh control triggers a reload; other views routed here are
        // ignored.
        if (mLoadingUI.getRefreshId() == id) {// 刷新
            getData();
        }
    }

    /**
     * 详情
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
            long id) {
        Class<WaterDetailActivity> c = WaterDetailActivity.class;
        // The row JSON is put on the view by WarnAdapter.getChildView. The detail type comes from
        // the row's "type" (RR), which the detail screen needs for its reservoir view.
        JSONObject obj = (JSONObject) v.getTag(R.id.item_value);
        onClick(c, obj,obj.optString("type"));
        return true;
    }

}
