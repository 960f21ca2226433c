/*
 * Shows every station that matches the shared query parameters. getData fills a configured URL
 * template from paramBean and fetches it through UrlCache. bindData builds an AllStationAdapter
 * from the first response element's "data" array and reports that array and a station count to
 * mDataListener. Typing in the search box filters the adapter, and tapping a row opens
 * WaterDetailActivity with the JSON object the adapter stored on that row.
 */
package com.synero.fjfxt_v2.water;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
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

/*
 * 全部站
 */
public class AllStationFragment extends RLBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private final String TAG = AllStationFragment.class.getSimpleName();

    private ListView mLvYqList;
    private EditText mEtSearch;
    private LoadingUI mLoadingUI;
    private AllStationAdapter mAdapter;

    @Override
    public int getViewResourceID() {
        return R.layout.sqfw_allstation;
    }

    @Override
    public void initView(View view) {
        mLvYqList = (ListView) view.findViewById(R.id.lvYQlist);
        mEtSearch = (EditText) view.findViewById(R.id.edit_seach);
        mLoadingUI = new LoadingUI(view.findViewById(R.id.flloadingui));
        mLoadingUI.setOnRefreshListener(this);
        mLvYqList.setOnItemClickListener(this);
        mEtSearch.addTextChangedListener(this);
    }

    @Override
    public void getData() {
        String allUrl = mAppExt.optString("SQXX_ALL_STATION_URL", "");
        // The @st@, @et@ and @filter@ placeholders take the start time, end time and filter, in
        // that order; the unit and station-range substitutions follow.
        String[] params = new String[]{"@st@", "@et@", "@filter@"};
        String[] paramsValue = new String[]{paramBean.getStartTime(), paramBean.getEndTime(), paramBean.getFilter()};
        allUrl = UrlReplaceUtil.replaceUrlParams(allUrl, params, paramsValue);
        allUrl = UrlReplaceUtil.replaceUrlParam(allUrl, paramBean.getAtcunit());
        allUrl = UrlReplaceUtil.replaceUrlPrefix(allUrl, paramBean.getStationRange());
        LogUtils.i(TAG, "allUrl:" + allUrl);
        getNetData(allUrl);
    }


    private void getNetData(String allUrl) {
        // The spinner shows until a callback arrives: a response hides it and binds the data,
        // while an error replaces it with a message.
        mLoadingUI.showLoading();
        UrlCache.getNetData(allUrl, new IResponseCallBack() {
            @Override
            public void onResponse(String result) {
                mLoadingUI.hide();
                bindData(result);
            }

            @Override
            public void onError(String result) {

                JSONObject obj = JsonUtil.toJSONObject(result);
                String err = "";
                // getString needs an attached fragment, so when detached the error text is only
                // the server's "message" field.
                if (getActivity() != null) {
                    err = getString(R.string.error);
                }
                mLoadingUI.showError(err + "\n" + obj.optString("message"));
            }
        });
    }

    private void bindData(String result) {
        // A response that arrives after the fragment is detached is dropped.
        if (getActivity() == null)
            return;
        JSONArray temp = null;
        JSONArray jsonAry = JsonUtil.toJSONArray(result);
        // Only the first element's "data" array is used, so [{"data":[a,b]}] gives two stations;
        // an empty or unreadable response leaves temp null and the adapter empty.
        if (JsonUtil.getLength(jsonAry) > 0) {
            temp = jsonAry.optJSONObject(0).optJSONArray("data");
        }

        mAdapter = new AllStationAdapter(temp);
        mLvYqList.setAdapter(mAdapter);
        String num = "共%s个站";
        // The count comes from the same array, so two stations give "共2个站".
        mDataListener.onLoadedData(temp, String.format(num, JsonUtil.getLength(temp)), SQItem.SQ_ALL);

        // With no stations the loading view shows the no-data message; otherwise an empty view is
        // set for when filtering leaves no rows.
        if (JsonUtil.getLength(temp) == 0) {
            mLoadingUI.showMsg(R.string.nodata);
        } else {
            mLvYqList.setEmptyView(getActivity() != null ? View.inflate(getActivity(), R.layout.empty_nodata_layout, null)
                    : null);
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Refresh goes through changeData rather than calling getData directly.
        if (id == mLoadingUI.getRefreshId()) {
            changeData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Class<WaterDetailActivity> detailClass = WaterDetailActivity.class;
        JSONObject obj = (JSONObject) view.getTag(R.id.item_value);
        // The SQItem is built from the row's tag only to read its type for the detail screen.
        SQItem sqItem = new SQItem(obj);
        onClick(detailClass, obj, sqItem.type);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The adapter is null until the first response is bound, so text typed before then filters
        // nothing.
        if (mAdapter != null)
            mAdapter.getFilter().filter(s.toString());
    }
}
