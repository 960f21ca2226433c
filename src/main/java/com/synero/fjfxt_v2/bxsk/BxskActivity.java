/*
 * Shows a scrolling table of stations loaded from the address stored under APPURL in the app
 * config, and opens a detail screen when a row is tapped. initComponent sets the layout and finds
 * the table and loading container. initAppData then wraps that container in a LoadingUI, so
 * initView must run first. The fetched JSON goes to a new BxskAdapter in bindData. The adapter
 * reports row taps through cellViewOnClickListerner, which builds the detail intent in
 * goToActivity.
 */
package com.synero.fjfxt_v2.bxsk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BxskActivity extends BaseActivity implements View.OnClickListener {
	private TableFixHeaders mTable;
	private View mView;
	private LoadingUI mLoadingUI;
	/**
	 * The adapter passes the whole JSON object of the tapped row, not a single cell value.
	 */
	BxskAdapter.CellViewOnClickListerner cellViewOnClickListerner = new BxskAdapter.CellViewOnClickListerner() {

		@Override
		public void onClick(JSONObject jsonObj) {
			goToActivity(jsonObj);
		}
	};
	private String url;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.bxsk);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		mLoadingUI = new LoadingUI(mView);
		mLoadingUI.setOnRefreshListener(this);
		setHeadTitle();
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		// Kept in a field so the refresh button can repeat the same request.
		url = getApp().optString("APPURL");
		getData(url);
	}

	private void initView() {
		mTable = (TableFixHeaders) findViewById(R.id.table);
		mView = findViewById(R.id.flloadingui);
	}

	/**
	 * 获取Android端数据信息
	 */
	private void getData(String url) {
		// The loading view stays up until the callback either hides it or replaces it with the
		// error text.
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

	public void bindData(String result) {
		
		JSONObject obj = JsonUtil.toJSONObject(result);
		LogUtils.d("msg", obj.toString());
		JSONArray array = obj.optJSONArray("data");
		// A response with no data array yields an empty table instead of a null adapter source.
		if (array == null) {
			array = new JSONArray();
		}
		BxskAdapter adapter = new BxskAdapter(this, array);
		adapter.setCellOnClickLiterner(cellViewOnClickListerner);
		mTable.setAdapter(adapter);
		mTable.setRowFoucs(R.color.list_item_selected, R.color.list_item_bg);
	}

	@Override
	public void onClick(View v) {

		final int id = v.getId();
		switch (id) {
		// The refresh button is expected inside the loading view, whose listener was set to this
		// activity.
		case R.id.btnRefresh:
			getData(url);
			break;
		case R.id.ibLeftButton:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转至水库详情页面
	 */
	private void goToActivity(JSONObject obj) {
		Intent it = new Intent(this, BxskDetailActivity.class);
		// The default range comes back as a two-element array of start and end, and DateConfig.END
		// is appended to each.
		String[] defTime = DateConfig.getDefaulDate();
		IntentBean intentBean = new IntentBean();
		intentBean.setType(SQItem.TYPE_RR);
		intentBean.setStartTime(defTime[0] + DateConfig.END);
		intentBean.setEndTime(defTime[1] + DateConfig.END);
		// A missing _id becomes an empty string. The name is trimmed because it can carry padding.
		intentBean.setStationID(obj.optString("_id", ""));
		intentBean.setStationName(obj.optString("name", "").trim());
		intentBean.setStationAddress(obj.optString("address"));

		Bundle bundle = new Bundle();
		// The detail screen has to read the parcel under PARCEL_VALUE inside the bundle stored as
		// VALUE.
		bundle.putParcelable("PARCEL_VALUE", intentBean);
		it.putExtra("VALUE", bundle);
		// The app config is passed as its string form and must be parsed again on the other side.
		it.putExtra("APP", getApp().toString());
		startActivity(it);
	}
}
