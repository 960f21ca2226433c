/*
 * Loads tide station data and shows the rows of the first returned group in a flat ListView.
 * getData fills the URL template stored under "CX" from paramBean, getNetData fetches it through
 * UrlCache, and bindData reports the rows and their count to mDataListener before attaching a
 * TideAdapter. The loading view's refresh control reruns getData, and tapping a row opens
 * WaterDetailActivityTide with the row JSON and the SQ_CX type.
 */
package com.synero.fjfxt_v2.water;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TideFragment extends RLBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LoadingUI mLoadingUI;
    ListView mLvSqList;
    View mView;

    @Override
    public int getViewResourceID() {
        return R.layout.sqfw_chaoxi;
    }

    @Override
    public void initView(View view) {
        mLvSqList = (ListView) view.findViewById(R.id.lvSQlist);
        mView = view.findViewById(R.id.flloadingui);
        mLoadingUI = new LoadingUI(mView);
        // Routes the refresh control's clicks to onClick.
        mLoadingUI.setOnRefreshListener(this);
        mLvSqList.setOnItemClickListener(this);
    }

    public void getData() {
        // A missing "CX" entry yields an empty template before the placeholder replacements.
        String tempurl = mAppExt.optString("CX", "");
        String params[] = new String[] { "@st@", "@et@", "@filter@" };
        String paramsValue[] = new String[] { paramBean.getStartTime(),
                                             paramBean.getEndTime(), paramBean.getFilter() };
        tempurl = UrlReplaceUtil.replaceUrlParams(tempurl, params, paramsValue);
        tempurl = UrlReplaceUtil.replaceUrlParam(tempurl, paramBean.getAtcunit());
        tempurl = UrlReplaceUtil.replaceUrlPrefix(tempurl, paramBean.getStationRange());
        LogUtils.d("url", "cxurl:" + tempurl);
        getNetData(tempurl);
    }

    /**
     * 显示数据
     * 
     * @param result
     */
    private void bindData(String result) {
        // Skips binding once the fragment has left its activity.
        if (getActivity() == null)
            return;
        JSONArray data = JsonUtil.toJSONArray(result);
        int count = JsonUtil.getLength(data);
        JSONArray temp = new JSONArray();
        JSONArray mapdata = new JSONArray();
        // The loop runs at most once, so only the first group's "data" is shown and reported;
        // later groups are not read.
        for (int i = 0; i < 1; i++) {
            // With no groups, temp stays an empty array and mapdata stays empty, so the code falls
            // through to the empty-state check below.
            if (count == 0) {
                break;
            }
            temp = data.optJSONObject(i).optJSONArray("data");
            JsonUtil.joinJSONArray(mapdata, temp);
            // If the first group has no rows, the no-data message is shown, the listener is
            // notified with a count of 0 and the method returns.
            if (JsonUtil.getLength(temp) == 0) {
                mLoadingUI.showMsg(R.string.nodata);
                mLvSqList.setVisibility(View.GONE);
                String emptyNum = "共%s个" + BaseApplication.getApplication().getString(R.string.sqfw_chaoxi);
                // The count is passed as a literal 0, which matches mapdata being empty here.
                mDataListener.onLoadedData(mapdata, String.format(emptyNum, 0), SQItem.SQ_CX);
                return;
            } else {
                mLvSqList.setVisibility(View.VISIBLE);
            }

        }

        // mapdata can be empty here only when the response had no groups at all.
        if (JsonUtil.getLength(mapdata) == 0) {
            mLoadingUI.showNodataEmpty();
        }
        // Example: a first group with 4 rows gives "共4个" followed by the tide string, and a 4-row
        // adapter sorted by SQCompare.
        String num = "共%s个" + BaseApplication.getApplication().getString(R.string.sqfw_chaoxi);
        mDataListener.onLoadedData(mapdata, String.format(num, JsonUtil.getLength(mapdata)),
                SQItem.SQ_CX);
        // temp holds the first group's row array, not a list of groups, so the flat adapter
        // receives the rows directly.
        TideAdapter adapter = new TideAdapter(temp);
        mLvSqList.setAdapter(adapter);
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

                JSONObject obj = JsonUtil.toJSONObject(response);
                String error = "";
                // getString needs an attached fragment; when the fragment is detached, only the
                // server message is shown.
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
        // Only the refresh control reloads; other views routed here are ignored.
        if (mLoadingUI.getRefreshId() == id) {// 刷新
            getData();
        }
    }

    /**
     * 详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Class<WaterDetailActivityTide> c = WaterDetailActivityTide.class;
        // The tag is the row JSON that TideAdapter.getView stored; the detail type here is always
        // SQ_CX and is not taken from the row.
        JSONObject obj = (JSONObject) v.getTag(R.id.item_value);
        onClick(c, obj,SQItem.SQ_CX);
    }


}
