/*
 * Lists every station. getData fills placeholders in the configured URL template from paramBean,
 * fetches the URL through UrlCache, and binds the first response element's "data" array to a new
 * AllStationAdapter. It also reports a station-count text to mDataListener. Search-box text is
 * passed to the adapter's filter, and a row tap opens RainDetailActivity with the JSON the adapter
 * put on the row view. getNetData and bindData use the views set in initView, so they depend on
 * initView having run first.
 */
package com.synero.fjfxt_v2.rainfall;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllStationFragment extends RLBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher{
	private ListView mLvYqList;
	private AllStationAdapter mAdapter;
	private EditText mEtSearch;
	private LoadingUI mLoadingUI;
	private final String TAG = AllStationFragment.class.getSimpleName();
	
	@Override
	public int getViewResourceID() {
		return R.layout.yqfw_allstation;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void getData() {
		String tempUrl = mAppExt.optString("YQXX_ALL_STATION_URL", "");
		// An empty template stays empty. Time range and filter fill @st@, @et@ and @filter@, then
		// the unit parameter and the station-range prefix are applied.
		tempUrl = UrlReplaceUtil.replaceUrlParams(tempUrl, new String[]{"@st@", "@et@", "@filter@"}, 
				new String[]{paramBean.getStartTime(), paramBean.getEndTime(), paramBean.getFilter()});
		tempUrl = UrlReplaceUtil.replaceUrlParam(tempUrl, paramBean.getAtcunit());
		tempUrl = UrlReplaceUtil.replaceUrlPrefix(tempUrl, paramBean.getStationRange());
		
		getNetData(tempUrl);
	}
	private void getNetData(String url){
		mLoadingUI.showLoading();
		UrlCache.getNetData(url, new IResponseCallBack() {
			@Override
			public void onResponse(String response) {
				// Loading is hidden before binding, so bindData can still switch to the no-data
				// state.
				mLoadingUI.hide();
				bindData(response);
			}
			@Override
			public void onError(String response) {
				JSONObject obj = JsonUtil.toJSONObject(response);
				String error = "";
				// getString needs an attached activity; once detached, the shown error is only a
				// newline plus the server message.
				if(getActivity() != null){
					error = getString(R.string.error);
				}
				mLoadingUI.showError(error + "\n" + obj.optString("message"));
			}});
	}
	private void bindData(String result){
		// Responses that arrive after the fragment is detached are dropped.
		if(getActivity() != null){
			JSONArray jsonAry = JsonUtil.toJSONArray(result);
			
			JSONArray data = null;
			if(JsonUtil.getLength(jsonAry) > 0){
				// The response is expected as [{"data":[...]}]; only the first element is read.
				data = jsonAry.optJSONObject(0).optJSONArray("data");
			}
			// Empty data shows the no-data state but still installs an empty adapter and reports a
			// count of 0, so the list and summary are reset.
			if(JsonUtil.getLength(data) == 0){
				mLoadingUI.showNodataEmpty();
			}
			mAdapter = new AllStationAdapter(data);
			mLvYqList.setAdapter(mAdapter);
			// For example, 25 stations give "共25个站"; a null array gives "共0个站".
			String textEnd = String.format("共%s个站", data != null ? data.length() : 0);
			// The whole response array is passed on, not just the extracted data.
			mDataListener.onLoadedData(jsonAry, textEnd, YQItem.YQ_ALL);
		}
	}
	
	@Override
	public void initView(View view) {
		mLvYqList = (ListView) view.findViewById(R.id.lvYQlist);
		mEtSearch = (EditText) view.findViewById(R.id.edit_seach);
		mLoadingUI = new LoadingUI(view.findViewById(R.id.flloadingui));
		mLoadingUI.setOnRefreshListener(this);
		mLvYqList.setOnItemClickListener(this);
		mEtSearch.addTextChangedListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The loading UI's refresh button reloads through changeData.
		if (id == mLoadingUI.getRefreshId()) {
			changeData();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Before the first response there is no adapter, and typing is ignored.
		if (mAdapter != null) {
			mAdapter.getFilter().filter(s.toString());
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the JSON of _id, name and address that the adapter set on the row in getView.
		onClick(RainDetailActivity.class, (JSONObject) view.getTag(R.id.item_value), "");
	}
}
