/*
 * Loads detail records for one station and time and lists them as label and value rows. The
 * IntentBean comes as parcelable "PARCEL_VALUE" inside the "VALUE" bundle; getData fills the
 * GQ_URL template from getAppExt with its station id and start time, and UrlCache returns the
 * response to a callback. On success bindData passes the whole JSON object to GQDetailAdapter; on
 * error the loading UI shows the message.
 */
package com.synero.fjfxt_v2.gqxx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详情页面，按站点和时间请求数据并以列表展示
 * 
 */
public class GQDetailActivity extends BaseActivity implements View.OnClickListener {
	private String mGQUrl = "";
	private LoadingUI mLoadingUI;
	ListView mListView;
	TextView tvNodata;
	private String mStcd = "";
	GQDetailAdapter adapter;
	private Intent intent;
	private IntentBean intentBean;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.gqxx_detail_layout);
		initView();
	};

	@Override
	public void initAppData() {
		super.initAppData();
		mLoadingUI = new LoadingUI(this);
		initButton();
		setHeadTitle(getString(R.string.gqxx_title));
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		intent = getIntent();
		// Set before any adapter, so tvNodata shows whenever the adapter has no rows.
		mListView.setEmptyView(tvNodata);
		Bundle data = (intent == null ? null : intent.getBundleExtra("VALUE"));
		// A bundle without "PARCEL_VALUE" yields null here, and getData then skips the request.
		intentBean = (data == null ? new IntentBean() : (IntentBean) data.getParcelable("PARCEL_VALUE"));
		getData();
	}

	private void initView() {
		mListView = (ListView)findViewById(R.id.gqxx_listview);
		tvNodata = (TextView)findViewById(R.id.tvNodata);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ibLeftButton:
			finish();
			break;
		default:
			break;
		}
	}
/**
 * 获取数据
 */
	private void getData() {
		if(intentBean != null){
			String time = intentBean.getStartTime();
			String mStcd = intentBean.getStationID();
			String url = getAppExt().optString("GQ_URL");
			// Template "a@stcd@b@time@" with station "S1" and time "T" becomes "aS1bT".
			url = StringUtils.replaceEach(url, new String[]{"@stcd@","@time@"}, new String[]{mStcd, time});
			LogUtils.d("URL", url);
			getNetData(url);
		}
	}

	/**
	 * 请求数据
	 * @param url 请求URL
	 */
	private void getNetData(String url) {
		mLoadingUI.showLoading();
		UrlCache.getNetData(url, new IResponseCallBack() {
			@Override
			public void onResponse(String result) {
				// Error responses leave the list as it was and show the message in the loading UI.
				mLoadingUI.hide();
				bindData(result);
			}

			@Override
			public void onError(String msg) {
				mLoadingUI.showError(msg);
			}
		});
	}

	/**
	 * 加载数据
	 * @param result 请求返回结果
	 */
	private void bindData(String result) {
		JSONArray dataArray = null;
		JSONObject json = JsonUtil.toJSONObject(result);
		// An empty object or a missing "data" key gives null; only the no-data text changes, and
		// the adapter is still built below and yields no rows.
		dataArray = (json.length() == 0 ? null : json.optJSONArray("data"));
		if (dataArray == null || dataArray.length() == 0)
			tvNodata.setText(getResources().getString(R.string.gqxx_nodata));
		// A new adapter replaces the old one on every response.
		adapter = new GQDetailAdapter(getApplicationContext(), json);
		mListView.setAdapter(adapter);
	}
}
