/*
 * Shows weather forecasts for one or more cities as swipeable pages, one TQYBFragment per city.
 * initAppData wires the pager to an adapter that shares fragmentList and tqList with this
 * activity, reads the saved city codes and requests data. The response is split by _id in
 * dealData, and each group becomes a TQModel list via TQModel.createList, with a fragment built
 * for it. EventData events refresh or remove pages when the city list changes, and the loading
 * UI's refresh button repeats the request for the current codes.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.widget.CirclePageIndicator;
import com.synero.ui.other.LoadingUI;

import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NetworkUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TQYBActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The city list is started with REQUEST_CODE; onActivityResult compares only the result code
     * with RESULT_CODE_OK.
     */
    public static int REQUEST_CODE = 0;

    public static int RESULT_CODE_OK = 1;

    protected ViewPager mViewPager;

    protected CirclePageIndicator circleIndecator;

    /**
     * These two lists are the same instances handed to TQYBAdapter, so they must be changed in
     * place and followed by notifyDataSetChanged; assigning new lists would leave the adapter on
     * the old ones.
     */
    private ArrayList<Fragment> fragmentList;

    private ArrayList<ArrayList<TQModel>> tqList;

    private TQYBAdapter adapter;

    private LoadingUI mLoadingUI;

    private TQYBUpdateCity updateCity;

    /**
     * City code string from TQYBUpdateCity; used to build the request URL and sent again on
     * refresh.
     */
    private String mCode;

    private int mCurFragment = 0;

    @Override
    public void initComponent() {
        super.initComponent();

        setContentView(R.layout.tqyb);

        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        // Paired with unregister in onDestroy; city events reach onEventMainThread only in
        // between.
        EventData.register(this);

        mLoadingUI = new LoadingUI(this);

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_add);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);

        updateCity = new TQYBUpdateCity(this);

        // The activity is the refresh listener; onClick recognises the refresh view by
        // mLoadingUI.getRefreshId().
        mLoadingUI.setOnRefreshListener(this);

        mCode = updateCity.getCityStr();

        fragmentList = new ArrayList<Fragment>();
        tqList = new ArrayList<ArrayList<TQModel>>();
        adapter = new TQYBAdapter(getSupportFragmentManager(), fragmentList, tqList);

        mViewPager.setAdapter(adapter);

        mCurFragment = getIntent().getIntExtra("CURRENTPAGE", 0);
        mViewPager.setCurrentItem(mCurFragment);

        circleIndecator.setViewPager(mViewPager);

        // With no saved cities, the current area code from AppShare is used, defaulted by
        // defaultAreaCode, and added to the city list before the first request.
        if (TextUtils.isEmpty(mCode)) {
            mCode = AppShare.getValue(this, "curareacode").optString("area_code");
            mCode = defaultAreaCode(mCode);

            updateCity.addCity(new String[] { mCode });
        }

        getDate(mCode);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        circleIndecator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibLeftButton) { // Left
            finish();
        } else if (id == R.id.ibRightButton) { // 列表
            Intent intent = new Intent(this, TQYBCityListActivity.class);
            intent.putExtra("APP", getApp().toString());
            startActivityForResult(intent, REQUEST_CODE);
        } else if (id == mLoadingUI.getRefreshId()) {
            getDate(mCode);
        }
    }

    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent intent) {
        super.onActivityResult(requstCode, resultCode, intent);
        // Any result equal to RESULT_CODE_OK moves the pager to the returned CURRENTPAGE, default
        // 0; the request code is not compared.
        if (resultCode == RESULT_CODE_OK) {
            mCurFragment = intent.getIntExtra("CURRENTPAGE", 0);
            mViewPager.setCurrentItem(mCurFragment);
        }
    }

    /**
     * Maps "350000" and empty or null input to "350100"; every other code passes through, e.g.
     * "350200" stays "350200".
     */
    public static String defaultAreaCode(String mCode) {
        return ("350000".equals(mCode) || StringUtils.isEmpty(mCode)) ? "350100" : mCode;
    }

    private void getDate(String code) {
        String s = defaultAreaCode(code);

        // The TEMP entry of the app's extra config is a URL template; each "@areacode@" in it is
        // replaced by the code, and a missing TEMP gives an empty URL.
        String tempurl = StringUtils.replace(getAppExt().optString("TEMP", ""), "@areacode@", s);

        getNetData(tempurl);
    }

    private void getNetData(String url) {
        // Loading shows before the call; success hides it before binding, and an error replaces it
        // with the message text.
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
     * Rebuilds every page from the response: both lists are cleared first, so a new response never
     * appends to old pages.
     */
    private void bindData(String data) {
        JSONArray array = JsonUtil.toJSONArray(data);

        fragmentList.clear();
        tqList.clear();

        // An empty response shows the no-data view, yet the method goes on, dealData returns null,
        // and the final notify leaves zero pages.
        if (JsonUtil.getLength(array) == 0) {
            mLoadingUI.showNodataEmpty();
        }

        JSONArray arrayData = dealData(array);

        if (arrayData != null && arrayData.length() != 0) {
            int arraySize = arrayData.length();

            for (int i = 0; i < arraySize; i++) {
                JSONArray arrayTemp = arrayData.optJSONArray(i);

                // Each group holds one area's records, which is what createList expects.
                ArrayList<TQModel> tempList = TQModel.createList(arrayTemp, this);

                setFragment(tempList);

                tqList.add(tempList);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * tqList gets the same model list at the same index as its fragment in fragmentList, since
     * bindData calls this just before adding to tqList.
     */
    private void setFragment(ArrayList<TQModel> tempList) {
        TQYBFragment tqybFragment = new TQYBFragment();

        fragmentList.add(tqybFragment);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", tempList);
        tqybFragment.setArguments(bundle);
    }

    /*
     * 按照城市代码，重新组装数据
     */
    private JSONArray dealData(JSONArray array) {
        // Returns null for null or empty input; otherwise one inner array per distinct _id.
        JSONArray arrayData = null;

        if (array == null || array.length() == 0) {
            arrayData = null;
        } else {
            arrayData = new JSONArray();

            int arrayLen = array.length();
            List<String> idList = new ArrayList<String>();

            // The first pass collects each distinct _id in order of first appearance; the i == 0
            // branch has the same effect as the contains check on an empty list. E.g. ids X, Y, X
            // give [X, Y], and the second pass yields [[rec0, rec2], [rec1]].
            for (int i = 0; i < arrayLen; i++) {
                JSONObject obj = array.optJSONObject(i);

                String areacode = obj.optString("_id");

                if (i == 0) {
                    idList.add(areacode);
                } else {
                    if (!idList.contains(areacode)) {
                        idList.add(areacode);
                    }
                }
            }

            int idCount = idList.size();

            for (int i = 0; i < idCount; i++) {
                String cityCode = idList.get(i);

                JSONArray arrayTemp = new JSONArray();

                for (int j = 0; j < arrayLen; j++) {
                    JSONObject obj = array.optJSONObject(j);

                    if (obj.optString("_id").equals(cityCode)) {
                        arrayTemp.put(obj);
                    }
                }

                arrayData.put(arrayTemp);
            }
        }

        return arrayData;
    }

    private JSONArray parseData(JSONArray array) {
        String[] areas = mCode.split(",");

        JSONArray arrayData = null;

        if (JsonUtil.getLength(array) == 0) {
            arrayData = null;
        } else {
            int arrayNum = array.length();

            arrayData = new JSONArray();

            for (String area : areas) {
                JSONArray arrayTemp = new JSONArray();

                for (int j = 0; j < arrayNum; j++) {
                    JSONObject obj = array.optJSONObject(j);

                    String areacode = obj.optString("_id");

                    if (area.equals(areacode)) {
                        arrayTemp.put(obj);
                    }
                }

                arrayData.put(arrayTemp);
            }
        }

        return arrayData;
    }

    @Subscribe
    public void onEventMainThread(EventData data) {

        String dataop = data.getOp();

        // City list changed: codes are reloaded; with none left, all pages are dropped and a
        // no-city message shows, which the no-network message then replaces when offline.
        if (dataop.equals("OP_TQYB_UPDATE_CITY")) {
            mCode = updateCity.getCityStr();

            if (TextUtils.isEmpty(mCode)) {
                fragmentList.clear();
                tqList.clear();

                adapter.notifyDataSetChanged();

                mLoadingUI.showMsg(R.string.tqyb_no_city);

                if (!NetworkUtils.hasNetEnviroment(this))
                    mLoadingUI.showMsg(R.string.nonetwork);

            } else {
                getDate(mCode);
            }
        } else if (dataop.equals("OP_TQYB_REMOVE_CITY")) {
            // The (Integer) cast unboxes, so a missing POSITION throws NullPointerException. Since
            // the adapter reports POSITION_NONE, the notify below makes the pager rebuild its
            // pages from the shortened list.
            int position = (Integer) data.get("POSITION");

            fragmentList.remove(position);

            if (fragmentList.size() == 0) {
                mLoadingUI.showMsg(R.string.tqyb_no_city);
            }

            if (!NetworkUtils.hasNetEnviroment(this))
                mLoadingUI.showError(R.string.tqyb_error);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventData.unregister(this);
    }

}
