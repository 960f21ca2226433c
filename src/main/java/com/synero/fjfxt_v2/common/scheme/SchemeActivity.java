/*
 * Handles an app launch through a URI by reading its path and query parameters into a SchemeBean.
 * When the data is missing or the app code is unknown, it shows a toast and closes itself.
 * Otherwise it forwards the bean to the mapped module screen, or to the login screen. The bean and
 * the local data helper are created in initComponent and read in initAppData, so initComponent
 * must run first.
 */
package com.synero.fjfxt_v2.common.scheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.sp.LocalData;

import java.util.List;

import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.ToastUtils;

import org.json.JSONObject;

/**
 * 功能描述：scheme接入
 */
public class SchemeActivity extends BaseActivity {

    LocalData mData;
    SchemeBean schemeBean;

    @Override
    public void onBeforeInit(Bundle savedInstanceState) {
        super.onBeforeInit(savedInstanceState);
        setNoTitle(true);
    }

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.scheme_layout);
        mData = new LocalData(this);
        schemeBean = new SchemeBean();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A launch without a data URI carries no parameters, so the activity reports an illegal
        // call and closes.
        if (null != uri) {
            verifyUri(uri);
        } else {
            ToastUtils.showShortToast(this,R.string.schema_illegal_call_app);
            finish();
        }
    }

    private void verifyUri(Uri uri) {
        String appCode = "";
        //获取path参数
        List<String> mList = uri.getPathSegments();
        // Path segments are joined with no separator, e.g. segments "ab" and "cd_x" give "abcd_x".
        for (int i = 0; null != mList && i < mList.size(); i++) {
            appCode += mList.get(i);
        }
        //数据赋值
        schemeBean.setAppCode(appCode.contains("_")? appCode.split("_")[0]:appCode);
        schemeBean.setUserName(uri.getQueryParameter(SchemeConfig.USERNAME));
        schemeBean.setPassword(uri.getQueryParameter(SchemeConfig.PASSWORD));
        schemeBean.setAreaType(uri.getQueryParameter(SchemeConfig.AREATYPE));
        schemeBean.setAreaName(uri.getQueryParameter(SchemeConfig.AREANAME));
        schemeBean.setAreaCode(uri.getQueryParameter(SchemeConfig.AREACODE));
        schemeBean.setDefaultShow(uri.getQueryParameter(SchemeConfig.DEFAULTSHOW));

        verifyData();
    }

    /**
     * 数据验证
     */
    private void verifyData() {
        if (null == schemeBean) {
            ToastUtils.showShortToast(this,R.string.scheme_illegal_params_error);
            finish();
        } else if (StringUtils.isEmpty(schemeBean.getUserName()) || StringUtils.isEmpty(schemeBean.getPassword())) {
            ToastUtils.showShortToast(this,R.string.scheme_illegal_parameter);
            finish();
        } else if (null == MenuConfig.MENUACTIVITY.get(schemeBean.getAppCode())){
            ToastUtils.showShortToast(this,R.string.scheme_illegal_appcode);
            finish();
        } else{
            Class<? extends Activity> mActivity;
            Intent mIntent;
            Bundle bundle = new Bundle();
            bundle.putParcelable("SCHEME",schemeBean);
            // 根据具体包名，调整到具体Activity
            JSONObject jo = MenuConfig.findModelJson(schemeBean.getAppCode());

            // A logged-in user whose app code has a module config goes straight to the mapped
            // activity, which also receives the module JSON as a string under "APP". Otherwise the
            // login screen opens and receives the same bundle.
            if(mData.haslogin() && null != jo){
                mActivity = MenuConfig.MENUACTIVITY.get(schemeBean.getAppCode());
                mIntent = new Intent(this, mActivity);
                mIntent.putExtra("APP", null == jo ? "" : jo.toString());
            }else {
                mActivity = LoginActivity.class;
                mIntent = new Intent(this, mActivity);
            }

            // Both targets get the parsed bean in a bundle under "VALUE", stored inside it under
            // "SCHEME", so the bean class must be Parcelable.
            mIntent.putExtra("VALUE",bundle);

            startActivity(mIntent);
            finish();
        }
    }

}
