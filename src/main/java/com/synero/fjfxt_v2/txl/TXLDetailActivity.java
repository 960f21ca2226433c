/*
 * Shows one contact's details from a JSON string passed in the launching Intent, and turns the
 * mobile and landline buttons into dial and SMS actions. initComponent inflates the layout, binds
 * the views and asks for contact permissions; initAppData then parses the extra, fills the text
 * views and attaches click handlers. showPerson stores the mobile and landline numbers in fields,
 * and onClick reads those fields, so the fields must be filled before any click. A missing or
 * blank value becomes the "--" placeholder, and the click handlers treat that placeholder as "no
 * number".
 */
package com.synero.fjfxt_v2.txl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.PhoneUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.ToastUtils;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class TXLDetailActivity extends BaseActivity implements View.OnClickListener {

    protected TextView mTvUsername, mTvDanwei, mTvZhiwu, mTvAddress, mTvMobile,
            mTvTelphone, mTvRemark;

    protected View mIbMoble, mIbTelphone, mIbSms;

    protected String mPersonString, workUnit;

    private JSONObject mPerson;

    /**
     * "--" marks an absent number; onClick compares against this exact text to decide whether to
     * dial.
     */
    private String mTelPhone = "--";
    private String mMobile = "--";
    private PermissionRequest permissionRequest;

    @Override
    public void initComponent() {
        // setContentView must come before initView, otherwise findViewById finds no views and the
        // fields stay null.
        super.initComponent();
        setContentView(R.layout.txl_detail);
        initView();
        //获取权限
        permissionRequest = new PermissionRequest(this, listener);
        // listener is set by a field initializer at construction time, so it is already non-null
        // when it is passed in just above.
        permissionRequest.requestContactPermission();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, so mPersonString may be null even if
        // an Intent exists.
        mPersonString = intent == null ? "" : intent.getStringExtra("TXL_PERSON");
        workUnit = intent == null ? "" : intent.getStringExtra("workunit");

        mPerson = JsonUtil.toJSONObject(mPersonString);
        // This depends on initView having bound the text views during initComponent.
        showPerson();
        mIbMoble.setOnClickListener(this);
        mIbSms.setOnClickListener(this);
        mIbTelphone.setOnClickListener(this);
    }

    private void initView() {
        mTvUsername = findViewById(R.id.tvUsername);
        mTvDanwei = findViewById(R.id.tvDanwei);
        mTvZhiwu = findViewById(R.id.tvZhiwu);
        mTvAddress = findViewById(R.id.tvAddress);
        mTvMobile = findViewById(R.id.tvMobile);
        mTvTelphone = findViewById(R.id.tvTelphone);
        mTvRemark = findViewById(R.id.tvRemark);

        mIbMoble = findViewById(R.id.ibMobile);
        mIbTelphone = findViewById(R.id.ibTelPhone);
        mIbSms = findViewById(R.id.ibSms);
    }

    private void showPerson() {
        // optString falls back to "" for a missing key, and getValue turns that into "--".
        mMobile = getValue(mPerson.optString("mobileid", ""));
        mTelPhone = getValue(mPerson.optString("phone", ""));
        mTvUsername.setText(getValue(mPerson.optString("name", "")));
        mTvDanwei.setText(getValue(mPerson.optString("workunit", "")));
        mTvZhiwu.setText(getValue(mPerson.optString("duty", "")));
        mTvMobile.setText(mMobile);
        mTvTelphone.setText(mTelPhone);
        mTvAddress.setText(getValue(mPerson.optString("unit_address", "")));
        mTvRemark.setText(getValue(mPerson.optString("remark", "")));
    }

    /**
     * Maps a value that reads "null" in any case, or one StringUtils counts as empty, to "--"; any
     * other value passes through unchanged. For example, "NULL" becomes "--" and "0591" stays
     * "0591".
     */
    private String getValue(String value) {
        if ("null".equalsIgnoreCase(value)) {
            value = "--";
        } else {
            if (StringUtils.isEmpty(value)) {
                value = "--";
            }
        }

        return value;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibMobile:
                // Both the mobile dial and the SMS branch check CALL_PHONE before acting and show
                // the same permission toast when it is missing.
                if (!AndPermission.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                    ToastUtils.showShortToast(TXLDetailActivity.this, R.string.permission_sendsms_error);
                } else {
                    // If the mobile field is blank the placeholder is set, so the tap does nothing
                    // and no toast appears.
                    if (!mMobile.equals("--")) {
                        try {
                            // Any exception from the dial attempt is caught and reported with the
                            // phone-error toast instead of crashing the screen.
                            PhoneUtils.dial(this, mMobile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TXLDetailActivity.this, R.string.txl_error_phone, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.ibSms:
                if (!AndPermission.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                    ToastUtils.showShortToast(TXLDetailActivity.this, R.string.permission_sendsms_error);
                } else {
                    if (!mMobile.equals("--")) {
                        try {
                            PhoneUtils.sendSms(this, mMobile, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TXLDetailActivity.this, R.string.txl_error_phone, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.ibTelPhone:
                // The landline button uses mTelPhone and reports failures with its own telphone
                // error string.
                if (!mTelPhone.equals("--")) {
                    try {
                        PhoneUtils.dial(this, mTelPhone);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TXLDetailActivity.this, R.string.txl_error_telphone, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    //请求权限回调
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Only failures reported with request code 103 are handled; other codes are ignored.
            if (requestCode == 103) {
                // 是否有不再提醒的选项，有就解释一下
                if (AndPermission.hasAlwaysDeniedPermission(TXLDetailActivity.this, deniedPermissions)) {
                    // When the user has chosen "don't ask again", a runtime request can no longer
                    // succeed, so the library's settings dialog is shown instead.
                    AndPermission.defaultSettingDialog(TXLDetailActivity.this, 103).show();
                } else {
                    ToastUtils.showShortToast(TXLDetailActivity.this, R.string.permission_sendsms_error);
                }
            }
        }
    };
}
