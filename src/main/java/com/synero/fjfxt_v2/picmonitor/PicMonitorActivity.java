/*
 * Loads a list of picture-monitoring records from the IMAGE address in the app's extension
 * settings, groups them by city_code and shows them as an expandable list of cities with their
 * records. getData fetches the JSON, dealData regroups its "data" array, and blindData hands the
 * result to a new PicMonitorAdapter. Tapping a child row opens PictureActivity with the id the
 * adapter stored on that row. The loading overlay's refresh button re-runs getData, and each
 * request is tagged with the activity so onDestroy can cancel it.
 */
package com.synero.fjfxt_v2.picmonitor;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.picshow.PictureActivity;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.common.androidutils.JsonUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicMonitorActivity extends BaseActivity implements
        View.OnClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Found in initView, which runs from initComponent; initAppData registers the child-click
     * listener on it, so initComponent has to run before initAppData.
     */
    private ExpandViewListEx mExView;
    private String mUrl;
    private String mDetailUrl;
    private LoadingUI mLoadingUI;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.imgmornitor_main_layout);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        mExView.setOnChildClickListener(this);

        mUrl = getAppExt().optString("IMAGE");
        mDetailUrl = getAppExt().optString("IMAGEDETAIL");
        mLoadingUI.setOnRefreshListener(this);
        getData();

    }

    private void getData() {
        mLoadingUI.showLoading();
        // Tagged with this activity, which is what onDestroy cancels by; the loading overlay stays
        // until the response or error callback replaces it.
        OkHttpUtils.get().tag(this).url(mUrl).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {

                mLoadingUI.hide();

                JSONObject obj = JsonUtil.toJSONObject(response);
                JSONArray tempary = obj.optJSONArray("data");

                // The raw "data" array is grouped before binding; a missing or empty array makes
                // dealData return null, which the adapter shows as zero groups.
                JSONArray array = dealData(tempary);

                blindData(array);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                JSONObject error;
                LogUtils.e("error", e.getMessage());
                // The exception message is parsed as JSON; if it holds an "error" object its
                // status_code is shown, otherwise a generic message.
                error = JsonUtil.toJSONObject(e.getMessage())
                        .optJSONObject("error");
                if (error != null) {
                    mLoadingUI.showError("错误代码:"
                            + error.optString("status_code"));
                } else {

                    mLoadingUI.showError("获取数据出错!");
                }
            }
        });
    }


    private void blindData(JSONArray array) {

        // A fresh adapter is built on every load instead of updating the old one, so a refresh
        // replaces the whole list.
        PicMonitorAdapter adapter = new PicMonitorAdapter();
        adapter.setArray(array);
        mExView.setAdapter(adapter);
    }

    /**
     * Groups records by city_code in two passes. Example: records with codes A, B, A, C give
     * groups A, B, C, where A's "data" holds records 0 and 2, B's holds record 1 and C's holds
     * record 3.
     */
    private JSONArray dealData(JSONArray array) {
        JSONArray result = null;

        if (array == null || array.length() == 0) {

            return null;
        }
        int arylength = array.length();
        result = new JSONArray();

        for (int i = 0; i < arylength; i++) {
            String areacode;
            String areacode_;
            int length;
            // First pass: only the first record seen for each city_code is kept, in order of
            // appearance, and these record objects themselves become the group objects.
            JSONObject obj = array.optJSONObject(i);
            areacode = obj.optString("city_code");
            if (i == 0) {
                result.put(obj);
                continue;
            } else {
                length = result.length();
                // Scans the groups kept so far; a matching code breaks out, and the record is
                // appended only when the last group is passed without a match.
                for (int j = 0; j < length; j++) {
                    areacode_ = result.optJSONObject(j).optString("city_code");

                    if (!areacode.equals(areacode_)) {
                        if (j == length - 1) {
                            result.put(obj);
                        }

                    } else {
                        break;
                    }

                }
            }
        }

        int arylength_2 = result.length();
        //组织数据
        for (int i = 0; i < arylength_2; i++) {
            String areacode;
            String areacode_;
            JSONObject obj = result.optJSONObject(i);
            areacode = obj.optString("city_code");
            JSONArray tempArray = new JSONArray();
            for (int j = 0; j < arylength; j++) {

                JSONObject tempobj = array.optJSONObject(j);
                areacode_ = array.optJSONObject(j).optString("city_code");
                if (areacode.equals(areacode_)) {

                    tempArray.put(tempobj);

                } else {
                    continue;
                }


            }
            try {
                obj.putOpt("data", tempArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefresh:
                getData();
                break;
            case R.id.ibLeftButton:
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // The tag under R.id.value is the record's "id", set in PicMonitorAdapter.getChildView.
        String stcd = v.getTag(R.id.value).toString();
        Intent intent = new Intent(this, PictureActivity.class);
        intent.putExtra("APP", getApp().toString());
        intent.putExtra("id", stcd);
        startActivity(intent);

        // Returning true marks the child click as handled.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request that getData tagged with this activity and that is still in flight.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private void initView() {
        mExView = (ExpandViewListEx) findViewById(R.id.list);
    }
}
