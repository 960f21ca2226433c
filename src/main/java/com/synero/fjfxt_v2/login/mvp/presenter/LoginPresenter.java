/*
 * Drives the login flow. isAutoLogin picks a loginType from how the screen was launched and calls
 * login, which sets the guest flag and calls validateLogin. validateLogin chooses credentials,
 * calls the authorize URL through LoginModelImpl, saves the form data and the area, and passes the
 * returned app list to choiceApp. Picking an app stores it as "curapp" in AppShare and downloads
 * its logo and menu icons. After that, a scheme launch opens the app's menu activity, the province
 * area runs secondLogin, and everyone else goes to MainActivity. The state shared across these
 * steps is loginType, schemeBean and LocalData.
 */
package com.synero.fjfxt_v2.login.mvp.presenter;

import com.synero.fjfxt_v2.common.config.UrlParam;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.Icon;
import com.synero.fjfxt_v2.common.net.NetWork;
import com.synero.fjfxt_v2.common.scheme.SchemeBean;
import com.synero.fjfxt_v2.login.OAuth;
import com.synero.fjfxt_v2.login.SecondLoginCheck;
import com.synero.fjfxt_v2.login.mvp.contract.LoginContract;
import com.synero.fjfxt_v2.login.mvp.model.LoginModelImpl;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.push.BaiduPushUtils;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.util.DownLoadFileUtil;

