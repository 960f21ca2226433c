/*
 * Runs the login screen: it reads the name, password and remember choice, or switches to guest
 * mode, and hands validation, auto-login and app selection to a LoginPresenter. It implements the
 * LoginContract.View operations for that presenter. Stored LocalData values fill the fields at
 * start, and an empty stored area code opens the area picker first. Every navigation goes through
 * toTarget, which posts a message to a static handler; the handler builds the Intent with the
 * current app JSON and the guest flag, and can also finish this screen. The EventData bus
 * subscription is registered in initAppData and released in onDestroy.
 */
package com.synero.fjfxt_v2.login.mvp.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.scheme.SchemeBean;
import com.synero.fjfxt_v2.login.area.SelectAreaActivity;
import com.synero.fjfxt_v2.login.mvp.contract.LoginContract;
import com.synero.fjfxt_v2.login.mvp.presenter.LoginPresenter;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.other.LoadingDialog;

import de.greenrobot.event.Subscribe;

import java.lang.ref.WeakReference;

import net.synero.common.androidutils.AppUtils;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginContract.View, View.OnClickListener {
    private EditText mEtName;
    private EditText mEtPwd;
    private Button mBtnLogin;
    private CheckBox mCbRemember;
    private ImageView mIvMainLogo;
    private TextView mTvGuest;
    private LocalData mData;
    private LoadingDialog loadWaitingDialog;
    /**
     * Created with the field, and holds this activity only weakly, so a message still pending
     * after the activity is collected starts nothing.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * 选择地区
     */
    private Button btnArea;
    private LoginContract.Presenter presenter;
    private Intent intent;
    private AlertDialog noAppDialog;
    private AlertDialog appChoiceDialog;
    /**
     * Last value returned by getScheme, which rereads it from the intent on each call.
     */
    private SchemeBean schemeBean;

    @Override
    public void onBeforeInit(Bundle savedInstanceState) {
        super.onBeforeInit(savedInstanceState);
        setNoTitle(true);
        mData = new LocalData(this);
        // The presenter must exist before the area check below, because toTarget reads
        // presenter.isGuest() when it builds the message.
        presenter = new LoginPresenter(this);
        intent = getIntent();
        // With no stored area code, the area picker is queued with isFinish false, so this screen
        // stays underneath it.
        if (StringUtils.isEmpty(mData.getAreaCode()))
            toTarget(false, true, SelectAreaActivity.class);
    }

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.login);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        EventData.register(this);
        // The fields are filled from LocalData before the auto-login check runs.
        initLoginData();
        // 判断是否需要自动登录
        presenter.isAutoLogin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bntLogin:
                // The guest choice is written to LocalData before validation starts; the guest
                // path also empties both fields.
                mData.setGuest(false);
                presenter.validateLogin();
                break;
            case R.id.tvGuest:
                mData.setGuest(true);
                clearEditLoginData();
                presenter.validateLogin();
                break;
            case R.id.btnArea:
                toTarget(false, false, SelectAreaActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 设置登录名显示
     *
     * @param name
     */
    public void setEditLoginName(String name) {
        mEtName.setText(name);
    }

    public void setEditLoginPassword(String psw) {
        mEtPwd.setText(psw);
    }

    public String getEditLoginName() {
        return mEtName.getText().toString();
    }

    public String getEditLoginPassword() {
        return mEtPwd.getText().toString();
    }

    public void setEditNameError(boolean isError) {
        // Passing null clears the field's error marker; true shows the hint string instead.
        mEtName.setError(isError ? getString(R.string.lblnamehit) : null);
    }

    public void setEditPasswordError(boolean isError) {
        mEtPwd.setError(isError ? getString(R.string.lblpwdhit) : null);
    }

    public void setAreaName(String areaname) {
        btnArea.setText(areaname);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventData.unregister(LoginActivity.this);
    }

    @Subscribe
    public void onEventMainThread(EventData event) {
        // Only the area-selection event is handled; its "VALUE" entry is the area name shown on
        // the button.
        if ("LOGIN_SELECT_AREACODE".equals(event.getOp())) {
            setAreaName(event.get("VALUE").toString());
            // 切换地区时，重新判断是否自动登录
            presenter.isAutoLogin();
        }
    }

    private void initView() {
        mEtName = (EditText) findViewById(R.id.etLoginName);
        mEtPwd = (EditText) findViewById(R.id.etLoginPwd);
        mBtnLogin = (Button) findViewById(R.id.bntLogin);
        mCbRemember = (CheckBox) findViewById(R.id.cbRemember);
        mIvMainLogo = (ImageView) findViewById(R.id.ivMainlogo);
        mTvGuest = (TextView) findViewById(R.id.tvGuest);
        btnArea = (Button) findViewById(R.id.btnArea);

        btnArea.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvGuest.setOnClickListener(this);
        // Each watcher carries its field's id, so one watcher class serves both fields.
        mEtName.addTextChangedListener(new EditTextWatcher(R.id.etLoginName));
        mEtPwd.addTextChangedListener(new EditTextWatcher(R.id.etLoginPwd));
    }

    @Override
    public boolean isRememberPassword() {
        return mCbRemember.isChecked();
    }

    @Override
    public void setPasswordCheck(boolean isCheck) {
        mCbRemember.setChecked(isCheck);
    }

    @Override
    public void showMainLogo(String path) {
        // Drawable.createFromPath returns null when the file can't be decoded; the view is then
        // cleared but still made visible.
        Drawable d = Drawable.createFromPath(path);
        mIvMainLogo.setImageDrawable(d);
        mIvMainLogo.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorDialog(String msg) {
        // The first listener only closes the dialog; the second calls validateLogin again and so
        // retries the whole login.
        createMessageDialog(msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.validateLogin();
            }
        }).show();
    }

    @Override
    public void showNoAppDialog() {
        // Built on the first call and reused on every later one.
        if (noAppDialog == null)
            noAppDialog = createMessageDialog(
                    R.string.tishi,
                    R.string.login_noapp,
                    true,
                    false,
                    null,
                    null,
                    R.string.ok,
                    -1
            );
        noAppDialog.show();
    }

    @Override
    public void showAppChoiceDialog(final String[] appnames, final JSONArray array) {
        // Built anew on each call, so the names and array are those of this login's answer.
        appChoiceDialog = createMessageDialogWithItems(R.string.choiceapp, appnames, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    // The tapped row index from appnames is used against array, so both must list
                    // the apps in the same order.
                    presenter.saveApp(array, position);
                }
            });
        appChoiceDialog.show();
    }

    @Override
    public void showWaitingDialog(boolean isShow) {
        // The dialog is created even when isShow is false; false neither shows nor hides it, since
        // hiding is done by hideWaitingDialog.
        if (loadWaitingDialog == null) {
            loadWaitingDialog = createWaitingDialog();
        }
        if (isShow)
            loadWaitingDialog.show();
    }

    @Override
    public void hideWaitingDialog() {
        // The guard lets callers hide before anything was shown.
        if (loadWaitingDialog != null && loadWaitingDialog.isShowing()) {
            loadWaitingDialog.dismiss();
        }
    }

    @Override
    public void toTarget(boolean isDelay, boolean isFinish, Class<?> c) {
        // The guest flag is read now, not when the message is delivered. Example: toTarget(true,
        // true, X) starts X after 1000 ms and then finishes this screen; a zero delay still waits
        // until the current main-thread work ends.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putBoolean("GUEST", presenter.isGuest());
        bundle.putBoolean("VALUE", isFinish);
        msg.what = 0;
        msg.obj = c;
        msg.setData(bundle);
        mHandler.sendMessageDelayed(msg, isDelay ? 1000 : 0);
    }

    @Override
    public SchemeBean getScheme() {
        // Reads a fresh intent rather than the field; the result is null when there is no intent
        // or no "VALUE" bundle.
        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getBundleExtra("VALUE");
        }
        schemeBean = bundle != null ? (SchemeBean) bundle
                .getParcelable("SCHEME") : null;
        return schemeBean;
    }

    @Override
    public boolean isSkipLogin() {
        // A changed version is stored at once, so the check has a side effect. Example: stored
        // "1.0" while "1.1" runs writes "1.1" and returns false; a second call returns whatever
        // haslogin holds.
        boolean isNewVersion = !mData.getAppVersion().equals(AppUtils.getAppVersionName(this));
        if (isNewVersion) {
            mData.setAppVersion(AppUtils.getAppVersionName(this));
        }
        // True only when a login was recorded and the version did not change.
        return !(mData.haslogin() == false || isNewVersion);
    }

    @Override
    public boolean isGuestAutoLogin() {
        // Uses the intent captured in onBeforeInit.
        return intent != null && intent.getBooleanExtra("GUEST_AUTO_LOGIN", false);
    }

    public boolean isEditNull() {
        // Both fields are always checked, so both error markers are refreshed together;
        // commons-lang3 isEmpty counts text made only of spaces as filled.
        int error = 0;
        if (org.apache.commons.lang3.StringUtils.isEmpty(getEditLoginName())) {
            setEditNameError(true);
            error++;
        } else {
            setEditNameError(false);
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(getEditLoginPassword())) {
            setEditPasswordError(true);
            error++;
        } else {
            setEditPasswordError(false);
        }
        // true when both fields are filled in
        return error == 0;
    }

    public void initLoginData() {
        setPasswordCheck(mData.isRememberPassword());
        // The stored password is restored only when the remember flag is set; otherwise the field
        // is blanked.
        setEditLoginPassword(mData.isRememberPassword() ? mData.getPassword() : "");
        setEditLoginName(mData.getLoginName());
        setAreaName(mData.getAreaName());
    }

    public void clearEditLoginData() {
        setEditLoginName("");
        setEditLoginPassword("");
    }

    private class EditTextWatcher implements TextWatcher {
        private int mEditId;

        public EditTextWatcher(int id) {
            mEditId = id;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // A change that removed and inserted nothing leaves the error state as it is.
            if (before == 0 && count == 0)
                return;
            boolean isnull = StringUtils.isEmpty(s.toString());
            // The stored id is compared with the live views' ids to find out which field changed.
            if (mEditId == mEtPwd.getId()) {
                if (isnull)
                    mEtPwd.setError(getString(R.string.lblpwdhit));
                else
                    mEtPwd.setError(null);
            } else if (mEditId == mEtName.getId()) {
                if (isnull)
                    mEtName.setError(getString(R.string.lblnamehit));
                else
                    mEtName.setError(null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    static class MyHandler extends Handler {
        private final WeakReference<LoginActivity> mActivity;

        public MyHandler(LoginActivity activity) {
            mActivity = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity activity = mActivity.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                Intent it = new Intent(activity, (Class<?>) msg.obj);
                // The current app JSON from AppShare goes along as a string, or as "" when none is
                // stored.
                JSONObject obj = AppShare.getValue(BaseApplication.getApplication(), "curapp");
                it.putExtra("APP", obj == null ? "" : obj.toString());
                it.putExtra("GUEST", bundle.getBoolean("GUEST"));
                // CLEAR_TOP removes any activities above an existing instance of the target.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(it);
                // The "VALUE" flag set by toTarget decides whether this screen closes after the
                // launch.
                if (bundle.getBoolean("VALUE", false)) {
                    activity.finish();
                }
            }
        }
    }
}
