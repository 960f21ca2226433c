/*
 * Shows a work unit's contact card from a JSON string passed in the launching Intent, with three
 * phone numbers, two ISAT numbers, fax, email, address and postcode. initComponent inflates the
 * layout, binds the text views and asks for contact permissions. initAppData parses the extra,
 * fills the views through showPerson, then calls bindListener, which attaches per-number dial and
 * SMS handlers. Each number is copied into a final local when its handler is created, so a handler
 * dials the value it saw at bind time. Missing values show as "--", and every handler skips that
 * placeholder.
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
public class TXLUnitDetailActivity extends BaseActivity implements View.OnClickListener {

    protected TextView mTvDanwei, mTvIsatphone1, mTvIsatphone2, mTvAddress, mTvFax1, mTvFax2,
            mTvEmail, mTvPostCode, mTvPhone1, mTvPhone2, mTvPhone3;

    protected String mPersonString;

    private JSONObject mPerson;

    /**
     * These hold the normalized phone strings, possibly "--"; bindListener reads them, so they
     * must be set before it runs.
     */
    private String mPhone1, mPhone2, mPhone3;
    private String mIsatPhone1, mIsatPhone2;

    private PermissionRequest permissionRequest;

    @Override
    public void initComponent() {
        super.initComponent();
        // The layout must be set before initView, or findViewById finds nothing.
        setContentView(R.layout.txl_unit_detail);
        initView();
        //获取权限
        permissionRequest = new PermissionRequest(this, listener);
        // listener comes from a field initializer, so it is already assigned when passed to
        // PermissionRequest.
        permissionRequest.requestContactPermission();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);

        Intent intent = getIntent();
        // Without the extra, getStringExtra gives null, and that is what toJSONObject receives.
        mPersonString = intent == null ? "" : intent.getStringExtra("TXL_PERSON");

        getBtnLeft().setOnClickListener(this);

        mPerson = JsonUtil.toJSONObject(mPersonString);
        showPerson();
        // Must follow showPerson: bindListener copies mPhone1..3 and mIsatPhone1..2 into its
        // arrays, and before showPerson those fields are still null.
        bindListener();
    }

    private void initView() {
        mTvDanwei = findViewById(R.id.tvDanwei);
        mTvPhone1 = findViewById(R.id.tvPhone1);
        mTvPhone2 = findViewById(R.id.tvPhone2);
        mTvPhone3 = findViewById(R.id.tvPhone3);
        mTvIsatphone1 = findViewById(R.id.tvIsatphone1);
        mTvIsatphone2 = findViewById(R.id.tvIsatphone2);
        mTvAddress = findViewById(R.id.tvAddress);
        mTvFax1 = findViewById(R.id.tvFax1);
        mTvFax2 = findViewById(R.id.tvFax2);
        mTvEmail = findViewById(R.id.tvEmail);
        mTvPostCode = findViewById(R.id.tvPostCode);
    }

    private void showPerson() {
        // The first phone is taken from the "mobileid" key, not from a "phone1" key.
        mPhone1 = getValue(mPerson.optString("mobileid", ""));
        mPhone2 = getValue(mPerson.optString("phone2", ""));
        mPhone3 = getValue(mPerson.optString("phone3", ""));
        mIsatPhone1 = getValue(mPerson.optString("isatphone", ""));
        mIsatPhone2 = getValue(mPerson.optString("isatphone2", ""));

        mTvPhone1.setText(mPhone1);
        mTvPhone2.setText(mPhone2);
        mTvPhone3.setText(mPhone3);

        mTvIsatphone1.setText(mIsatPhone1);
        mTvIsatphone2.setText(mIsatPhone2);

        mTvDanwei.setText(getValue(mPerson.optString("workunit", "")));
        mTvAddress.setText(getValue(mPerson.optString("unit_address", "")));
        mTvFax1.setText(getValue(mPerson.optString("unit_fax", "")));
        mTvEmail.setText(getValue(mPerson.optString("email", "")));
        mTvFax2.setText(getValue(mPerson.optString("fax", "")));
        mTvPostCode.setText(getValue(mPerson.optString("unit_code", "")));
    }

    /**
     * Turns text equal to "null" ignoring case, or text StringUtils counts as empty, into "--".
     * For example, "Null" becomes "--" and "12345" is returned unchanged.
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

    private void bindListener() {
        // The arrays are parallel by index: phones[i] goes with views_phones[i] and views_sms[i],
        // and phones_isat[i] goes with views_isat[i].
        String[] phones = {mPhone1, mPhone2, mPhone3};
        String[] phones_isat = {mIsatPhone1, mIsatPhone2};
        View[] views_isat = {findViewById(R.id.ibIsatphone1),
                findViewById(R.id.ibIsatphone2)};
        View[] views_phones = {findViewById(R.id.ibPhone1),
                findViewById(R.id.ibPhone2), findViewById(R.id.ibPhone3),};
        View[] views_sms = {findViewById(R.id.ibSms1),
                findViewById(R.id.ibSms2), findViewById(R.id.ibSms3)};

        // The loop runs three times because views_sms has three entries; phones and views_phones
        // must have at least that many, or indexing throws.
        for (int i = 0; i < views_sms.length; i++) {
            // A fresh final copy in each iteration gives each anonymous listener its own number;
            // with i = 1 both handlers use mPhone2.
            final String phone = phones[i];
            views_phones[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AndPermission.hasPermission(TXLUnitDetailActivity.this, Manifest.permission.CALL_PHONE)) {
                        ToastUtils.showShortToast(TXLUnitDetailActivity.this, R.string.permission_sendsms_error);
                    } else {
                        // "--" means the value was absent, so the tap is ignored without a toast.
                        if (!phone.equals("--")) {
                            try {
                                PhoneUtils.dial(TXLUnitDetailActivity.this, phone);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(TXLUnitDetailActivity.this, R.string.txl_error_phone, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            views_sms[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AndPermission.hasPermission(TXLUnitDetailActivity.this, Manifest.permission.CALL_PHONE)) {
                        ToastUtils.showShortToast(TXLUnitDetailActivity.this, R.string.permission_sendsms_error);
                    } else {
                        if (!phone.equals("--")) {
                            try {
                                PhoneUtils.sendSms(TXLUnitDetailActivity.this, phone, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(TXLUnitDetailActivity.this, R.string.txl_error_phone, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            // The ISAT arrays hold only two entries, so this guard stops i = 2 from indexing past
            // them.
            if (i < views_isat.length) {
                final String isat = phones_isat[i];
                // Each ISAT button is hidden here even though it still gets a click listener.
                views_isat[i].setVisibility(View.GONE);
                views_isat[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AndPermission.hasPermission(TXLUnitDetailActivity.this, Manifest.permission.CALL_PHONE)) {
                            ToastUtils.showShortToast(TXLUnitDetailActivity.this, R.string.permission_sendsms_error);
                        } else {
                            if (!isat.equals("--")) {
                                try {
                                    PhoneUtils.dial(TXLUnitDetailActivity.this, isat);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(TXLUnitDetailActivity.this, R.string.txl_error_phone, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The title bar's back button is the only view routed through this method; the number
        // buttons use the listeners made in bindListener.
        if (id == R.id.ibLeftButton) {
            finish();
        }
    }

    //请求权限回调
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Only request code 103 gets a response; failures under other codes pass silently.
            if (requestCode == 103) {
                // 是否有不再提醒的选项，有就解释一下
                if (AndPermission.hasAlwaysDeniedPermission(TXLUnitDetailActivity.this, deniedPermissions)) {
                    // If any denied permission is marked "never ask again", this opens the
                    // library's default settings dialog; otherwise a short toast explains the
                    // denial.
                    AndPermission.defaultSettingDialog(TXLUnitDetailActivity.this, 103).show();
                } else {
                    ToastUtils.showShortToast(TXLUnitDetailActivity.this, R.string.permission_sendsms_error);
                }
            }
        }
    };

}
