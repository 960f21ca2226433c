/*
 * Shows a web page in a WebView. Its URL comes from the APPURL field of getApp(), with the stored
 * area code substituted for @areacode@. After a load error it falls back once to an
 * OFFLINE_WEB_URL page when narrow conditions hold, and otherwise shows an error panel that
 * reloads the page when tapped. The isError and isLoadedOffline flags are shared by the two
 * WebView clients and refresh, and together they decide when that panel appears. If the extension
 * JSON sets SHARE, a title-bar button opens a sheet that sends the page link by SMS or to named
 * apps.
 */
package com.synero.fjfxt_v2.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.other.LoadingUI;
import com.synero.ui.widget.AlterView.AlertView;

import java.util.List;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NetworkUtils;

import org.json.JSONObject;

/**<pre><p><b>Description: </b></p>
 * 通用WEB界面
 */

public class WebActivity extends BaseActivity implements View.OnClickListener {
	protected WebView mWeb;
	private String mFile;
    private String mShareUrl;
	private LocalData mData;
	/** 自定义加载窗口对象 */
	private LoadingUI mLoadingUI;
	/**
	 * True while the loading dialog is up, so that further progress callbacks below 100 don't call
	 * showLoading again.
	 */
	private boolean mProgressActive;
	/** 是否加载了离线web */
	private boolean isLoadedOffline = false;
	/** 是否发生错误 */
	private boolean isError = false;
	private LinearLayout linearError;
	/**
	 * Read from APPCODE in initAppData; isXqzy uses it once a load error reaches showOfflineWeb.
	 */
	private String appcode;

    private static final String TAG = "webview";
	@Override
	public void initComponent() {
		super.initComponent();
		// The layout must be set before findViewById, or the view lookups below return null.
		setContentView(R.layout.web);
		mWeb = (WebView) findViewById(R.id.webview);
		linearError = (LinearLayout) findViewById(R.id.linearError);
		linearError.setOnClickListener(this);
	}

	@Override
	public void initAppData() {
		super.initAppData();
		mLoadingUI = new LoadingUI(this);
		mData = new LocalData(this);
		setHeadTitle();//中间标题
		initButton();//初始化左右两边控件
		
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		
		appcode = getApp().optString("APPCODE");
		// The share button is shown and wired only when the extension JSON exists and its SHARE
		// flag is true.
		if (getAppExt() != null && getAppExt().optBoolean("SHARE", false)) {
			showRightButton(R.drawable.title_icon_fx);
			getBtnRight().setOnClickListener(this);
		}
		
		// initweb runs last because it reads mData, which is created above, for the area code.
		initweb();
	}

	/** 加载WEB */
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initweb() {
		// 赋值
		mFile = getApp().optString("APPURL").replace("@areacode@", mData.getAreaCode());
		// This is empty when there is no extension JSON; creatSendIntent then shares mFile
		// instead.
		mShareUrl = getAppExt() == null ? "" : getAppExt().optString("SHARE_URL");
		
		// The argument also clears disk files, so the cache is wiped only when a network is
		// present; offline, the stored copy is kept for the LOAD_CACHE_ELSE_NETWORK mode below.
		mWeb.clearCache(NetworkUtils.hasNetEnviroment(getApplicationContext()));// 清除缓存
		WebSettings websettings = mWeb.getSettings();
		websettings.setJavaScriptEnabled(true);// 允许JAVASCRIPT
		websettings.setSupportZoom(true);// 设置允许缩放
		websettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
		//允许Http与Https混合模式
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
			websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		// 启用本地存储和设置缓存大小
		websettings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes.
		websettings.setAppCacheMaxSize(1024 * 1024 * 8); // 设置缓冲大小，8M
		String appCacheDir = getApplicationContext().getDir("cache",Context.MODE_PRIVATE).getPath();
		websettings.setAppCachePath(appCacheDir);// 远程无法响应时使用
		websettings.setAppCacheEnabled(true);
		websettings.setAllowFileAccess(true);// 设置可以访问文件
		// 设置WebView缓存模式
		websettings.setCacheMode(NetworkUtils.hasNetEnviroment(getApplicationContext()) ? 
     		WebSettings.LOAD_DEFAULT // 正常情况下，都是从网络获取数据
             : WebSettings.LOAD_CACHE_ELSE_NETWORK // 无网络时获取本地缓存，有网络时获取远程
	     );
		// Both clients are attached before loadUrl so that the first load's callbacks reach them.
		mWeb.setWebViewClient(webViewClient);
		mWeb.setWebChromeClient(webChromeClient);
		mWeb.loadUrl(mFile);
		mWeb.requestFocus();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first, and closes the screen only when there is
		// no earlier page.
		if (mWeb.canGoBack())
			mWeb.goBack();
		else
			finish();
	}

