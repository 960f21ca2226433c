/*
 * Shows the cloud image list as a grid of small images. On creation it posts OP_WXYT_GETPIC, and
 * when the OP_GETPIC answer arrives it fetches the URL through UrlCache. The reply is parsed as a
 * JSON array, ordered by LIST_ORDER, and bound to a PicListAdapter together with the APPCODE and
 * the ALIGNMODEL read from the APP argument.
 */
package com.synero.fjfxt_v2.wxyt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import de.greenrobot.event.Subscribe;

import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicSmallImgListFragment extends BaseFragment implements View.OnClickListener{

	protected GridView mGridView;
	protected LoadingUI mLoadingUI;
	final private String LIST_ORDER = "LIST_ORDER";
	/**
	 * Read from the app extension config. "DESC" reverses the server order, and any other value
	 * keeps it.
	 */
	private String mListOrder = "ASC";
	String type;
	String alignModel;
	private String appCode = "";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.wxyt_pic_smallimg_list,
				container, false);
		mGridView = (GridView) view.findViewById(R.id.gridview);
		mLoadingUI = new LoadingUI(this.getActivity());
		this.mLoadingUI.setOnRefreshListener(this);
		EventData.register(this);
		// Requests the current URL from the hosting activity, which replies with OP_GETPIC.
		EventData.post(new EventData("OP_WXYT_GETPIC"));
		mListOrder = mAppExt.optString(LIST_ORDER, "ASC");
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.appCode = JsonUtil.toJSONObject(this.getArguments().get("APP").toString()).optString("APPCODE");
	}

	@Subscribe
	public void onEventMainThread(final EventData event) {
		if (event.getOp().equals("OP_GETPIC")) {
			this.getNetData(ObjectUtils.toString(event.get("URL")));
		}
	}

	private void getNetData(final String url) {
		// For jsybt the URL is used as given. Otherwise it is placed into the PIC template at
		// "@url@", and an absent template yields an empty string.
		String bindUrl = url;
		// jsybt 不需要进行拼接处理
		if (appCode.equals("jsybt")){
			bindUrl = url;
		} else {
			bindUrl = StringUtils.replace(mAppExt.optString("PIC", ""),
					"@url@", url);
		}
		mLoadingUI.showLoading();
		UrlCache.getNetData(bindUrl, UrlCache.CACHETIME_1m, new IResponseCallBack() {

			public void onResponse(final String result) {
				mLoadingUI.hide();
				bindData(result);
			}

			public void onError(final String result) {
				mLoadingUI.showError();
			}
		});
	}

	/**
	 * type and alignModel are refreshed before the length check. An empty result returns early and
	 * leaves any previous adapter on the grid.
	 */
	private void bindData(String result) {
		JSONArray list = JsonUtil.toJSONArray(result);
		JSONArray dataList = orderList(list, mListOrder);
		getAlignModel();
		if (JsonUtil.getLength(dataList) == 0) {
			return;
		}
		PicListAdapter adapter = new PicListAdapter(dataList, alignModel,
				type);
		mGridView.setAdapter(adapter);
	}

	/**
	 * Reads APPCODE and APPEXT.ALIGNMODEL from the APP argument. ALIGNMODEL defaults to "normal",
	 * and invalid JSON leaves both fields unchanged.
	 */
	private void getAlignModel() {
		String app = getArguments().getString("APP");
		try {
			JSONObject obj = new JSONObject(app);
			type = obj.optString("APPCODE");
			alignModel = obj.optJSONObject("APPEXT").optString(
					"ALIGNMODEL", "normal");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new array only for DESC, so [a,b,c] becomes [c,b,a]. ASC and unknown values return
	 * the source array itself.
	 */
	private JSONArray orderList(JSONArray sourceAry, String order) {
		if ("ASC".equals(order)) {
			// 升序保持原顺序
		} else if ("DESC".equals(order)) {
			JSONArray resultArray = new JSONArray();
			for (int i = sourceAry.length() - 1; i >= 0; i--) {
				resultArray.put(sourceAry.optJSONObject(i));
			}
			sourceAry = resultArray;
		}
		return sourceAry;
	}

	@Override
	public void changeData() {

	}

	public void onClick(final View view) {
		int id = view.getId();
		// 点击刷新按钮响应
		if (id == this.mLoadingUI.getRefreshId()) {
			// Refresh asks the activity to resend the current URL, which runs the fetch again.
			EventData.post(new EventData("OP_WXYT_GETPIC"));
		}
	}

	@Override
	public void onDestroy() {
		EventData.unregister(this);
		super.onDestroy();
	}

}
