/*
 * Settings screen that shows the app version and offers four actions: back, check for updates,
 * switch area and log out. Update checks go through CheckNewVersion with an UpdateApp as handler,
 * and UpdateApp raises its waiting and result dialogs by showDialog ids, which onCreateDialog here
 * maps back to UpdateApp's dialog builders. Logging out always ends at MainActivity with the login
 * flag cleared; for province builds with a non-guest user, a deregistration request is sent and
 * push is stopped first.
 */
package com.synero.fjfxt_v2.setting;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.login.OAuth;
import com.synero.fjfxt_v2.login.SecondLoginCheck;
import com.synero.fjfxt_v2.login.area.SelectAreaActivity;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.push.BaiduPushUtils;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.updateapp.CheckNewVersion;

import net.synero.common.androidutils.AppUtils;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONObject;

/**
 * 系统设置
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{

	private String TAG = getClass().getSimpleName();

	/**
	 * The layout has to be set before initView, because its findViewById lookups return null
	 * without it.
	 */
	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.setting);
		initView();
	}

	/**
	 * Uses the buttons found in initView, so initComponent must have run first; it also creates
	 * mData and mUpdateApp, which logout and update depend on.
	 */
	@Override
	public void initAppData() {
		super.initAppData();
		setHeadTitle();
        initButton();
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		mData = new LocalData(this);
		String versionName = AppUtils.getAppVersionName(this);
		int versionCode = AppUtils.getAppVersionCode(this);
		// For version name 2.1 and code 7 this gives V2.1.7, which is put into the setting_version
		// text of the version button.
		String version = "V" + versionName + "." + versionCode;
		mBtnVersion.setText(getResources()
				.getString(R.string.setting_version, version));
		// 退出系统
		mBtnExit.setOnClickListener(this);
		// 检查版本更新
		mBtnUpdate.setOnClickListener(this);
		// 区域切换
		mBtnAreaSelect.setOnClickListener(this);
		mUpdateApp = new UpdateApp(this);
	}

	/**
	 * 初始布局
	 */
	private void initView() {
		mBtnUpdate = (Button) findViewById(R.id.btnUpdate);
		mBtnExit = (Button) findViewById(R.id.btnExit);
		mBtnVersion = (Button) findViewById(R.id.btnVersion);
		mBtnAreaSelect = (Button) findViewById(R.id.btnAreaSelect);
	}

	/**
	 * Serves the legacy showDialog ids used by UpdateApp: the pre-check id gives the waiting
	 * dialog, the finished id gives the result dialog, and any other id goes to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return id == UpdateApp.UPDATEDIALOG_PRE ? mUpdateApp.getShowWaitingDialog() : id == UpdateApp.UPDATEDIALOG_OVER ? mUpdateApp.getShowResultDialog() : super.onCreateDialog(id);
	}

	private UpdateApp mUpdateApp;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ibLeftButton:
			finish();
			break;
		case R.id.btnUpdate:
			update();
			break;
		case R.id.btnAreaSelect:
			// 区域选择
			Intent intent = new Intent(this, SelectAreaActivity.class);
			startActivity(intent);
			break;
		case R.id.btnExit:
			logout();
			break;
		default:
			break;
		}
	}

	// 退出登陆
	private void logout() {
		String appVersion = AppShare.getVersionValue(this, "appVersion");
		boolean logout = appVersion.equals("province")
				&& !(mData.getLoginName().equals("guest"));// 省级版本且非访客用户时需注销推送信息
		if (logout) {
			// The logout URL is a template from the APPEXT.LOGIN entry of the current app; its
			// placeholders are filled with the URL-encoded user name, the lower-case MD5 of the
			// password, the stored push ids, device type android and type 2.
			String loginUrl = AppShare.getValue(getApplicationContext(), "curapp").optJSONObject("APPEXT").optString("LOGIN");
			String name = mData.getLoginName();
			String pwd = mData.getPassword();
			String baidu_user_id = mData.getBaiduUserId();
			String baidu_channel_id = mData.getBaiduChannelId();
			String pwdMd5 = OAuth.md5(pwd).toLowerCase();
			loginUrl = loginUrl.replace("@user_name@", Uri.encode(name))
					.replace("@password@", pwdMd5)
					.replace("@baidu_user_id@", baidu_user_id)
					.replace("@baidu_channel_id@", baidu_channel_id)
					.replace("@device_type@", "android")
					.replace("@type@", "2");
			// All three outcomes call exit, so a failed or malformed deregistration still stops
			// push and logs the user out locally.
			SecondLoginCheck secondLoginCheck = new SecondLoginCheck(this);
			SecondLoginCheck.OnResultListerner resultListerner = new SecondLoginCheck.OnResultListerner() {

				@Override
				public void onSuc(Object... params) {
					LogUtils.e(TAG, "注销成功！！！");
					exit();// 退出
				}

				@Override
				public void onFail(Object... params) {
					LogUtils.e(TAG, "未注销推送信息");
					exit();// 退出
				}

				@Override
				public void onJsonError(Object... params) {
					LogUtils.e(TAG, "未注销推送信息");
					exit();// 退出
				}
			};
			secondLoginCheck.setOnResultListerner(resultListerner);
			secondLoginCheck.setLoginDailog(createWaitingDialog());// 登陆对话框
			secondLoginCheck.secondLogin(loginUrl);

		} else {
			// Other builds and guest users skip deregistration and do not stop push.
			toMainActivity();
		}
	}

	// 转到主页面
	private void toMainActivity() {
		// The login flag is cleared first; CLEAR_TOP brings back an existing MainActivity and
		// closes the activities above it, and the zuxiao extra tells it a logout happened.
		mData.setHaslogin(false);
		Intent it = new Intent(this, MainActivity.class);
		it.putExtra("zuxiao", true);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
	}

	// 退出登陆
	private void exit() {
		BaiduPushUtils.stopBdPush(this);
		toMainActivity();
	}

	/**
	 * Does nothing when getAppExt returns null; otherwise its UPDATE entry is the check URL, and
	 * mUpdateApp receives the callbacks that drive the dialogs.
	 */
	private void update() {
		JSONObject obj = getAppExt();
		if (obj != null) {
			String url = obj.optString("UPDATE");
			CheckNewVersion checkNewVersion = new CheckNewVersion(this, url,
					mUpdateApp);
			checkNewVersion.update();
		}
	}
	

	LocalData mData;
	Button mBtnVersion;
	Button mBtnExit;
	Button mBtnUpdate;
	Button mBtnAreaSelect;
}
