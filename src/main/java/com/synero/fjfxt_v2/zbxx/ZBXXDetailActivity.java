/*
 * Shows one contact's details and lets the user call or text the numbers shown. initAppData takes
 * the person id from the TXL_PERSON extra, getPerson builds the request and getNetData sends it.
 * bindData takes the first entry of the response's "data" array into mPerson for showPerson to
 * display. showPerson also stores the mobile and landline numbers, and onClick dials or texts only
 * when a number differs from the "--" placeholder.
 */
package com.synero.fjfxt_v2.zbxx;

import com.synero.fjfxt_v2.common.config.UrlParam;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.PhoneUtils;
import net.synero.common.androidutils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录详情
 * 
 */
public class ZBXXDetailActivity extends BaseActivity implements View.OnClickListener {

    protected TextView  mTvUsername; // 姓名
    protected TextView  mTvDanwei;    // 所属单位
    protected TextView  mTvMobile;   // 手机号码
    protected TextView  mTvZhiwu; // 职务
    protected TextView  mTvAddress;   // 地址
    protected TextView  mTvRemark;    // 备注
    protected TextView  mTvTelphone; // 座机号码
    protected View mIbMoble;         // 呼叫手机号码按钮
    protected View mIbSms;     // 发送短信按钮
    protected View mIbTelphone;// 呼叫座机号码按钮
    private LoadingUI mLoadingUI;

    private JSONObject mPerson;
    /**
     * "--" marks an absent number; it stays until showPerson reads a non-null value, and while it
     * stays it blocks the dial and SMS actions.
     */
    private String mTelPhone = "--";
    private String mMobile = "--";
    private String personId = "";
    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.txl_detail);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        Intent intent =this.getIntent();
		// A missing extra gives null from getStringExtra, which makes getPerson finish the
		// activity; a null intent gives "" instead, which is still sent as the id.
		personId = intent == null?"":intent.getStringExtra("TXL_PERSON");
        mIbMoble.setOnClickListener(this);
        mIbSms.setOnClickListener(this);
        mIbTelphone.setOnClickListener(this);
        getPerson(personId);
    }

	private void initView() {
		mTvUsername = (TextView) findViewById(R.id.tvUsername);
		mTvDanwei = (TextView) findViewById(R.id.tvDanwei);
		mTvZhiwu = (TextView) findViewById(R.id.tvZhiwu);
		mTvAddress = (TextView) findViewById(R.id.tvAddress);
		mTvMobile = (TextView) findViewById(R.id.tvMobile);
		mTvTelphone = (TextView) findViewById(R.id.tvTelphone);
		mTvRemark = (TextView) findViewById(R.id.tvRemark);
		mIbMoble = findViewById(R.id.ibMobile);
		mIbTelphone = findViewById(R.id.ibTelPhone);
		mIbSms = findViewById(R.id.ibSms);
	}


	private void showPerson(){
        if(mPerson!=null){
        	// isNull is checked first because optString would turn a JSON null into the text
        	// "null" rather than the fallback.
        	mMobile = mPerson.isNull("mobile") ? "--" : mPerson.optString("mobile", "--");
            mTelPhone = mPerson.isNull("phone") ? "--" : mPerson.optString("phone", "--");
            mTvUsername.setText(mPerson.optString("name", ""));
            mTvDanwei.setText(mPerson.optString("unit_name", ""));
            mTvZhiwu.setText(mPerson.optString("duty", ""));
            mTvMobile.setText(mMobile);
            mTvTelphone.setText(mTelPhone);
            mTvAddress.setText(mPerson.optString("unit_address", ""));
            mTvRemark.setText(mPerson.optString("remark", ""));
        }
    }



    private void getPerson(String personId){
       String host = UrlParam.dataHost() + "/basic/common-data";
       // @id@ is replaced with the person id, and the matching records are read from the
       // response's "data" array.
       String url ="?key=select_comapi_backstage_contact_list&_id=@id@";
    
        // With no id there is nothing to look up, so the screen closes.
        if(personId==null){
            finish();
        }else{
            url = host +url;
            url = url.replace("@id@",personId);
            LogUtils.e("detailURL", url);
            getNetData(url);
        }
    }

    private void getNetData(String url) {
       
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }
            @Override
            public void onError(String error) {
               mLoadingUI.showError(error);
            }
        });
    }

    private void bindData(String result) {
    	JSONObject mObject = JsonUtil.toJSONObject(result);
    	JSONArray array = mObject.optJSONArray("data");
        // Only the first record is shown; an absent or empty array leaves mPerson null, and
        // showPerson then changes nothing.
        mPerson =  array==null?null:array.optJSONObject(0);
        showPerson();
    }

    @Override
    public void onClick(View v) {
		int id = v.getId();
		switch (id){
            case R.id.btnRefresh:
                // A retry from the loading view reuses the id read at start-up.
                getPerson(personId);
                break;
			case R.id.ibLeftButton:
				finish();
				break;
			case R.id.ibMobile:
                // The number comes from the last showPerson; while it is the placeholder, no call
                // is attempted and no message is shown.
                if(!mMobile.equals("--")){
                    try {
                        PhoneUtils.dial(this, mMobile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(this, R.string.txl_error_phone);
                    }
                }
				break;
			case R.id.ibSms:
                if(!mMobile.equals("--")){
                    try {
                        PhoneUtils.sendSms(this, mMobile, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(this, R.string.txl_error_phone);
                    }
                }
				break;
			case R.id.ibTelPhone:
                if(!mTelPhone.equals("--")){
                    try {
                        PhoneUtils.dial(this, mTelPhone);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(this, R.string.txl_error_telphone);
                    }
                }
				break;
			default:
				break;
		}

    }

}
