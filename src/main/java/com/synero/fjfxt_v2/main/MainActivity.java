/*
 * Runs the main menu screen shown after login: it records the user as logged in, fills a grid from
 * the current app JSON, and passes each tapped item's JSON to MenuConfig. While it sets up, it
 * checks for updates with the URL of the "xtgl" app entry and copies default area values into
 * BaseApplication statics. It also offers to remove two older packages when the day of the month
 * differs from the stored one, and requests file and storage permissions. EventData events either
 * rebind the menu or show a refresh error. A "zuxiao" intent extra sends the user back to login
 * instead, and each resume starts MainService.
 */
package com.synero.fjfxt_v2.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.setting.UpdateApp;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.updateapp.CheckNewVersion;
import com.synero.ui.gridview.CircleFlow;
import com.synero.ui.gridview.HGridView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.Subscribe;

import java.util.Date;
import java.util.List;

import net.synero.common.androidutils.AppUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private CircleFlow mCircle;
    private HGridView mGridView;
    private LocalData mData;
    private UpdateApp mUpdateApp;

    /**
     * Success is ignored and only request code 100 is handled: a permanent denial opens the
     * settings dialog, and any other denial shows a toast.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
        }
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 100) {
                if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this,
                        deniedPermissions)) {
                    // 显示对话框
                    AndPermission.defaultSettingDialog(MainActivity.this,
                            100).show();
                } else {
                    ToastUtils.showShortToast(MainActivity.this,R.string.permission_storge_error);
                }
            }

        }
    };

    @Override
    public void onBeforeInit(Bundle savedInstanceState) {
        super.onBeforeInit(savedInstanceState);
        EventData.register(MainActivity.this);
        mData = new LocalData(this);
        // Set before the "zuxiao" check, so the logout path can reset it to false.
        mData.setHaslogin(true);
        Intent intent = getIntent();
        if (intent != null
                && intent.getBooleanExtra("zuxiao", false)) {
            gotoLoginActivity();
        }
    }

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.fxt_main);
        initView();
    }

    private void initView() {
        mGridView = (HGridView) findViewById(R.id.menu_gridview);
        mCircle = (CircleFlow) findViewById(R.id.menu_circle);
    }

    @Override
    public void initAppData() {
        super.initAppData();
        LogUtils.d("lifeCycle", "onCreate()");
        // Guests see the stored area name plus a fixed suffix; other users see the app JSON's
        // "APPLICATION" value, or an empty title.
        setHeadTitle(mData.isGuest() ? mData.getAreaName() + "防汛通" :
                getApp().optString("APPLICATION", ""));
        initButton();
        mUpdateApp = new UpdateApp(MainActivity.this);
        mUpdateApp.setDialoParam(false, false);
        // The grid size, 3 columns by 4 rows, is set before the adapter is bound.
        mGridView.mCols = 3;
        mGridView.mRows = 4;
        bindMenu(getApp());
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped view's tag is read as that item's JSON object.
                JSONObject son = (JSONObject) view.getTag();
                MenuConfig.gotoMenuItem(MainActivity.this, son);
            }
        });
        autoCheckUpdate();
        initDefualtArea();
        // 检查手机上是否存在老版本的防汛通，如果有的话，建议其卸载
        uninstallOldVersion();

        PermissionRequest permissionRequest = new PermissionRequest(this,listener);
        permissionRequest.requestFileSystemPermission();
        permissionRequest.requestStorgePermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("lifeCycle", "onResume()");
        // Runs on every resume; calling startService on a running service only delivers another
        // start request.
        Intent intent = new Intent(this, MainService.class);
        startService(intent);
    }

    @Override
    public void onStart() {
        LogUtils.d("lifeCycle", "onStart()");
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("lifeCycle", "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("lifeCycle", "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventData.unregister(MainActivity.this);
        // Cancels the OkHttp requests tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
        LogUtils.d("lifeCycle", "onDestroy()");
    }

    private void bindMenu(JSONObject obj) {
        MenuAdapter menuAdapter = new MenuAdapter(obj);
        mGridView.setAdapter(menuAdapter);
        mGridView.setFlowIndicator(mCircle);
    }

    @Subscribe
    public void onEventThreadMain(EventData data) {
        String key = data.getOp();
        switch (key) {
            case "MAIN_MENU_REFRESH_SUCCESS":
                try {
                    // "VALUE" holds the new menu as JSON text; if it fails to parse, the error is
                    // only printed and the old menu stays.
                    JSONObject obj = new JSONObject(data.get("VALUE").toString());
                    bindMenu(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "MAIN_MENU_REFRESH_FAILED":
                ToastUtils.showShortToast(this, R.string.refresh_menu_error);
                break;
            default:
                break;
        }
    }

    private void gotoLoginActivity() {
        // With haslogin false, LoginActivity.isSkipLogin returns false, so login is required
        // again.
        mData.setHaslogin(false);
        Intent it = new Intent(this, LoginActivity.class);
        it.putExtra("zuxiao", true);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Maps UpdateApp's two dialog ids to its dialogs; any other id goes to the default
        // handling.
        return id == UpdateApp.UPDATEDIALOG_PRE ? mUpdateApp
                .getShowWaitingDialog()
                : id == UpdateApp.UPDATEDIALOG_OVER ? mUpdateApp
                .getShowResultDialog() : super.onCreateDialog(id);
    }

    private void autoCheckUpdate() {
        String url = getUpdateUrl();
        CheckNewVersion mChekNewVersion = new CheckNewVersion(MainActivity.this, url,
                mUpdateApp);
        mChekNewVersion.checkUpdate(1);
    }

    /**
     * Returns the "UPDATE" value of the first "xtgl" entry that has an APPEXT object, skipping
     * entries without one, or "" when none matches. Example: APPS [{xtgl}, {xtgl,
     * APPEXT:{UPDATE:"u"}}] gives "u".
     */
    private String getUpdateUrl() {
        String url = "";
        JSONObject app = getApp();
        JSONArray arr = app.optJSONArray("APPS");
        int len = JsonUtil.getLength(arr);
        for (int i = 0; i < len; i++) {
            JSONObject son = arr.optJSONObject(i);
            if ("xtgl".equals(son.optString("APPCODE", ""))) {
                JSONObject obj = son.optJSONObject("APPEXT");
                if (obj != null) {
                    url = obj.optString("UPDATE", "");
                    break;
                }
            }
        }
        return url;
    }

    private void initDefualtArea() {
        JSONObject appJson = AppShare.getValue(
                getApplicationContext(), "curapp");
        JSONObject appext = appJson.optJSONObject("APPEXT");
        if (null != appext) {
            // optString gives "" for missing keys, so absent values become empty statics shared
            // across the whole app.
            String defaultname = appext.optString("DEFAULT_AREA_NAME");
            String defaultcode = appext.optString("DEFAULTCODE");
            BaseApplication.mDefaultAreaName = defaultname;
            BaseApplication.mDefaultAreaCode = defaultcode;
            LogUtils.d("Main", "mDefaultAreaName=" + BaseApplication.mDefaultAreaName + " mDefaultAreaCode=" + BaseApplication.mDefaultAreaCode);
        }
    }

    private void uninstallOldVersion() {
        Date today = new Date();
        // Only the day of the month, 1 to 31, is compared: a launch on the 5th after one on any
        // earlier 5th is skipped.
        int day = today.getDate();
        boolean needcheck = day != mData.getUninstallNoticeDay();
        LogUtils.d("MainAct", "needcheck=" + needcheck);
        if (needcheck) {
            // The day is saved before any dialog appears, so keeping the old app still silences
            // the prompt until the day changes.
            mData.setUninstallNoticeDay(day);
            uninstallAPKIfexist("net.synero.fjfxb_newip");
            uninstallAPKIfexist("net.synero.fjfxb");
        }
    }

    private void uninstallAPKIfexist(final String packagename) {
        final PackageManager pm = this.getPackageManager();
        // A null launch intent is taken to mean the package is absent; one dialog opens per
        // package found, so two can stack.
        Intent intent = pm.getLaunchIntentForPackage(packagename);
        if (intent != null) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("系统检测到您是手机上有安装旧版的福建防汛通，建议您卸载")
                    .setPositiveButton("卸载",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    AppUtils.uninstallApp(MainActivity.this,
                                            packagename);
                                }
                            }).setNegativeButton("保留", null).show();
        } else {
            LogUtils.d("MainActivity", "手机上不存在该应用了");
        }
    }
}
