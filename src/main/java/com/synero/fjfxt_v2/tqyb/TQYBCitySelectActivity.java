/*
 * Lets the user pick weather cities from a grouped grid and saves the choice. The CITY URL is
 * fetched, parseData flags each record's isselected from the cities already saved in
 * TQYBUpdateCity, and TQYBCitySelectAdapter groups the records and tracks taps. The confirm button
 * saves the adapter's selection, closes the screen and posts OP_TQYB_UPDATE_CITY so that the city
 * list reloads. The back button and the back key leave without saving.
 */
package com.synero.fjfxt_v2.tqyb;

import android.view.View;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import java.util.ArrayList;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TQYBCitySelectActivity extends BaseActivity implements
		View.OnClickListener {

	protected ExpandableListView mExpandListView;

	private TQYBCitySelectAdapter mAdapter;

	private LoadingUI mLoadingUI;

	private TQYBUpdateCity updateCity;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.tqyb_select_city_layout);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();

		setHeadTitle();
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.mipmap.btn_ok);
		this.getBtnLeft().setOnClickListener(this);
		this.getBtnRight().setOnClickListener(this);

		// set LoadingUI
		mLoadingUI = new LoadingUI(this);

		// new updateCity
		updateCity = new TQYBUpdateCity(TQYBCitySelectActivity.this);

		// set adapter for mExpandListView
		mAdapter = new TQYBCitySelectAdapter(this, null);
		// An adapter over null shows no groups, so the list has an adapter while the data loads,
		// and updateCity reads an empty selection if confirm is pressed early.
		mExpandListView.setAdapter(mAdapter);

		getData();
	}

	private void initView() {
		mExpandListView = (ExpandableListView) findViewById(R.id.expandablelistview);
	}

	private void getData() {
		String url = getAppExt().optString("CITY");
		getNetData(url);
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

	/**
	 * @param result
	 */
	private void bindData(String result) {
		// Records come from the response's data array. If flagging throws, the same array is used
		// with whatever flags were set before the error.
		JSONArray array = JsonUtil.toJSONObject(result).optJSONArray("data");

		try {
			array = parseData(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A fresh adapter replaces the empty one; it regroups the flagged records and seeds its
		// selection from them.
		mAdapter = new TQYBCitySelectAdapter(TQYBCitySelectActivity.this, array);
		mExpandListView.setAdapter(mAdapter);

		// 展开所有
		int groupCount = mAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mExpandListView.expandGroup(i);
		}

		// 不可关闭 group
		mExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

	}

	/**
	 * 解析数据 对城市进行判断
	 * 
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	private JSONArray parseData(JSONArray array) throws JSONException {

		if (array != null && array.length() != 0) {
			int arraySize = array.length();
			// Every record starts unselected and is set to true when its areacode equals any saved
			// city. For example, saved {"350102"} marks only the record whose areacode is
			// "350102".
			String[] areas = updateCity.getCity();
			for (int i = 0; i < arraySize; i++) {
				JSONObject obj = array.optJSONObject(i);
				String tempArea = obj.optString("areacode");
				obj.put("isselected", false);
				for (String area : areas) {
					if (area.equals(tempArea)) {

						obj.put("isselected", true);
					}
				}

			}
		}
		return array;

	}

	public void updateCity() {
		ArrayList<String> selectList = mAdapter.getSelectData();
		String[] areas = new String[] {};
		// A null or empty selection still reaches addCity, as an empty array.
		if (selectList != null && selectList.size() != 0) {
			areas = selectList.toArray(new String[selectList.size()]);
		}
		LogUtils.d("area", areas.length + "");
		updateCity.addCity(areas);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ibLeftButton:
			finish();
			break;

		case R.id.ibRightButton:
			// The selection is saved before the event is posted, so the list screen reads the new
			// cities when it reloads.
			updateCity();
			finish();
			EventData.post(new EventData("OP_TQYB_UPDATE_CITY"));
			break;

		default:
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();

	}

}