import java.io.File;
import java.util.Locale;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.ToastUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginContract.Presenter {

    public static final String LOGIN_TYPE_NORMAL = "normal";
    public static final String LOGIN_TYPE_SCHEME = "scheme";
    public static final String LOGIN_TYPE_SKIP = "skip";
    public static final String LOGIN_TYPE_GUEST = "guest";

    /**
     * Must be set before login() is called; a switch on a null String throws NullPointerException.
     */
    public String loginType;
    /**
     * Assigned only inside isAutoLogin. A null value means no scheme launch, and validateLogin and
     * downloadMenuIcon branch on that.
     */
    private SchemeBean schemeBean;

    private LoginActivity loginView;
    private LoginModelImpl loginModel;

    private LocalData mData;

    public LoginPresenter(LoginActivity loginView) {
        this.loginView = loginView;
        loginModel = new LoginModelImpl();
        mData = new LocalData(loginView);
    }

    @Override
    public void saveLoginData() {
        // 保存登录状态和用户名密码
        mData.setLoginName(loginView.getEditLoginName());
        mData.setPassword(loginView.getEditLoginPassword());
        mData.setRememberPassword(loginView.isRememberPassword());
    }

    @Override
    public boolean isProvince() {
        // This is the same code the area screen uses as parent_code, so choosing that screen's
        // province button makes this true.
        return "350000".equals(mData.getAreaCode());
    }

    @Override
    public boolean isGuest() {
        return mData.isGuest();
    }

    @Override
    public boolean isAutoLogin() {
        boolean isAutoLogin = false;

        // The assignment also stores the scheme, or clears it to null. The order of the checks
        // gives a scheme launch priority over skip, and skip priority over guest.
        if ((schemeBean = loginView.getScheme()) != null) {
            isAutoLogin = true;

            loginType = LOGIN_TYPE_SCHEME;
            login();

        } else if (loginView.isSkipLogin()) {
            isAutoLogin = true;

            loginType = LOGIN_TYPE_SKIP;
            login();

        } else if (loginView.isGuestAutoLogin()) {
            isAutoLogin = true;

            loginType = LOGIN_TYPE_GUEST;
            login();

        }

        return isAutoLogin;
    }

    @Override
    public void login() {

        switch (loginType) {
            case LOGIN_TYPE_GUEST:
                mData.setGuest(true);
                // Guest login clears the typed name and password before validating.
                loginView.clearEditLoginData();

                validateLogin();

                break;
            case LOGIN_TYPE_NORMAL:
                mData.setGuest(false);

                validateLogin();

                break;
            case LOGIN_TYPE_SCHEME:
                loginView.setEditLoginName(schemeBean.getUserName());
                loginView.setEditLoginPassword(schemeBean.getPassword());
                mData.setGuest(false);

                validateLogin();

                break;
            case LOGIN_TYPE_SKIP:
                // Skip login opens MainActivity straight away, with no network call.
                loginView.toTarget(false, true, MainActivity.class);

                break;
            default:
                LogUtils.d("error login");
                break;
        }
    }

    @Override
    public void validateLogin() {
        // Without a scheme, an area must already be stored. Otherwise only a toast is shown.
        if (schemeBean == null && StringUtils.isEmpty(mData.getAreaCode())) {
            ToastUtils.showShortToast(loginView, R.string.login_select_Area);
        } else {
            // Non-guest logins go on only when isEditNull() returns true.
            if ((!isGuest()) && !loginView.isEditNull()) {
                return;
            }

            String uid;
            String pwd;

            // Credential precedence: the province area uses fixed account values, guests use the
            // guest values, and everyone else uses the typed fields. A scheme login reads the
            // fields that login() filled from schemeBean.
            if (schemeBean == null) {
                //省厅账户
                if (isProvince()) {
                    uid = "fjadmin";
                } else if (isGuest()) {
                    uid = "fjfxtguest";
                } else {
                    uid = loginView.getEditLoginName();
                }

                if (isProvince()) {
                    pwd = "<PROVINCE_PASSWORD>";
                } else if (isGuest()) {
                    pwd = "<GUEST_PASSWORD>";
                } else {
                    pwd = loginView.getEditLoginPassword();
                }
            } else {
                uid = loginView.getEditLoginName();
                pwd = loginView.getEditLoginPassword();
            }

            // Uri.encode escapes both values so characters such as & or = in a password cannot
            // break the query string.
            String url = String
                    .format(UrlParam.authHost() + "/SCOAuth/PhoneAuthorize.ashx?uid=%s&pwd=%s&drvType=Android&appType=FJSFX_2",
                            Uri.encode(uid), Uri.encode(pwd));
            loginView.showWaitingDialog(true);
            loginModel.requestMenuConfig(url, new IResponseCallBack() {
                @Override
                public void onResponse(String response) {
                    loginView.hideWaitingDialog();

                    String[] result = NetWork.getDataFormat(response, loginView);

                    // getDataFormat returns a status in index 0 and, in index 1, either the app
                    // list JSON or an error message.
                    if (result[0].equals("success")) {
                        // save loginname, password...
                        saveLoginData();
                        JSONArray jsonApp = JsonUtil.toJSONArray(result[1]);

                        JSONObject jsonObjTemp = jsonApp == null || jsonApp.length() == 0 ? null : jsonApp
                                .optJSONObject(0);
                        // Only the first app's APPEXT.AREA is read. For guests, its area_code and
                        // area_name are replaced with the area picked on the selection screen
                        // before it is saved as "curareacode".
                        JSONObject curJo = jsonObjTemp != null ? jsonObjTemp.optJSONObject("APPEXT") : null;// 当前应用的额外配置

                        JSONObject areaOBj = curJo != null ? curJo.optJSONObject("AREA") : null;
                        if (areaOBj != null) {

                            if (isGuest()) {
                                try {
                                    areaOBj.put("area_code", mData.getAreaCode());
                                    areaOBj.put("area_name", mData.getAreaName());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            AppShare.setValue(loginView, "curareacode", areaOBj.toString());
                        }

                        choiceApp(jsonApp);
                        LogUtils.d("show", String.valueOf(jsonApp));
                    } else {
                        loginView.showErrorDialog(result[1]);
                    }

                }

                @Override
                public void onError(String response) {
                    loginView.hideWaitingDialog();
                    String[] result = NetWork.getDataFormat(response, loginView);
                    loginView.showErrorDialog(result[1]);
                }
            });
        }
    }

    @Override
    public void downloadLogo(JSONObject obj) {
        boolean isShowWaiting = false;
        String picPath = "";
        String picurl = obj.optString("APPLICATIONURL", "");
        // APPLICATIONURL can hold several ";"-separated entries. Only the file name of the first
        // one is checked against the local image folder.
        if (!picurl.equals("")) {
            String[] pics = StringUtils.split(picurl, ";");
            picPath = ImageConfig.getNetImagePath(loginView) + File.separator
                    + FileUtils.getFileByPath(pics[0]);
            isShowWaiting = FileUtils.isFileExists(picPath);
        }
        if (!isShowWaiting && !StringUtils.isEmpty(picurl)) {
            DownLoadFileUtil.downLoadFile(picurl,
                    ImageConfig.getNetImagePath(loginView) + "/");
        } else if (isShowWaiting) {
            loginView.showMainLogo(picPath);
        }

        // isShowWaiting actually means "logo already cached". For example, a cached logo is shown
        // at once and the icons then load without a waiting dialog, while a missing logo starts a
        // download and the icons load with the dialog shown.
        final boolean isToDownLoadLogic = !isShowWaiting;

        downloadMenuIcon(obj, isToDownLoadLogic);
    }

    @Override
    public void downloadMenuIcon(JSONObject obj, final boolean isShowWaiting) {
        Icon.downloadIcon(loginView, obj.toString(), new Icon.IconListener() {

            @Override
            public void onPreExecute() {
                loginView.showWaitingDialog(isShowWaiting);
            }

            @Override
            public void onPostExecute() {
                loginView.hideWaitingDialog();

                // A scheme launch looks up both the menu activity and the app config by the
                // scheme's app code. If either is missing, it shows a toast and closes the login
                // screen.
                if (schemeBean != null) {

                    Class<? extends Activity> c = MenuConfig.MENUACTIVITY
                            .get(schemeBean.getAppCode());
                    JSONObject appConfigObj = MenuConfig.findModelJson(schemeBean
                            .getAppCode());
                    if (c != null && appConfigObj != null) {
                        Intent intent = new Intent(loginView, c);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("SCHEME",
                                schemeBean);
                        intent.putExtra("VALUE",
                                bundle);
                        intent.putExtra("APP",
                                appConfigObj.toString());// 应用菜单配置
                        loginView.startActivity(intent);
                        loginView.finish();
                    } else {
                        ToastUtils.showShortToast(loginView,
                                R.string.scheme_illegal_appcode);
                        loginView.finish();
                    }
                } else {
                    // The province area needs a second login before it reaches MainActivity.
                    if (isProvince()) {
                        secondLogin(isShowWaiting);
                    } else {
                        loginView.toTarget(!isShowWaiting, true, MainActivity.class);
                    }
                }

            }
        });
    }

    @Override
    public void secondLogin(final boolean isShowWaiting) {
        // Reads the "curapp" entry that saveApp stored, so this must run after saveApp. Without
        // APPEXT it returns silently and the user stays on the login screen.
        JSONObject appext = AppShare.getValue(loginView.getApplicationContext(),
                "curapp").optJSONObject("APPEXT");
        if (appext == null) {
            return;
        }

        // LOGIN is a URL template. @user_name@ gets the encoded name, @password@ the lower-case
        // MD5 of the password, @device_type@ becomes "android" and @type@ becomes "1".
        String dl = appext.optString("LOGIN");

        final String name = isGuest() ? "guest" : loginView.getEditLoginName();
        final String pass = OAuth
                .md5(isGuest() ? "<GUEST_PASSWORD>" : loginView.getEditLoginPassword())
                .toLowerCase(Locale.ENGLISH);

        dl = dl.replace("@user_name@", Uri.encode(name)).replace("@password@", pass)
                .replace("@device_type@", "android").replace("@type@", "1");

        SecondLoginCheck secondLoginCheck = new SecondLoginCheck(loginView);
        SecondLoginCheck.OnResultListerner mSecondLoginCheckListerner = new SecondLoginCheck.OnResultListerner() {

            @Override
            public void onSuc(Object... values) {
                //伪游客不绑定
                if (!isGuest()) {
                    // 绑定
                    BaiduPushUtils.bindPushWithApikey(loginView);
                }

                // Goes to MainActivity whether or not push binding ran.
                loginView.toTarget(!isShowWaiting, true, MainActivity.class);

            }

            @Override
            public void onFail(Object... values) {
                // Shows the first value that SecondLoginCheck passes back as the failure message.
                loginView.showErrorDialog(values[0].toString());
            }

            @Override
            public void onJsonError(Object... values) {
                loginView.showErrorDialog("用户登录失败！");
            }
        };
        secondLoginCheck.setOnResultListerner(mSecondLoginCheckListerner);
        // SecondLoginCheck gets its own waiting dialog from the view for the duration of the
        // request.
        secondLoginCheck.setLoginDailog(loginView.createWaitingDialog());
        secondLoginCheck.secondLogin(dl);
    }

    @Override
    public void choiceApp(JSONArray jsonApp) {
        int len = jsonApp == null ? 0 : jsonApp.length();

        // No apps shows the no-app dialog. Exactly one app is saved straight away. Two or more are
        // listed by their APPLICATION names in a choice dialog.
        if (len == 0) {
            loginView.showNoAppDialog();
        } else if (len == 1) {
            saveApp(jsonApp, 0);
        } else {
            String[] items = new String[len];

            for (int i = 0; i < len; i++) {
                JSONObject jo = jsonApp.optJSONObject(i);
                items[i] = jo.optString("APPLICATION");
            }

            loginView.showAppChoiceDialog(items, jsonApp);
        }
    }

    @Override
    public void saveApp(JSONArray jsonApp, int which) {

        JSONObject jo = jsonApp.optJSONObject(which);
        String curapp = jo.toString();
        // When APPLICATIONTAG is absent, "shzh" is stored.
        AppShare.setValue(loginView.getApplicationContext(), "applicationtag",
                jo.optString("APPLICATIONTAG", "shzh"));
        // "curapp" is stored before downloadLogo runs, which is what lets secondLogin read it
        // later in the same chain.
        AppShare.setValue(loginView.getApplicationContext(), "curapp", curapp);// 当前应用json

        JSONObject appObject = JsonUtil.toJSONObject(curapp);
        // Passes a fresh object parsed from the saved string, not the entry from the array.
        downloadLogo(appObject);
    }
}
