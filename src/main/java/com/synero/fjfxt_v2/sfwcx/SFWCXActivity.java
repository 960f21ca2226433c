/*
 * Shows a paged list of received messages, newest first, fetched from a URL template in the app
 * config. initAppData builds the adapter over mJsonAryData and requests the first ITEM_COUNT items
 * up to the current time. bindData appends each page into that same array, which the adapter reads
 * directly. mFlag gates requests: getData fetches only when it is GETDATE, getNetData sets
 * WAITING, and a successful response sets PREPARE, which onScroll requires before asking for the
 * next page. Tapping a row opens its url externally or the detail screen.
 */
package com.synero.fjfxt_v2.sfwcx;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.other.LoadingUI;

import java.util.Date;

import net.synero.common.androidutils.IntentUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFWCXActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher, AbsListView.OnScrollListener {
	/**
	 * Fixed start of every requested send_time range; paging moves only the end of the range.
	 */
	private static final String mDefEndTime = "2014-01-01T08:00:00";
	protected ListView mList;
	protected View searchbox;
	private PushAdpter mAdapter;
	private int mCurrentScrollState;
	LocalData mData;
	private static final int GETDATE = 1;
	private static final int WAITING = 2;
	private static final int PREPARE = 3;
	private static final int ITEM_COUNT = 20;	
	private int mFlag = PREPARE;
	private String mLastItemID = "";
	private String mLastTime = "";
	private String mLastTitle = "";

	private JSONArray mJsonAryData = null; // 消息数据

	private String mTitle;
	private LoadingUI mLoadingUI;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.txl);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		searchbox.setVisibility(View.GONE);
		mCurrentScrollState = 0;

		mLoadingUI = new LoadingUI(this);
		mLoadingUI.setOnRefreshListener(this);

		mData = new LocalData(this);
		setHeadTitle();
		initButton();		

		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.drawable.title_icon_tyxz);

		getBtnLeft().setOnClickListener(this);
		hiddenRightButton();

		mList.setOnItemClickListener(this);
		mList.setOnScrollListener(this);

		View emptyView = findViewById(R.id.inc_empty);
		mList.setEmptyView(emptyView);

		mJsonAryData = new JSONArray();
		mAdapter = new PushAdpter(this, mJsonAryData);
		mList.setAdapter(mAdapter);
		
		mFlag = GETDATE;
		// The pattern has no separator between date and time, so the first 10 characters are the
		// date. T is inserted after them, giving yyyy-MM-ddTHH:mm:ss, the same shape as send_time
		// values.
		String now = TimeUtils.date2String(new Date(), "yyyy-MM-ddHH:mm:ss");
		now = now.substring(0, 10)+"T"+now.substring(10, now.length());
		getData(mDefEndTime, now, ITEM_COUNT);
	}

	private void initView() {
		mList = (ListView) findViewById(R.id.list);
		searchbox = this.findViewById(R.id.fl_edit_search);
	}

	private void getData(String starttime, String endtime, int top) {
		String contect_id = mData.getUserid();
		String order = "send_time|desc";
		// The range text opens with [ and closes with ). For later pages the end is the last
		// loaded item's send_time, passed in by onScroll.
		String send_time = "[" + starttime + "," + endtime + ")";
		String baidu_user_id = mData.getBaiduUserId();
		String url = getApp().optString("APPURL");
		// Each @name@ placeholder is replaced in one pass by the value at the same index; for the
		// first page @top@ becomes 20.
		url = StringUtils.replaceEach(url, new String[] { "@orderby@",
				"@sys_user_id@", "@send_time@", "@top@", "@baidu_user_id@" },
				new String[] { order, contect_id, send_time, top + "",
						baidu_user_id });
		LogUtils.d("getData ", "url =" + url);

		// The URL is built and logged in any state, but a request is made only when mFlag is
		// GETDATE.
		if (mFlag == GETDATE) {
			getNetData(url);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ibLeftButton:
			finish();
			break;
		case R.id.btnRefresh:
			String now = TimeUtils.date2String(new Date(), "yyyy-MM-ddHH:mm:ss");
			now = now.substring(0, 10)+"T"+now.substring(10, now.length());
			// Elements are removed in place rather than by replacing the array, because the
			// adapter holds this same array reference. The cleared list shows before the new page
			// arrives.
			while (mJsonAryData.length() > 0) {
				mJsonAryData.remove(0);
			}
			mAdapter.notifyDataSetChanged();
			// Clearing mLastItemID lets onScroll page past any item again after the reload.
			mLastItemID = "";
			mFlag = GETDATE;
			getData(mDefEndTime,  now, ITEM_COUNT);
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mAdapter != null) {
			// Passes the edited text to the adapter's filter, which matches on a worker thread and
			// publishes the result back on the UI thread.
			mAdapter.getFilter().filter(s);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's JSON object comes from the plain tag set in PushAdpter.getView, not from the
		// position.
		JSONObject obj = (JSONObject) view.getTag();
		String url = obj.optString("url", "");
		// An empty url or the literal text null opens the detail screen instead of the browser.
		if(!"".equals(url) && !url.equals("null")){
			// 跳外链
			IntentUtils.openWebIntent(this, url);
		} else {
			Intent it = new Intent(this, SFWCXDetailActivity.class);
			// The detail screen parses TXL_PERSON as JSON. Any type other than push makes it show
			// this object without a network call.
			it.putExtra("TXL_PERSON", obj.toString());
			it.putExtra("APP", getApp().toString());
			it.putExtra("type", "onitemclick");
			startActivity(it);
		}
		
	}

	private void baseDataResest() {
		mTitle = getApp().optString("APPNAME");
		setHeadTitle(mTitle);
	}

	private void getNetData(final String url) {
		mLoadingUI.showLoading();
		// WAITING keeps onScroll from starting another load while this request is in flight.
		mFlag = WAITING;
		UrlCache.getNetData(url, UrlCache.CACHETIME_1m,
				new IResponseCallBack() {

					@Override
					public void onResponse(String response) {
						mLoadingUI.hide();
						bindData(response);
						// Only a successful response moves to PREPARE. onError leaves WAITING, so
						// paging stays stopped until a refresh sets GETDATE again.
						mFlag = PREPARE;
					}

					@Override
					public void onError(String response) {
						mLoadingUI.showError();
					}
				});
	}

	// 绑定消息数据
	private void bindData(String result) {
		// A response without a data array changes nothing. Otherwise the header title is reset
		// from APPNAME and each item is appended after those already loaded.
		JSONArray data = JsonUtil.toJSONObject(result).optJSONArray("data");
		if (data != null) {
			baseDataResest();
			int dataCount = data.length();
			for (int i = 0; dataCount > 0 && i < dataCount; i++) {
				JSONObject jsonObject = data.optJSONObject(i);
				mJsonAryData.put(jsonObject);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads more only while the user scrolls (state not 0), away from the top, with the last
		// row visible and no request pending. Example: with rows 10 to 19 visible out of 20, 10 +
		// 10 == 20, so the 20th item's send_time becomes the new range end.
		if (mCurrentScrollState != 0 && firstVisibleItem != 0
				&& firstVisibleItem + visibleItemCount == totalItemCount
				&& mFlag == PREPARE) {
			try {
				JSONObject jsonObj = mJsonAryData.getJSONObject(totalItemCount-1);
				mFlag = GETDATE;
				LogUtils.d("onScroll", "***************加载更多*********"
						+ firstVisibleItem + "," + visibleItemCount + ","
						+ totalItemCount);
				
				String time = jsonObj.optString("send_time", "");
				String _id = jsonObj.optString("_id", "");
				// If the last item has the same _id as the previous load, no second request is
				// sent.
				if (!mLastItemID.equals(_id)) {
					mLastItemID = _id;
					getData(mDefEndTime, time, ITEM_COUNT);
				} 
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept so that onScroll ignores callbacks that arrive while the list is idle (state 0).
		mCurrentScrollState = scrollState;
	}

	private boolean isRepeatMsg(JSONObject jsonObject) {
		String title = jsonObject.optString("title", "");
		String send_time = jsonObject.optString("send_time", "");
		if (mLastTitle.equals(title) && mLastTime.equals(send_time)) {
			return true;
		} else {
			mLastTitle = title;
			mLastTime = send_time;
			return false;
		}
	}

}
