/*
 * Shows one news item that arrives as JSON text in the "NEWONE" extra: it reads the title, area,
 * time and HTML content, fills the header text views, and renders the content in a WebView through
 * an asset template. initComponent inflates the layout and binds the views first, then initAppData
 * runs initData, initWeb and getData in that order, since initData writes the text views and
 * getData needs mNewDetail. The WebChromeClient sets isFullView, which onClick reads so that back
 * first closes a full-screen custom view. The share menu sends plain text made of title, time and
 * tag-stripped content.
 */
package com.synero.fjfxt_v2.fxkh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.ui.other.LoadingUI;
import com.synero.ui.widget.AlterView.AlertView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 防汛快讯列表详情
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class FXKHDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds the custom view that the WebChromeClient shows full screen; it is visible only while
	 * such a view is attached.
	 */
	public FrameLayout mFullView;
	// 详情
	public WebView mWvNews;
	public TextView mTvTitle;
	public TextView mTvTime;

	/**
	 * Raw JSON text from the intent; initData parses it and then sets it to null, so later code
	 * reads only mNew and mNewDetail.
	 */
	public String mNewString;
	/**
	 * HTML body with the placeholder tokens turned back into "/" and ":"; the page template, the
	 * showNews call and the share text all use it.
	 */
	private String mNewDetail;
	private JSONObject mNew;
	private LoadingUI mLoadingUI;

	private final String TAG = FXKHDetailActivity.class.getSimpleName();
	/**
	 * Tokens in the content that stand for "/" (ASCII_2F) and ":" (ASCII_3A); initData restores
	 * them in one replaceEach pass.
	 */
	private final String ASCII_2F = "$ASCII_2F$";
	private final String ASCII_3A = "$ASCII_3A$";
	/**
	 * True between onShowCustomView and onHideCustomView; decides whether back hides the custom
	 * view or finishes the activity.
	 */
	private boolean isFullView;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.fxkh_detail);
		initView();

	}

	@Override
	public void initAppData() {
		super.initAppData();
		mLoadingUI = new LoadingUI(this);
		setHeadTitle();
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.drawable.title_icon_fx);
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
		mLoadingUI.setOnRefreshListener(this);
		Intent intent = getIntent();
		// With no intent the string is "", and initData parses whatever text this holds.
		mNewString = intent == null ? "": intent.getStringExtra("NEWONE");
		initData();
		initWeb();
		getData();
	}

	private void initView() {
		mWvNews = (WebView) findViewById(R.id.web);
		mTvTime = (TextView) findViewById(R.id.tvTime);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mFullView = (FrameLayout) findViewById(R.id.llView);
	}

	/**
	 * 解析传入的数据
	 */
	private void initData() {
		mNew = JsonUtil.toJSONObject(mNewString);
		mNewString = null;
		String areaname = mNew.optString("area_name");
		// Title falls back to "news_title" and then to ""; {"news_title":"A"} gives "A".
		String title = mNew.optString("title", mNew.optString("news_title", ""));
		// Also rejects the text "null", which a JSON null can turn into; area "X" with title "Y"
		// gives "[X]Y".
		if (StringUtils.isNotBlank(areaname) && !areaname.equals("null")){
			title = String.format("[%s]%s", areaname, title);
		}
		String time = mNew.optString("create_time");
		if (StringUtils.isNotBlank(time) && !time.equals("null")){
			// The time is normalised by DateConfig.repalceTime, then reformatted from "yyyy-MM-dd
			// HH:mm:ss" to month, day and hour, which drops minutes and seconds. A blank time
			// leaves mTvTime unchanged.
			time = TimeUtils.changeDateFormat(DateConfig.repalceTime(time), "yyyy-MM-dd HH:mm:ss", "MM月dd日HH时");
			mTvTime.setText(time.trim());
		}
		mTvTitle.setText(title.trim());

		mNewDetail = mNew.optString("content");// 获取Html内容
		mNewDetail = StringUtils.replaceEach(mNewDetail, new String[]{ASCII_2F, ASCII_3A}, new String[]{"/", ":"});
		LogUtils.d(TAG, "新闻 html 内容 mNewDetail=" + mNewDetail);
	}
/**
 * 重写onClick方法
 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back hides an open custom view instead of finishing; the loading UI's refresh id reloads
		// the page; the right button opens the share menu.
		if (id == R.id.ibLeftButton) {
			if (isFullView) {
				mChromeClient.onHideCustomView();
			} else {
				finish();
			}
		} else if (id == mLoadingUI.getRefreshId()) {
			getData();
		} else if (id == R.id.ibRightButton) {
			showSelectImageDialog();// 分享菜单
		}
	}

	private void initWeb() {
		// JavaScript must be on for the showNews call that onPageFinished makes into the page.
		mWvNews.getSettings().setJavaScriptEnabled(true);// 支持js
		mWvNews.setWebChromeClient(mChromeClient);

		// 设置点击超链接使用当前webview打开,不调用系统浏览器
		mWvNews.setWebViewClient(new WebViewClient() {
			@Override
			/**
			 * 页面加载结束时调用
			 */
			public void onPageFinished(WebView view, String url) {
				LogUtils.d(TAG, "页面加载结束...");
				// 内容作为转义后的JS字符串字面量传入
				mWvNews.loadUrl("javascript:showNews(" + JSONObject.quote(mNewDetail) + ")");
				mLoadingUI.hide();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here keeps every link inside this WebView.
				mWvNews.loadUrl(url);
				return true;
			}
		});
		mWvNews.getSettings().setDefaultTextEncodingName("UTF-8");
	}
