/*
 * Shows the saved weather cities as a swipe-to-delete list with one forecast row per city.
 * initAppData reads the saved city string from TQYBUpdateCity, puts it into the @areacode@
 * placeholder of the configured TEMP URL and requests it. bindData groups the returned records by
 * _id with dealData and keeps the first model of each group in mArrayList, which backs the
 * adapter. A swipe deletes a row from the saved cities and from the list, and a tap returns its
 * position to the caller. The add button opens TQYBCitySelectActivity, whose OP_TQYB_UPDATE_CITY
 * event makes this screen reload.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NetworkUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TQYBCityListActivity extends BaseActivity implements
		View.OnClickListener {

	protected SwipeMenuListView mSwipeMenuListView;

	private TQYBCityListAdapter adapter;

	private String areacodes;

	/**
	 * Rows shown by the adapter. The list is cleared before each request and refilled in bindData,
	 * so its indexes match the list positions that both click listeners receive.
	 */
	private ArrayList<TQModel> mArrayList = new ArrayList<TQModel>();

	private TQYBUpdateCity updateCity;

	private LoadingUI mLoadingUI;

	protected Button btnAddCity;

	/**
	 * Handles the single swipe-menu item built by creator, which sits at index 0 and so matches
	 * DELETE.
	 */
	private SwipeMenuListView.OnMenuItemClickListener onMenuClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		public final static int DELETE = 0;

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			switch (index) {
			case DELETE:
				// Posted before the row is removed, so the event carries the _id and position of
				// the row being deleted.
				EventData eventData = new EventData(
						"OP_TQYB_REMOVE_CITY");
				eventData.put("_id", mArrayList.get(position)._id);
				eventData.put("POSITION", position);
				EventData.post(eventData);

				// The saved city is removed by the row's _id, because getCity() may not keep the
				// same order as mArrayList.
				updateCity.removeCity(mArrayList.get(position)._id);
				mArrayList.remove(position);
				// show nodata message
				if (mArrayList.size() == 0) {
					mLoadingUI.showMsg(R.string.tqyb_no_city);

				}
				adapter.notifyDataSetChanged();
				break;
			}
			return false;
		}
	};

	/**
	 * Returns the tapped position as the CURRENTPAGE extra with RESULT_CODE_OK, then closes this
	 * screen.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("CURRENTPAGE", position);
			setResult(TQYBActivity.RESULT_CODE_OK, intent);
			finish();

		}
	};
	/**
	 * Builds one red delete item for each row, 80 dp wide; on a screen with density 2.0, dp2px(80)
	 * gives 160 px.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {

			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					TQYBCityListActivity.this);
			// set item background
			deleteItem.setBackground(R.color.tqyb_delete_red);
			// set item width
			deleteItem.setWidth(dp2px(80));
			// set a icon
			deleteItem.setIcon(R.mipmap.btn_delete);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.tqyb_citylist_layout);
		initView();

	}

	/**
	 * Order matters here: mLoadingUI and updateCity must exist before getData, which uses both.
	 * Registering with EventData lets onEventMainThread receive the update that the city picker
	 * posts, and onDestroy undoes the registration.
	 */
	@Override
	public void initAppData() {
		super.initAppData();
		EventData.register(this);

		mLoadingUI = new LoadingUI(this);
		setHeadTitle();
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		this.getBtnLeft().setOnClickListener(this);
		this.btnAddCity.setOnClickListener(this);

		updateCity = new TQYBUpdateCity(TQYBCityListActivity.this);

		areacodes = updateCity.getCityStr();

		getData();

		initListIiew();

	}

	private void initView() {
		mSwipeMenuListView = (SwipeMenuListView) findViewById(R.id.list);
		btnAddCity = (Button) findViewById(R.id.btnAddCity);

	}

	/**
	 * init ListView
	 */
	private void initListIiew() {

		mSwipeMenuListView.setMenuCreator(creator);
		mSwipeMenuListView.setOnItemClickListener(onItemClickListener);
		mSwipeMenuListView.setOnMenuItemClickListener(onMenuClickListener);
	}

	/**
	 * get ListView data
	 */
	private void getData() {

		String url = getAppExt().optString("TEMP");
		// With no saved cities nothing is requested. Otherwise every @areacode@ in the TEMP URL is
		// replaced by the saved city string.
		if (StringUtils.isEmpty(areacodes)) {
			mLoadingUI.showNodataEmpty();
		} else {
			url = StringUtils
					.replace(url, "@areacode@", areacodes);
			getNetData(url);
		}

	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * get data from server
	 * 
	 * @param url
	 */
	private void getNetData(String url) {
		mLoadingUI.showLoading();
		// Cleared before the request, so a reload replaces the rows instead of adding to them;
		// bindData only appends.
		mArrayList.clear();
		UrlCache.getNetData(url, new IResponseCallBack() {

			@Override
			public void onResponse(String response) {
				mLoadingUI.hide();
				bindData(response, areacodes);

			}

			@Override
			public void onError(String response) {
				mLoadingUI.showError(response);
			}
		});
	}

	/**
	 * binding data
	 * 
	 * @param data
	 * @param areaStr
	 */
	private void bindData(String data, String areaStr) {

		// When the response has no records, the empty state is shown, but the method still goes on
		// and installs an adapter over the empty list.
		JSONArray array = JsonUtil.toJSONArray(data);

		if (JsonUtil.getLength(array) == 0) {
			// no data
			mLoadingUI.showNodataEmpty();
		}

		JSONArray arrayData = dealData(array);

		ArrayList<TQModel> list = new ArrayList<TQModel>();

		if (arrayData != null && arrayData.length() != 0) {

			int arraySize = arrayData.length();
			for (int i = 0; i < arraySize; i++) {

				JSONArray arrayTemp = arrayData.optJSONArray(i);
				ArrayList<TQModel> tempList = TQModel.createList(arrayTemp,
						TQYBCityListActivity.this);

				// Each group holds every record of one _id, and only the first model built from it
				// becomes a row, so a city with several records appears once.
				if (tempList != null && tempList.size() != 0) {
					list.add(tempList.get(0));
				}

			}

		}

		if (list != null && list.size() != 0) {
			mArrayList.addAll(list);
		}

		// set adapter
		adapter = new TQYBCityListAdapter(TQYBCityListActivity.this, mArrayList);
		// A new adapter is made on every load, over the same mArrayList object.
		mSwipeMenuListView.setAdapter(adapter);
	}

	/**
	 * group records by _id
	 * 
	 * @param array
	 * @return
	 */
	private JSONArray dealData(JSONArray array) {
		// Returns null for a null or empty array, and bindData checks for that. Example: records
		// with _id A, B, A give [[A1, A3], [B2]]. Groups follow the order in which each _id first
		// appears, and each inner array keeps the response order.
		JSONArray arrayData = null;
		if (array != null && array.length() != 0) {
			arrayData = new JSONArray();
			int arrayLen = array.length();
			List<String> idList = new ArrayList<String>();
			for (int i = 0; i < arrayLen; i++) {
				String id = array.optJSONObject(i).optString("_id");
				if (i == 0 || !idList.contains(id)) {
					idList.add(id);
				}
			}

			int idCount = idList.size();
			for (int i = 0; i < idCount; i++) {
				String id = idList.get(i);
				JSONArray arrayTemp = new JSONArray();
				// Rescans the whole array for each id, so the cost grows with the number of ids
				// times the number of records.
				for (int j = 0; j < arrayLen; j++) {
					JSONObject obj = array.optJSONObject(j);
					if (obj.optString("_id").equals(id)) {
						arrayTemp.put(obj);
					}
				}
				arrayData.put(arrayTemp);
			}
		}

		return arrayData;
	}

	private JSONArray parseData(JSONArray array, String areaStr) {
		String[] areas;
		JSONArray arrayData = null;
		if (StringUtils.isEmpty(areaStr)) {
			areas = new String[] {};
		} else {
			areas = areaStr.split(",");
		}

		if (areas != null && areas.length != 0
				&& JsonUtil.getLength(array) != 0) {
			int arrayNum = array.length();
			arrayData = new JSONArray();
			for (String area : areas) {
				JSONArray arrayTemp = new JSONArray();
				for (int i = 0; i < arrayNum; i++) {
					JSONObject obj = array.optJSONObject(i);
					String areacode = obj.optString("_id");
					if (area.equals(areacode)) {
						arrayTemp.put(obj);
					}
				}
				arrayData.put(arrayTemp);
			}

		}

		return arrayData;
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

		case R.id.btnAddCity:
			// Reuses this screen's own intent, so its extras travel on to TQYBCitySelectActivity.
			Intent intent = getIntent();
			intent.setClass(TQYBCityListActivity.this,
					TQYBCitySelectActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Subscribe
	public void onEventMainThread(EventData data) {
		// Reloads only on the picker's OP_TQYB_UPDATE_CITY, rebuilding the list from the newly
		// saved cities.
		if (data.getOp().equals("OP_TQYB_UPDATE_CITY")) {
			areacodes = updateCity.getCityStr();
			// With no cities left, the no-city message is shown. When there is also no network
			// connection, the no-network message then replaces it.
			if (areacodes.equals("")) {
				mLoadingUI.showMsg(R.string.tqyb_no_city);
				if (!NetworkUtils
						.hasNetEnviroment(TQYBCityListActivity.this)) {
					mLoadingUI.showMsg(R.string.nonetwork);
				}
			} else {
				getData();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventData.unregister(this);
	}

}
