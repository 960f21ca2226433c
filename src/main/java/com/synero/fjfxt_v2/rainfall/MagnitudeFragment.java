/*
 * Builds the magnitude-statistics request URL from the host's parameters, fetches it, and turns
 * the JSON reply into an expandable list of graded groups. getData runs the URL template through
 * placeholder substitution, the atcunit and station-range helpers and finally
 * checkUrlCountyOrTown, then getNetData hands it to UrlCache. The success callback passes the text
 * to bindData, which fills the adapter, builds a summary line with the child count and reports
 * both to mDataListener. initView must bind the views before getData, because getNetData skips the
 * request while mLoadingUI is null.
 */
package com.synero.fjfxt_v2.rainfall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.SQStationType;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LoadingUI;

import java.util.HashSet;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 量级统计fragment
 */
public class MagnitudeFragment extends RLBaseFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {
    private LoadingUI mLoadingUI;
    private View mViewLoadinUI;
    private ExpandViewListEx mLvYqList;

    private TextView tvArea;

    /**
     * Area names, with 县 removed, from child rows that SQStationType.judgeArea accepts; cleared at
     * the start of each bindData and read only there to build the "(含...)" suffix.
     */
    private HashSet<String> mHashSet = new HashSet<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("fragment", "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView(View view) {
        LogUtils.d("fragment", "initView()");
        mLvYqList = (ExpandViewListEx) view.findViewById(R.id.lvYQlist);

        mViewLoadinUI = view.findViewById(R.id.flloadingui);

        tvArea = (TextView) view.findViewById(R.id.tvArea);

        mLoadingUI = new LoadingUI(mViewLoadinUI);
        mLoadingUI.setOnRefreshListener(this);

        mLvYqList.setOnChildClickListener(this);
    }
    @Override
    public int getViewResourceID() {
        return R.layout.yqfw_liangji;
    }

    @Override
    public void getData() {
        LogUtils.d("fragment", "getData()");
        // The template comes from the app config under LJTJ, with an empty string as default.
        String tempurl = mAppExt.optString("LJTJ", "");
        // The @st@, @et@ and @filter@ placeholders are paired by position with start time, end
        // time and filter, so both arrays must keep the same order.
        tempurl = UrlReplaceUtil.replaceUrlParams(tempurl, new String[] { "@st@", "@et@", "@filter@" }, new String[] {
                paramBean.getStartTime(), paramBean.getEndTime(), paramBean.getFilter() });

        tempurl = UrlReplaceUtil.replaceUrlParam(tempurl, paramBean.getAtcunit());

        tempurl = UrlReplaceUtil.replaceUrlPrefix(tempurl, paramBean.getStationRange());

        tempurl = checkUrlCountyOrTown(tempurl);
        getNetData(tempurl);
    }

    /**
     * 校验url内county或town no_code是否正确
     * 
     * @param url
     * @return
     */
    private String checkUrlCountyOrTown(String url) {
        // With no stat_type and county selected, "a?x=1" becomes "a?x=1&stat_type=county". When
        // one is present but differs from the selection, String.replace swaps every occurrence of
        // the word, so "stat_type=county" with town selected becomes "stat_type=town". A matching
        // value leaves the URL as it is.
        if (!(url.contains("stat_type=county") || url.contains("stat_type=town")))
            url = url + "&stat_type=" + paramBean.getSelectStatistics();
        else {
            if (url.contains("stat_type=county") && "town".equals(paramBean.getSelectStatistics())) {
                url = url.replace("county", "town");
            } else if (url.contains("stat_type=town") && "county".equals(paramBean.getSelectStatistics())) {
                url = url.replace("town", "county");
            }
        }
        return url;
    }

