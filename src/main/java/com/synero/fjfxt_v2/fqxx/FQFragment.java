/*
 * Loads station wind data for the chosen area, time range and station types, shows it in a list,
 * and passes it to the host through mDataListener. getData builds the request URL from the FQ_NEW
 * template and paramBean. bindData wraps the response's "data" array in an FQAdapter and reports a
 * count text. Tapping a row opens FQXXDetailActivity with that row's JSON. Loading starts through
 * changeData once the activity is created, and the loading view's retry control calls getData
 * again.
 */
package com.synero.fjfxt_v2.fqxx;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 站点风况的列表Fragment
 */
public class FQFragment extends RLBaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 是否只查询代表站
     **/
    private boolean isRepresentative;

    public ListView mLvSqList;
    private View mLoadingView;
    private LoadingUI mLoadingUI;

    @Override
    public int getViewResourceID() {
        return R.layout.fqxx_list;
    }

    @Override
    public void initView(View view) {

        mLvSqList = (ListView) view.findViewById(R.id.lvSQlist);
        mLoadingView = view.findViewById(R.id.flloadingui);
        mLoadingUI = new LoadingUI(mLoadingView);
        // The fragment itself is the refresh listener; onClick compares the clicked id with
        // getRefreshId to decide whether to reload.
        mLoadingUI.setOnRefreshListener(this);
        mLvSqList.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
       changeData();
    }

    @Override
    public void getData() {

        // The flag is read again on every load, so the host can update the arguments before a
        // reload to change the filter.
        isRepresentative = mBundle.getBoolean("Representative");

        String tempurl = mAppExt.optString("FQ_NEW", "");
        String code =paramBean.getCode();
        // 将行政区划代码末尾的零替换为通配符
        if(code.endsWith("0000")){
            code=code.substring(0, code.length() - 4) + "*";
        }else if(code.endsWith("00")){
            code=code.substring(0, code.length() - 2) + "*";
        }

        // 替换路径里面的参数,开始时间，结束时间，areacode
        String[] params = {"@st@", "@et@", "@areacode@"};
        String[] paramsValue = {paramBean.getStartTime(), paramBean.getEndTime(), code};
        // Each placeholder is replaced by the value at the same position: start time, end time,
        // then the wildcard code.
        tempurl =UrlReplaceUtil.replaceUrlParams(tempurl, params, paramsValue);
        // 替换业务站参数
        tempurl = UrlReplaceUtil.replaceUrlParam(tempurl, paramBean.getAtcunit());
        // The defaultQX suffix is appended only for representative-only queries.
        if (isRepresentative) {
            // 添加是代表站的字段
            tempurl = UrlReplaceUtil.addUrlSuffix(tempurl, mAppExt.optString("defaultQX"));
        }

        getNetData(tempurl);
    }

    /**
     * 获取列表数据封装成JSonArray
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
                mLoadingUI.showError(response);
            }
        });
    }

    /**
     * 更新List列表数据
     */
    private void bindData(String result) {
        // A response can arrive after the fragment has been detached. Without an activity, the
        // empty-view lookup below would fail, so the result is dropped.
        if (getActivity() == null) {
            return;
        }
        JSONArray array;
        JSONObject objResult = JsonUtil.toJSONObject(result);
        // An empty parsed object gives an empty list. If the "data" key is missing, the array is
        // null, and FQAdapter treats that as zero rows.
        if (objResult.length() == 0) {
            array = new JSONArray();
        } else {
            array = objResult.optJSONArray("data");
        }

        FQAdapter adapter = new FQAdapter(array);
        mLvSqList.setAdapter(adapter);

        // The empty view is looked up in the activity's layout, not in the fragment's.
        View emptyView = getActivity().findViewById(R.id.inc_empty);
        mLvSqList.setEmptyView(emptyView);


        // The array length fills the "共%s个" pattern, which is followed by the type name from
        // resources. For example, 12 entries give "共12个" followed by that name.
        String num = String.format("共%s个" + BaseApplication.getApplication().getString(R.string.fqxx_typename),
                JsonUtil.getLength(array));
        // The type argument is always null here.
        mDataListener.onLoadedData(array, num, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the loading view's refresh control triggers a reload; other clicks are ignored.
        if (mLoadingUI.getRefreshId() == id) {
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Class<FQXXDetailActivity> cls = FQXXDetailActivity.class;
        // Reads the JSON object that FQAdapter attached to the row view.
        JSONObject obj = (JSONObject) view.getTag(R.id.item_value);
        onClick(cls, obj, "");
    }
}
