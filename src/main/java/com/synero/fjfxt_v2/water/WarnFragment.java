/*
 * Loads station rows for the current query and shows them as an expandable list, grouped the way
 * the server groups them. getData fills the URL template stored under "ZJJ", getNetData fetches it
 * through UrlCache, and bindData drops groups without rows and attaches a default-mode
 * WarnAdapter. It then reports every row and their count to mDataListener under SQ_CJJ. A child
 * click opens WaterDetailActivity with the row's own "type".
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

public class WarnFragment extends RLBaseFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {

    ExpandViewListEx mLvSqList;
    private LoadingUI mLoadingUI;
    View mView;
    View mFlList;

    @Override
    public int getViewResourceID() {
        return R.layout.sqfw_zhaojin;
    }

    @Override
    public void initView(View view) {
        mLvSqList = (ExpandViewListEx) view.findViewById(R.id.lvSQlist);
        mView = view.findViewById(R.id.flloadingui);
        mFlList = view.findViewById(R.id.flList);
        mLoadingUI = new LoadingUI(mView);
        mLoadingUI.setOnRefreshListener(this);
        // Child clicks reach onChildClick only because the adapter's isChildSelectable returns
        // true.
        mLvSqList.setOnChildClickListener(this);
    }

    public void getData() {

        // A missing "ZJJ" entry gives an empty template before the replacements.
        String tempurl = mAppExt.optString("ZJJ", "");
        String params[] = new String[] { "@st@", "@et@", "@filter@" };
        String paramsValue[] = new String[] { paramBean.getStartTime(),
                                             paramBean.getEndTime(), paramBean.getFilter() };

        tempurl = UrlReplaceUtil.replaceUrlParams(tempurl, params, paramsValue);
        tempurl = UrlReplaceUtil.replaceUrlParam(tempurl, paramBean.getAtcunit());
        tempurl = UrlReplaceUtil.replaceUrlPrefix(tempurl, paramBean.getStationRange());
        LogUtils.d("url", "cjjurl:" + tempurl);
        getNetData(tempurl);
    }

    /**
     * 请求网络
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
                JSONObject obj = JsonUtil.toJSONObject(response);
                String error = "";
                if (getActivity() != null)
                    error = getString(R.string.error);
                // The error title is added only while the fragment is attached, because getString
                // needs that; the server "message" follows it on a new line.
                mLoadingUI.showError(error + "\n" + obj.optString("message"));
            }
        });

    }

    /**
     * 显示数据
     * 
     */
    private void bindData(String result) {
        // Skips binding once the fragment has left its activity.
        if (getActivity() == null)
            return;
        JSONArray data = JsonUtil.toJSONArray(result);
        int len = JsonUtil.getLength(data);
        JSONArray temp = new JSONArray();
        JSONArray mapdata = new JSONArray();
        // Example: groups with 2, 0 and 1 rows keep two groups in temp and report 3 rows.
        for (int i = 0; i < len; i++) {
            JSONObject obj = data.optJSONObject(i);
            JSONArray t = obj.optJSONArray("data");
            if (JsonUtil.getLength(t) != 0) {
                temp.put(obj);
            }
            JsonUtil.joinJSONArray(mapdata, t);
        }
        // Built without the reservoir flag, so the fourth column shows over_warn_val and rows are
        // not restyled.
        WarnAdapter adapter = new WarnAdapter(temp);
        // The adapter is set even when temp is empty, replacing any earlier list before the empty
        // check.
        mLvSqList.setAdapter(adapter);
        if (JsonUtil.getLength(temp) == 0) {
            mLoadingUI.showMsg(R.string.nodata);
            mFlList.setVisibility(View.GONE);
        } else {
            mFlList.setVisibility(View.VISIBLE);
            // Opens the first kept group, which has at least one row.
            mLvSqList.expandGroup(0);
        }
        String num = String.format(
                "共%s个" + BaseApplication.getApplication().getString(R.string.sqfw_zhaojin),
                JsonUtil.getLength(mapdata));
        // The host is notified after the list is updated, and also when nothing was found, then
        // with a count of 0.
        mDataListener.onLoadedData(mapdata, num, SQItem.SQ_CJJ);

    }

    /**
     * 刷新时执行
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (mLoadingUI.getRefreshId() == id) {// 刷新
            // The refresh control calls the inherited changeData instead of calling getData
            // directly.
            changeData();
        }

    }

    /**
     * 详情
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
            long id) {
        Class<WaterDetailActivity> c = WaterDetailActivity.class;
        JSONObject obj = (JSONObject) v.getTag(R.id.item_value);
        // The detail type comes from the row's own "type" field.
        onClick(c, obj, obj.optString("type"));
        return true;
    }


}