	/**
	 * Description: 处理控件的点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibRightButton: // 分享
			showSelectImageDialog();
			break;
		case R.id.ibLeftButton:
			finish();
			break;
		case R.id.linearError:
			refresh();
			break;
		}
	}



	/**
	 * Description: 自定义的Web Chrome Client子类
	 */
	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100, while the window progress feature takes 0 to 10000,
			// so 45 becomes 4500.
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);// 设置标题进度
			// The dialog opens once per load and closes only when progress reaches exactly 100.
			if (newProgress < 100 && !mProgressActive) {
				mLoadingUI.showLoading();// 显示进度窗口
				mProgressActive = true;
			} else if (newProgress == 100) {
				mLoadingUI.hide();// 隐藏进度窗口
				mProgressActive = false;
			}
		}
        // 超过了最大缓存设置，仍然不能满足需求
		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,WebStorage.QuotaUpdater quotaUpdater) {
			LogUtils.d(TAG, "达到最大缓存...");
			// Each time the limit is hit, the quota is raised to twice the requested size; a 4 MB
			// request gives an 8 MB quota.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}
	};

    private boolean isXqzy()
    {
        // Used only by showOfflineWeb to decide whether the offline page is allowed.
        return appcode.contains("xqzy");
    }

	/** 刷新 */
	private void refresh() {
		// Clearing the flag lets onReceivedError try the offline fallback once more on this new
		// attempt, and lets onPageStarted reset isError.
		isLoadedOffline = false;
		mWeb.loadUrl(mFile);
	}

	/**
	 * 根据是否错误来显示或者隐藏
	 * 
	 * @param iserror
	 */
	private void errorShowOrHide(boolean iserror) {
		linearError.setVisibility(iserror ? View.VISIBLE : View.GONE);
	}

	/** 显示离线的web */
	private void showOfflineWeb() {
        LogUtils.d(TAG, "加载缓存webview");
		JSONObject jsoExt = getAppExt();
		String offlineurl = "";
		if(jsoExt!=null)
			offlineurl = jsoExt.optString("OFFLINE_WEB_URL", "");
		// All three must hold: an offline URL is configured, the app code contains xqzy, and the
		// area code is 350000; otherwise the error panel is shown at once.
		if (!TextUtils.isEmpty(offlineurl) && isXqzy() && "350000".equals(mData. getAreaCode())) {
			// With this flag already set, onPageStarted for the offline page leaves isError true,
			// so onPageFinished keeps the error panel's state from the failed load.
			isLoadedOffline = true;
			mWeb.loadUrl(offlineurl);
		} else {
			// 告诉用户现在没网络
			errorShowOrHide(true);
		}
	}

	/**
	 * Description: 自定义的WebViewClient子类
	 */
	WebViewClient webViewClient = new WebViewClient() {

		/**
		 * 在转到新的URL时被调用
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView never navigates on its own: URLs that start with
			// tel: are dropped, and any other URL is loaded again in this same WebView.
			if (url.indexOf("tel:") != 0) // tel链接不加载
				view.loadUrl(url);
			return true;
		}
        /**
         * SSL证书错误时取消加载
         */
		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view,
									   final SslErrorHandler handler, SslError error) {
            LogUtils.d(TAG, "onReceivedSslError()");
            LogUtils.d(TAG, "error:"+error.getPrimaryError());
            // Cancelling stops the load rather than going on past the certificate error.
            handler.cancel();
		}

        /** 接收来自web页面的错误 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.d(TAG, "onReceivedError()");
            LogUtils.d(TAG,"onReceivedError()error code :" + errorCode);
			// onPageFinished reads this flag to show the error panel.
			isError = true;
			if (!isLoadedOffline) {// 没有加载过缓存，则加载缓存，防止死循环
				showOfflineWeb();
				// Setting it here as well means a later error, including one from the offline
				// page, won't call showOfflineWeb again until refresh clears the flag.
				isLoadedOffline = true;
			}
		}

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.d(TAG, "onPageFinished()");
            LogUtils.d(TAG, "URL----"+url);
            LogUtils.d(TAG, "isError:"+isError);
            // Panel visibility follows isError as left by onPageStarted and onReceivedError for
            // the current load.
            errorShowOrHide(isError);
        }
       /**
		* Description: 在页面加载开始时调用
		*/
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
            LogUtils.d(TAG, "onPageStarted()");
			// While an offline fallback is in effect, the earlier error is kept rather than reset
			// for the new page.
			if (!isLoadedOffline)
				isError = false;
		};

	};

	private void showSelectImageDialog() {
        new AlertView(null, null, "取消", new String[] { "发送短信", "分享到微信", "分享到微博", "分享到QQ" }, null, this, AlertView.Style.ActionSheet, new AlertView.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // One plain-text ACTION_SEND intent is built per tap; each case only narrows which
                // package may handle it.
                Intent mIntent = new Intent(Intent.ACTION_SEND);
                mIntent.setType("text/plain");
                switch (position) {
                    case 0: //发送短信
                        // SMS is tied to its package only if a launcher activity exists for it;
                        // otherwise the intent is left open to any ACTION_SEND handler.
                        if (checkPrograme("com.android.mms")) {
                            mIntent.setPackage("com.android.mms");
                        }
                        creatSendIntent(mIntent);
                        break;

                    case 1: //分享到微信
                        // Unlike the SMS case, the three app targets set their package without
                        // checking that it is installed.
                        mIntent.setPackage("com.tencent.mm");
                        creatSendIntent(mIntent);
                        break;
                    case 2: // 分享到微博
                        mIntent.setPackage("com.sina.weibo");
                        creatSendIntent(mIntent);
                        break;
                    case 3: // 分享到QQ
                        mIntent.setPackage("com.tencent.mobileqq");
                        creatSendIntent(mIntent);
                        break;
                }
            }
        }).show();

	}

    /** 返回true为包名存在，返回false为包名不存在*/
    public boolean checkPrograme(String pckName) {
        PackageManager pckManager = WebActivity.this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only launcher activities are scanned, so a package with none is reported as absent.
        List<ResolveInfo> list = pckManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resInfo : list) {
            String packageName = resInfo.activityInfo.packageName;
            if (packageName.equals(pckName)) {
                return true;
            }
        }
        return false;
    }

    private void creatSendIntent(Intent intent) {
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        // The share sheet can be reached only after initAppData found the extension JSON non-null.
        // The text is SHARE_MSG followed by SHARE_URL, or by the loaded page URL when SHARE_URL is
        // empty.
        intent.putExtra(Intent.EXTRA_TEXT, getAppExt().optString("SHARE_MSG") + (TextUtils.isEmpty(mShareUrl) ? mFile : mShareUrl));
        intent.putExtra(Intent.EXTRA_TITLE, "分享到");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WebActivity.this.startActivity(Intent.createChooser(intent, "请选择"));
    }
}
