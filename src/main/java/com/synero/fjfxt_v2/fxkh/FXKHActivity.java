/*
 * Shows a paged list of items fetched from one of three feed URLs, chosen by header radio buttons.
 * Choosing a tab reads a URL template from the app's extension config, resets the page to 0 and
 * fetches. Scrolling to the bottom raises the page number and fetches again. Responses come back
 * through UrlCache callbacks into bindData, which merges rows into mData, rebuilds the adapter and
 * clears the loading flag. mPageIndex, mIsFinish, mIsLoading and mScrollState are shared by the
 * scroll listener and those callbacks, and together they decide when another page may be
 * requested.
 */
package com.synero.fjfxt_v2.fxkh;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;
import com.synero.util.WebUtil;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 防汛抗旱
 *
 */
public class FXKHActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	public ListView mList;
	public RadioGroup mRgHeader;
	private LoadingUI mLoadingUI;
	/**
	 * Page number put into the URL. At 0, bindData replaces the rows instead of appending to them.
	 */
	private int mPageIndex = 0;
	private String mUrl;
	private FXKHAdpter mDataAdpter;
	private JSONArray mData;

	/**
	 * Set once a response brings no rows, which stops further paging until a first-page reload
	 * brings data.
	 */
	private boolean mIsFinish = false;
	private int mScrollState = 0;
	/**
	 * Blocks a second page request while one from scrolling is pending; bindData clears it.
	 */
	private boolean mIsLoading = false;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.fxkh);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		mLoadingUI = new LoadingUI(FXKHActivity.this);
		setHeadTitle();
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		mLoadingUI.setOnRefreshListener(this);
		mRgHeader.setOnCheckedChangeListener(this);
		mList.setOnItemClickListener(this);
		mList.setOnScrollListener(this);
		// Acts as if the first tab were chosen so data loads when the screen opens; group is
		// passed as null and is not read.
		onCheckedChanged(null, R.id.rbFangxun);
	}

	private void initView() {
		mList = (ListView) findViewById(R.id.list);
		mRgHeader = (RadioGroup) findViewById(R.id.rgHeader);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ibLeftButton:
			finish();
			break;
		default:
			// The LoadingUI retry button refetches the current page without resetting it.
			if (id == mLoadingUI.getRefreshId()) {
				getData();
			}
			break;
		}
	}

	private void reGetDate() {
		LogUtils.d("---", "reGetDate()");
		mPageIndex = 0;
		getData();
	}

	private void getData() {

		// The @pi@ placeholder takes the page number; on page 2, for example, it becomes 2.
		String temp = StringUtils.replace(mUrl, "@pi@", mPageIndex + "");
		LogUtils.d("---", "getData()");
		getNetData(temp);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbFangxun:
			mUrl = getAppExt().optString("FANGXUN", "");
			break;
		case R.id.rbShixian:
			mPageIndex = 1;
			mUrl = getAppExt().optString("SHIXIAN", "");
			break;
		case R.id.rbKanghang:
			mUrl = getAppExt().optString("KANGHANG", "");
			break;
		default:
			break;
		}
		// The chosen template is encoded here, before getData fills in the page placeholder.
		mUrl = WebUtil.encodeUrl(mUrl, "utf-8");
		LogUtils.d("-----", "onCheckedChanged mUrl=" + mUrl);
		reGetDate();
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
			public void onError(String response) {
				mLoadingUI.showError(response);
			}
		});
	}

	private void bindData(String result) {
		JSONObject obj = JsonUtil.toJSONObject(result);
		JSONArray array = obj.optJSONArray("data");
		// A null response or a missing or empty data array marks the list finished.
		mIsFinish = result == null || array == null || array.length() == 0 ? true : false;
		LogUtils.d("----", "mIsFinish=" + mIsFinish);
		if (mPageIndex == 0 && (array == null || array.length() == 0)) {
			mLoadingUI.showError(R.string.nodata);
		}
		// The first page starts a new row set; a later page is appended to the rows already shown.
		JSONArray rows = mPageIndex == 0 || mData == null ? new JSONArray() : mData;
		for (int i = 0; array != null && i < array.length(); i++) {
			rows.put(array.opt(i));
		}
		mData = rows;
		// The first visible row is read before the new adapter resets the list, so an appended
		// page keeps its scroll place while page 0 jumps to the top.
		int first = mList.getFirstVisiblePosition();
		mDataAdpter = new FXKHAdpter(mData);
		mList.setAdapter(mDataAdpter);
		mList.setSelection(mPageIndex == 0 ? 0 : first);
		mIsLoading = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, FXKHDetailActivity.class);
		intent.putExtra("APP", getApp().toString());
		// The tag is the row JSONObject set by FXKHAdpter.getView, passed on as JSON text.
		intent.putExtra("NEWONE", view.getTag().toString());
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (mUrl != null && totalItemCount != 0) {
			if (visibleItemCount + firstVisibleItem == totalItemCount) {
				// Scroll state 0 is idle, so a page is requested only once scrolling has stopped
				// at the bottom. firstVisibleItem != 0 stops a list that fits on screen from
				// paging.
				if (!mIsFinish && mScrollState == 0 && !mIsLoading && firstVisibleItem != 0) {
					mIsLoading = true;
					mPageIndex++;
					getData();
					System.out.println("onScroll load data");
				}
			}
		}
	}
}
