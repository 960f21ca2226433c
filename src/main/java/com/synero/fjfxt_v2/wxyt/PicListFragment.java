/*
 * Fragment that fetches a list of pictures for the entry chosen elsewhere and shows it through
 * PicListAdapter. When it creates its view, it subscribes to the event bus and posts
 * OP_WXYT_GETPIC. An OP_GETPIC event carrying a URL then starts a cached network load, whose
 * result is parsed, reordered by LIST_ORDER and bound to the list. The loading UI shows progress,
 * errors and an empty state, and its refresh button posts the request event again.
 */
package com.synero.fjfxt_v2.wxyt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

public class PicListFragment extends BaseFragment implements View.OnClickListener {
    ListView mLvPicList;
    /**
     * 加载ui
     */
    private LoadingUI mLoadingUI;
    /**
     * ASC keeps the order of the fetched list and DESC reverses it. The value is read from
     * LIST_ORDER in mAppExt when the view is created.
     */
    private String mListOrder = "ASC";

    String alignModel = "";
    String type = "";
    private String appCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wxyt_pic_list, container, false);
        mLvPicList = (ListView) view.findViewById(R.id.lvPicList);

        mLoadingUI = new LoadingUI(getActivity());
        mLoadingUI.setOnRefreshListener(this);

        // Registration here is paired with the unregister in onDestroy. Registering before the
        // post lets an OP_GETPIC sent in response reach this fragment.
        EventData.register(this);
        EventData.post(new EventData("OP_WXYT_GETPIC"));
        mListOrder = mAppExt.optString("LIST_ORDER", "ASC");

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arg = getArguments();
        Object obj = arg.get("APP");
        appCode = JsonUtil.toJSONObject(obj == null ? "" : obj.toString()).optString("APPCODE");
    }

    @Override
    public void changeData() {
    }

    @Subscribe
    public void onEventMainThread(EventData event) {
        if (event.getOp().equals("OP_GETPIC")) {
            getNetData(ObjectUtils.toString(event.get("URL")));
        }
    }

    private void getNetData(String url) {
        String temp;
        // For jsybt the event URL is fetched as it is. Otherwise it fills the @url@ slot of the
        // PIC template in APPEXT; for example, template A@url@B with url x gives AxB.
        if(appCode.equals("jsybt")) {
            temp = url;
        }else{
            temp = mAppExt.optString("PIC", "");
            temp = StringUtils.replace(temp, "@url@", url);
        }
        mLoadingUI.showLoading();
        // Uses the CACHETIME_1m cache setting. On success the loading view is hidden before
        // binding, and on failure it shows the error text.
        UrlCache.getNetData(temp, UrlCache.CACHETIME_1m, new IResponseCallBack() {
            @Override
            public void onResponse(String result) {
                mLoadingUI.hide();
                bindData(result);
            }

            @Override
            public void onError(String response) {
                mLoadingUI.showError(response);
            }
        });
    }

    private void bindData(String result) {
        JSONArray list = JsonUtil.toJSONArray(result);
        JSONArray dataList = orderList(list, mListOrder);
        getAlignModel();
        // A new adapter is built for each result, after getAlignModel has refreshed alignModel and
        // type.
        PicListAdapter adapter = new PicListAdapter(dataList, alignModel, type);
        mLvPicList.setAdapter(adapter);
        if (JsonUtil.getLength(dataList) == 0) {
            mLoadingUI.showNodataEmpty();
        }
    }

    private void getAlignModel() {
        Bundle arg = getArguments();
        String str = arg.getString("APP");
        try {
            JSONObject obj = new JSONObject(str);
            type = obj.optString("APPCODE");
            JSONObject json = obj.optJSONObject("APPEXT");
            // A missing APPEXT or ALIGNMODEL gives "normal". If APP fails to parse, both fields
            // keep their earlier values, which start empty and so pick the small-image layout.
            alignModel = json == null ? "normal" : json.optString("ALIGNMODEL", "normal");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        EventData.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The refresh button asks for the URL again by reposting the same request event.
        if (id == mLoadingUI.getRefreshId()) {
            EventData.post(new EventData("OP_WXYT_GETPIC"));
        }
    }

    private JSONArray orderList(JSONArray jsonArray, String order) {
        JSONArray newArray = jsonArray;
        // ASC returns the input array itself, and DESC builds a reversed copy, so [a, b, c]
        // becomes [c, b, a]. Any other value also returns the input unchanged.
        if ("ASC".equals(order)) {
        } else if ("DESC".equals(order)) {
            newArray = new JSONArray();
            // 修改新的list.按照时间的降序顺序加入list中
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                newArray.put(jsonArray.optJSONObject(i));
            }
        }
        return newArray;
    }
}
