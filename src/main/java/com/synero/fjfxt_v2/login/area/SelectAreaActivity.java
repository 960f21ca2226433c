/*
 * Lets the user pick an area from a fetched region list, then saves that choice as a guest area
 * and opens the login screen. initComponent sets the layout and binds the views before initAppData
 * builds the title bar, LocalData and LoadingUI and starts queryData. The response is turned into
 * a SelectAreaAdapter. A child row tap or the province button goes through saveArea, which writes
 * LocalData and then hands off to LoginActivity, closing this screen.
 */
package com.synero.fjfxt_v2.login.area;

import com.synero.fjfxt_v2.common.config.UrlParam;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;

public class SelectAreaActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {

    private LoadingUI mLoadingUI;
    private LocalData mLocalData;

    private Button btnProvince;
    private ExpandableListView exListView;

    @Override
    public void initComponent() {
        super.initComponent();

        // The layout must be set before initView, because findViewById only finds views once the
        // content view exists.
        setContentView(R.layout.login_selectarea_layout);

        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        // 初始化标题栏
        setHeadTitle(getString(R.string.select_area));
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        mLocalData = new LocalData(getApplicationContext());

        mLoadingUI = new LoadingUI(this);
        // The activity is LoadingUI's refresh listener, and the btnRefresh case in onClick runs
        // queryData again.
        mLoadingUI.setOnRefreshListener(this);

        queryData();
    }

    private void queryData() {
        mLoadingUI.showLoading();

        // 指定编码的区划表
        final String url = UrlParam.dataHost() + "/basic/areas?parent_code=350000&read_current=true&read_sub=true";

        // The response callback hides the loader and binds the parsed array. The error callback
        // leaves the error state on screen so that a refresh can retry.
        UrlCache.getNetData(url, 1800, new IResponseCallBack() {

            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();

                JSONArray array = JsonUtil.toJSONArray(response);
                blindData(array);
            }

            @Override
            public void onError(String response) {
                mLoadingUI.showError(R.string.error);
            }
        });
    }

    /**
     * 绑定数据
     */
    private void blindData(JSONArray array) {

        // The no-data state is shown, but execution carries on, so the list still gets an adapter
        // built from the same array.
        if (array == null || array.length() == 0) {
            mLoadingUI.showNodataEmpty();
        }

        // The "@f@" placeholder is what the adapter replaces with each row's code when it fills
        // the R.id.value tag.
        SelectAreaAdapter adapter = new SelectAreaAdapter(array, "@f@");
        exListView.setAdapter(adapter);
    }

    private void initView() {

        btnProvince = (Button) findViewById(R.id.btnProvince);
        exListView = (ExpandableListView) findViewById(R.id.exListView);

        btnProvince.setOnClickListener(this);
        exListView.setOnChildClickListener(this);
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Reads the filtercode and filtername tags that SelectAreaAdapter.getChildView sets on
        // every child row. Group rows are not handled here, so tapping a city header only expands
        // it; the city itself can be picked as the first child of its own group.
        saveArea(v.getTag(R.id.filtercode).toString(), v.getTag(R.id.filtername).toString());
        // Returning true marks the click as consumed.
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnProvince:
                // The button's tag carries the area code and its label carries the name. The tag
                // must be non-null before toString is called.
                saveArea(v.getTag().toString(), ((Button) v).getText().toString());
                break;
            case R.id.btnRefresh:
                queryData();
                break;
            case R.id.ibLeftButton:
                finish();
                break;

            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen, and the key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the logged-in flag and stores the area as a guest selection before the login screen
     * reads LocalData.
     */
    private void saveArea(String areacode, String areaname) {
        mLocalData.setHaslogin(false);
        mLocalData.setAreaCode(areacode);
        mLocalData.setAreaName(areaname);
        mLocalData.setGuest(true);
        goTargetActivity();
    }

    private void goTargetActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The GUEST_AUTO_LOGIN extra tells LoginActivity this launch came from an area pick.
        // finish() then removes this screen from the back stack.
        intent.putExtra("GUEST_AUTO_LOGIN", true);
        startActivity(intent);
        finish();
    }
}