    /**
     * 绑定数据
     * 
     * @param result
     */
    private void bindData(String result) {
        // Skipped once the fragment is detached, because getString and the views below need an
        // attached activity.
        if (getActivity() != null) {
            mHashSet.clear();
            JSONArray data = JsonUtil.toJSONArray(result);
            int len = JsonUtil.getLength(data);
            JSONArray temp = new JSONArray();
            for (int i = 0; i < len; i++) {
                JSONObject obj = data.optJSONObject(i);
                String grade = obj.optString("grade", "");
                // Groups with an empty or "0" grade are left out of the list, yet the inner loop
                // below still collects area names from their children.
                if (!grade.equals("") && !grade.equals("0")) {
                    temp.put(obj);
                }

                JSONArray jsonAry = obj.optJSONArray("data");
                int length = JsonUtil.getLength(jsonAry);
                for (int j = 0; j < length; j++) {
                    JSONObject jsonObj = jsonAry.optJSONObject(j);
                    if (SQStationType.judgeArea(jsonObj)) {
                        mHashSet.add(jsonObj.optString("area_name", "").replace("县", ""));
                    }
                }
            }
            // An empty result shows the no-data state but still installs an adapter with no
            // groups, replacing any earlier list.
            if (JsonUtil.getLength(temp) == 0) {
                mLoadingUI.showNodataEmpty();
            }
            MagnitudeAdapter adapter = new MagnitudeAdapter(temp);
            adapter.setSelectStatistics(paramBean.getSelectStatistics());
            mLvYqList.setAdapter(adapter);
            if (temp.length() > 0) {
                mLvYqList.expandGroup(0);
            }

            // The summary count is the total of child rows across all groups. For example, groups
            // with 3 and 5 children give 8, which is formatted into the town or county string.
            len = adapter.getGroupCount();
            int count = 0;
            for (int i = 0; i < len; i++) {
                count += adapter.getChildrenCount(i);
            }

            String textEnd;
            if ("town".equals(paramBean.getSelectStatistics())) {
                textEnd = String.format(getString(R.string.yqfw_rain_town), count);
            } else {
                textEnd = String.format(getString(R.string.yqfw_rain_county), count);
            }

            // The "(含...)" list of collected names is appended only for county statistics, and
            // only when the whole-province area (全省) is shown and at least one name was collected.
            if ("全省".equals(RainActivity.mShowArea) && !mHashSet.isEmpty()) {
                String stationContains;
                stationContains = "(含" + SQStationType.hashSet2String(mHashSet) + ")";
                if ("town".equals(paramBean.getSelectStatistics())) {
                    textEnd = String.format(getString(R.string.yqfw_rain_town), count);
                } else {
                    textEnd = String.format(getString(R.string.yqfw_rain_county) + stationContains, count);
                }
            }
    
            tvArea.setText("town".equals(paramBean.getSelectStatistics()) ? getString(R.string.temp_tablehead_area_town)
                    : getString(R.string.temp_tablehead_area_county));
            mDataListener.onLoadedData(temp, textEnd, YQItem.YQ_TJ);
            
        }
    }

    /**
     * 获取数据
     */
    private void getNetData(String url) {
        if (mLoadingUI != null) {
            mLoadingUI.showLoading();
            UrlCache.getNetData(url, new IResponseCallBack() {
                @Override
                public void onResponse(String response) {
                    // The overlay is hidden before binding so that an empty result can replace it
                    // with the no-data state.
                    mLoadingUI.hide();
                    bindData(response);
                }

                @Override
                public void onError(String response) {
                    // The error body is parsed as JSON for its message field. The localized prefix
                    // is added only while the fragment is attached.
                    JSONObject obj = JsonUtil.toJSONObject(response);
                    String error = "";
                    if (getActivity() != null)
                        error = getString(R.string.error);
                    mLoadingUI.showError(error + "\n" + obj.optString("message"));

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the loading overlay's refresh button triggers a reload through the inherited
        // changeData.
        if (id == mLoadingUI.getRefreshId()) {
            changeData();
        }
    }

    /**
     * 界面跳转到详情界面
     */

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Class<RainDetailActivity> c = RainDetailActivity.class;
        // Each child view carries its row JSON under the item_value tag. Returning true marks the
        // click as handled.
        JSONObject obj = (JSONObject) v.getTag(R.id.item_value);
        onClick(c, obj, "");
        return true;
    }

}