/**
 * 加载页面数据
 */
	private void getData() {
		mLoadingUI.show();
		// The template's "@#html_body_content#@" marker is replaced with the raw content. A null
		// base URL loads it with no page origin.
		String htmlData = FileUtils.readAssertFile(getApplicationContext(), "baseShow.html");
		htmlData = htmlData.replace("@#html_body_content#@", mNewDetail);
		mWvNews.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
	}

	/**
	 * H5应答监听
	 */
	private WebChromeClient mChromeClient = new WebChromeClient() {
		// The current custom view and its callback; both are non-null only between a show and the
		// matching hide.
		private View myView = null;
		private CustomViewCallback myCallback = null;

		//重写
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the space the page asks for.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		// 重写
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// If a callback is already held, a new show request just reports the old view hidden,
			// clears it and returns without adding the new view.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}
			mFullView.addView(view);
			isFullView = true;
			mFullView.setVisibility(View.VISIBLE);
			myView = view;
			myCallback = callback;
			mChromeClient = this;
		}
		
		//重写
		@Override
		public void onHideCustomView() {
			// Removes and hides the container only when a view is held; isFullView is cleared in
			// every case.
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				mFullView.removeView(myView);
				mFullView.setVisibility(View.GONE);
				myView = null;
			}
			isFullView = false;
		}
	};

	/**
	 * 分享弹出图标展示列表
	 */
	private void showSelectImageDialog() {
		// Positions 0 to 3 in onItemClick follow this array order; "取消" is the cancel button.
		new AlertView(null, null, "取消", new String[] { "发送短信", "分享到微信","分享到微博", "分享到QQ" }, null, this,
				AlertView.Style.ActionSheet, new AlertView.OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						switch (position) {
						case 0:// 发送短信
							// Here the package is set only when it has a launcher activity, so
							// otherwise the chooser lists every text send handler; the other
							// options set their package with no check.
							if (checkPrograme("com.android.mms")) {
								intent.setPackage("com.android.mms");
							} 
							creatSendIntent(intent);
							break;
						case 1:// 分享到微信
							intent.setPackage("com.tencent.mm");
							creatSendIntent(intent);
							break;
						case 2:// 分享到微博
							intent.setPackage("com.sina.weibo");
							creatSendIntent(intent);
							break;
						case 3:// 分享到QQ
							intent.setPackage("com.tencent.mobileqq");
							creatSendIntent(intent);
							break;
						}
					}
				}).show();
	}

	/**
	 * 分享
	 * 
	 * @param intent
	 */
	private void creatSendIntent(Intent intent) {
		// The chooser runs in a new task because of FLAG_ACTIVITY_NEW_TASK.
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, getSendtext(mTvTitle.getText().toString(), mTvTime.getText().toString(), mNewDetail));
		intent.putExtra(Intent.EXTRA_TITLE, "分享到");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FXKHDetailActivity.this.startActivity(Intent.createChooser(intent, "请选择"));
	}

	/**
	 * 分享的内容
	 * 
	 * @param title
	 * @param time
	 * @param content
	 * @return
	 */
	private String getSendtext(String title, String time, String content) {
		// Title "[X]Y", time "T" and content "<p>a</p>" give "[X]Y\nT\na".
		StringBuilder builder = new StringBuilder();
		builder.append(title).append("\n");
		builder.append(time).append("\n");
		builder.append(delHTMLTag(content));
		return builder.toString();
	}

	/**
	 * 将html标签去除
	 * 
	 * @param htmlStr
	 * @return
	 */
	public static String delHTMLTag(String htmlStr) {
		// Steps run in order: script and style blocks go with their contents, p tags become
		// "\n\r", any other tag is removed, then the result is trimmed. "<p>a</p><b>b</b>" becomes
		// "\n\ra\n\rb" and then "a\n\rb".
		String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
		String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
		String regEx_p = "</?[p|P][^>]*>"; // 定义P的正则表达式
		String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

		Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
		Matcher m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll(""); // 过滤script标签

		Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll(""); // 过滤style标签

		Pattern p_p = Pattern.compile(regEx_p, Pattern.CASE_INSENSITIVE);
		Matcher m_p = p_p.matcher(htmlStr);
		htmlStr = m_p.replaceAll("\n\r"); // 将p标签替换为换行

		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); // 过滤html标签

		return htmlStr.trim(); // 返回文本字符串
	}

/**
 * 检查是否已安装平台
 * @param packName 包名
 * @return 是否安装
 */
	public boolean checkPrograme(String packName) {
		// Lists only launcher activities and returns true on the first one from packName, so a
		// package with no launcher activity gives false.
		boolean flag = false;
		PackageManager pm = this.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		for (ResolveInfo ri : apps) {
			String pn = ri.activityInfo.packageName;
			if (pn.equals(packName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}
