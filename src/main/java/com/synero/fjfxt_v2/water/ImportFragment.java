/*
 * Shows the important stations, grouped. getData fills the configured "ZYKZZ" URL template from
 * paramBean and fetches it through UrlCache. bindData keeps only the groups that have stations for
 * an ImportAdapter, merges every group's stations into one array for mDataListener together with a
 * count label, and opens the first group. Tapping a station opens WaterDetailActivity with the
 * JSON object ImportAdapter stored on that row.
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 重要站
 */
public class ImportFragment extends RLBaseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    ExpandViewListEx mLvSqList;
    View mFlList;
    View mView;
    private LoadingUI mLoadingUI;

    @Override
    public int getViewResourceID() {
        return R.layout.sqfw_zhongyao;
    }

    @Override
    public void initView(View view) {
        mLvSqList = (ExpandViewListEx) view.findViewById(R.id.lvSQlist);

        mView = view.findViewById(R.id.flloadingui);
        mFlList = view.findViewById(R.id.flList);
        mLoadingUI = new LoadingUI(mView);
        mLoadingUI.setOnRefreshListener(this);
        mLvSqList.setOnChildClickListener(this);
    }

    @Override
    public void getData() {
        String tempurl = mAppExt.optString("ZYKZZ", "");
        // Placeholders are replaced in the same order as on the all-stations screen, followed by
        // the unit and station-range substitutions.
        tempurl = StringUtils.replace(tempurl, "@st@", paramBean.getStartTime());
        tempurl = StringUtils.replace(tempurl, "@et@", paramBean.getEndTime());
        tempurl = StringUtils.replace(tempurl, "@filter@", paramBean.getFilter());
        tempurl = UrlReplaceUtil.replaceUrlParam(tempurl, paramBean.getAtcunit());
        tempurl = UrlReplaceUtil.replaceUrlPrefix(tempurl, paramBean.getStationRange());
        LogUtils.d("url", "zykzzurl:" + tempurl);
        getNetData(tempurl);

    }

    private void getNetData(String tempurl) {
        // The spinner stays until a callback arrives; an error shows the error text plus the
        // response's "message" field.
        mLoadingUI.showLoading();
        UrlCache.getNetData(tempurl, new IResponseCallBack() {
            @Override
            public void onResponse(String result) {
                mLoadingUI.hide();
                bindData(result);
            }

            @Override
            public void onError(String result) {

                JSONObject obj = JsonUtil.toJSONObject(result);
                String err = "";
                if (getActivity() != null) {
                    err = getString(R.string.error);
                }
                mLoadingUI.showError(err + "\n" + obj.optString("message"));
            }
        });
    }

    private void bindData(String result) {
        // A response that arrives after the fragment is detached is ignored.
        if (getActivity() == null)
            return;
        JSONArray wholesData = JsonUtil.toJSONArray(result);
        int len = JsonUtil.getLength(wholesData);
        JSONArray temp = new JSONArray();
        JSONArray mapdata = new JSONArray();
        JSONObject temObj = null;
        JSONArray temArray = null;
        // For [{data:[a,b]},{data:[]},{data:[c]}], temp gets two groups and mapdata three
        // stations, so the label reads "共3个" followed by the resource text.
        for (int i = 0; i < len; i++) {
            temObj = wholesData.optJSONObject(i);
            temArray = temObj.optJSONArray("data");
            int length = JsonUtil.getLength(temArray);
            if (length != 0) {
                temp.put(temObj);
            }
            JsonUtil.joinJSONArray(mapdata, temArray);
        }

        String num = "共%s个" + BaseApplication.getApplication().getString(R.string.sqfw_zhongyao);
        mDataListener.onLoadedData(mapdata, String.format(num, mapdata.length()), SQItem.SQ_ZYZ);

        // With no groups the list frame is hidden and the loading view shows the no-data message.
        if (temp.length() == 0) {
            mLoadingUI.showMsg(R.string.nodata);
            mFlList.setVisibility(View.GONE);
        } else {
            mFlList.setVisibility(View.VISIBLE);
            ImportAdapter adapter = new ImportAdapter(temp);
            mLvSqList.setAdapter(adapter);
            if (temp.length() > 0) {
                mLvSqList.expandGroup(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Refresh reloads directly with the current parameters.
        if (mLoadingUI.getRefreshId() == id) {
            getData();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        Class<WaterDetailActivity> detailClass = WaterDetailActivity.class;
        JSONObject obj = (JSONObject) v.getTag(R.id.item_value);
        // The station type comes from the tag's "type" string, and returning true marks the click
        // as handled.
        onClick(detailClass, obj, obj.optString("type"));
        return true;
    }

}
