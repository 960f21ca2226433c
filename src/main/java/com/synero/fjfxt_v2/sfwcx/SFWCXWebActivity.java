/*
 * Shows a web page named by the content extra in a WebView with JavaScript, zoom, DOM storage and
 * an app cache enabled. initweb configures the view and then chooses what to load. With a network
 * it loads the extra when that is an http or https URL. Without one it loads OFFLINE_WEB_URL from
 * the app extension config. Other cases show the LoadingUI error. The chrome client drives the
 * loading indicator from page progress, and back navigation walks the WebView history before
 * closing.
 */
package com.synero.fjfxt_v2.sfwcx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONObject;

public class SFWCXWebActivity extends BaseActivity implements View.OnClickListener{

	private LoadingUI mLoadingUI;
	protected WebView mWeb;
	private String mUrl;
	/**
	 * True while the loader is shown for a page load, so showLoading is called once per load
	 * rather than on each progress step.
	 */
	private boolean mProgressActive;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.web);
		mWeb = (WebView) findViewById(R.id.webview);
	}

	@Override
	public void initAppData() {
		super.initAppData();
		mLoadingUI = new LoadingUI(this);
		setHeadTitle("值班文档");
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		Intent intent = getIntent();
		if(intent != null){
			mUrl = intent.getStringExtra("content");
		}
		initweb();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initweb(){
		mWeb.clearCache(false);
		WebSettings websettings= mWeb.getSettings();
		websettings.setJavaScriptEnabled(true);		
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setDomStorageEnabled(true);
		// 8 MB, i.e. 1024*1024*8 = 8388608 bytes.
		websettings.setAppCacheMaxSize(1024*1024*8);		
		// A private app directory serves as the cache path.
		String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		websettings.setAppCachePath(appCacheDir);
		websettings.setAllowFileAccess(true);
		websettings.setAppCacheEnabled(true);
		websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {					
				// Returning true always keeps navigation under this method. Links that start with
				// tel: are not loaded at all. Everything else, even a URL with tel: later in the
				// text, is loaded into the same WebView.
				int index = url.indexOf("tel:");
				if(index != 0){
					view.loadUrl(url);
				}				
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});	
		
		mWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100 while the window progress feature expects 0 to
				// 10000, so 45 becomes 4500.
				getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
				if (progress < 100 && !mProgressActive) {
					mLoadingUI.showLoading();
					mProgressActive = true;
				} else if (progress == 100) {
					mLoadingUI.hide();
					mProgressActive = false;
				}
			}
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
					WebStorage.QuotaUpdater quotaUpdater) {
				LogUtils.d("--webview--", "达到最大缓存...");
				// Grants twice the requested size; for example, 8 MB needed gives a 16 MB quota.
				quotaUpdater.updateQuota(requiredStorage * 2);
			}
		});
		// With no network the URL extra is ignored and only the offline URL is tried.
		if(NetworkUtils.hasNetEnviroment(this)){
			if(isWebUrl(mUrl)){
				mWeb.loadUrl(mUrl);
			}else{
				mLoadingUI.showError();
			}
		}else{
			showOfflineWeb();
		}
		mWeb.requestFocus();		
	}
	
	@Override
	public void onBackPressed() {
	   // Back first steps through pages visited in the WebView, and closes the activity only from
	   // the first page.
	   if (mWeb.canGoBack()) {
	       mWeb.goBack();
	   } else {
		   finish();
	   }
	}
	

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		// Only the http and https schemes pass; text with no scheme parses to a null scheme and
		// fails.
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	private void showOfflineWeb() {
		LogUtils.d("---web--", "加载缓存webview");
		JSONObject appExt = getAppExt();
		String offlineurl;
		// A missing extension config is treated like an empty URL and leads to the error view.
		if(appExt != null){
			offlineurl = appExt.optString("OFFLINE_WEB_URL", "");
		}else{
			offlineurl = "";
		}
		if(!StringUtils.isEmpty(offlineurl)){
			mWeb.loadUrl(offlineurl);
		} else {
			mLoadingUI.showError();
		}
	}
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.ibLeftButton:
			finish();
			break;

		default:
			break;
		}
	}
}
