/*
 * Loads short-duration rainfall for the parameters in paramBean and shows it grouped and fully
 * expanded in an expandable list. It also passes a flat filtered set and a station count up
 * through mDataListener. getData builds the URL from the "DLSJY" template, and the network
 * response goes to bindData. The refresh button of LoadingUI calls changeData through onClick, and
 * a child click opens RainDetailActivity with that row's tagged object.
 */
package com.synero.fjfxt_v2.rainfall;

import android.view.View;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.fjfxt_v2.rainfall.base.DlsjyDataFilter;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LoadingUI;

import java.util.HashMap;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 雨情服务-短时间降雨
 */

public class ShortTimeRainfallFragment extends RLBaseFragment implements View.OnClickListener,ExpandableListView.OnChildClickListener {

	private final String TAG = ShortTimeRainfallFragment.class.getSimpleName();
	private ExpandViewListEx mLvYqList;
	private LoadingUI mLoadingUI;
	private View mViewLoadinUI;

	@Override
	public int getViewResourceID() {
		return R.layout.yqfw_dlsjy;
	}

	@Override
	public void initView(View view) {

		mLvYqList = (ExpandViewListEx) view.findViewById(R.id.lvYQlist);
		mViewLoadinUI = view.findViewById(R.id.flloadingui);
		mLoadingUI = new LoadingUI(mViewLoadinUI);
		mLoadingUI.setOnRefreshListener(this);
		mLvYqList.setOnChildClickListener(this);

	}

	@Override
	public void getData() {

		//短时间降雨接口
		String tempurl = mAppExt.optString("DLSJY", "");
		// @st@, @et@ and @filter@ come from paramBean. The atcunit and station-range replacements
		// follow, in that order.
		tempurl = UrlReplaceUtil.replaceUrlParams(tempurl,
				new String[]{"@st@", "@et@", "@filter@"},
				new String[]{
						paramBean.getStartTime(),
						paramBean.getEndTime(),
						paramBean.getFilter()
				});
		//根据传递的参数替换接口url
		tempurl = UrlReplaceUtil.replaceUrlParam(tempurl, paramBean.getAtcunit());
		tempurl = UrlReplaceUtil.replaceUrlPrefix(tempurl, paramBean.getStationRange());
		LogUtils.d(TAG, "tempurl=" + tempurl);
		getNetData(tempurl);
	}

	private void bindData(String body) {
		// The callback can arrive after the fragment has left its activity, and then nothing is
		// bound.
		if (getActivity() == null) {
			return;
		}
		JSONArray data = JsonUtil.toJSONObject(body).optJSONArray("data");

		// DlsjyDataFilter.dateCreate groups the rows into the keyed map that the adapter sorts.
		HashMap<String, JSONArray> dataMap = DlsjyDataFilter.dateCreate(data);
		ShortTimeRainfallAdapter adapter = new ShortTimeRainfallAdapter(dataMap);
		mLvYqList.setAdapter(adapter);
		// The empty view is attached only while the fragment is shown; a hidden fragment gets
		// null.
		mLvYqList.setEmptyView(getActivity() == null || isHidden() ? null : getActivity().findViewById(R.id.inc_empty));
		//向上抛出总数目
		int totalCount = 0;
		//展开
		int groupCount = adapter.getGroupCount();
		// Every group is expanded and its children counted. Groups of 3 and 5 rows report "共8个站".
		for (int i = 0; i < groupCount; i++) {
			mLvYqList.expandGroup(i);
			totalCount += adapter.getChildrenCount(i);
		}

		// The map draws YQ_DLS as one flat list of points, so the filtered rows are passed up as
		// they are, with the count.
		JSONArray filterAry = DlsjyDataFilter.dateFilterCreate(data);
		mDataListener.onLoadedData(filterAry, String.format("共%s个站", totalCount), YQItem.YQ_DLS);
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		// inc_empty is the activity's, over every tab: it goes with this tab and bindData sets it
		// again. The first hide (when added) comes before the view exists.
		if (hidden && mLvYqList != null) {
			mLvYqList.setEmptyView(null);
			getActivity().findViewById(R.id.inc_empty).setVisibility(View.GONE);
		}
		super.onHiddenChanged(hidden);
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
				// The error body is parsed as JSON and its "message" is shown under the error
				// text. That text is read only while attached, because getString needs the
				// activity.
				JSONObject obj = JsonUtil.toJSONObject(response);
				String error = "";
				if (getActivity() != null) {
					error = getString(R.string.error);
				}
				mLoadingUI.showError(error + "\n" + obj.optString("message"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the LoadingUI refresh button leads to changeData.
		if (id == mLoadingUI.getRefreshId()) {
			changeData();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		//点击事件
		Class<RainDetailActivity> c = RainDetailActivity.class;
		// This is the object ShortTimeRainfallAdapter.getChildView stored. It goes with the
		// activity class to the base onClick overload, and returning true marks the click handled.
		JSONObject obj = (JSONObject) v.getTag(R.id.item_value);
		onClick(c, obj, "");
		return true;
	}
}
