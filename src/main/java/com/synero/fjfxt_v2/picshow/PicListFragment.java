/*
 * Shows the pictures of one record for a time range. changeData reads the id, start and end times
 * and a URL template from the fragment arguments, fills the template and fetches it through
 * UrlCache. bindData digs the picture list out of the response, orders it by LIST_ORDER, picks the
 * layout from ALIGNMODEL in the APP argument and binds a new PicListAdapter. The loading overlay's
 * refresh button calls changeData again, so a retry re-reads the arguments.
 */
package com.synero.fjfxt_v2.picshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicListFragment extends BaseFragment implements View.OnClickListener {

    private String mStartTime;
    private String mEndTime;
    private ListView mLvPicList;
    private String mID;
    private String mUrl;
    private LoadingUI mLoadingUI;
    /**
     * "DESC" reverses the server's order; any other value leaves it as received.
     */
    private String mListOrder = "ASC";

    private String alignModel = "";
    private String type = "";
    private String appCode = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mView = inflater.inflate(R.layout.wxyt_pic_list, container, false);

        mLvPicList = (ListView) mView.findViewById(R.id.lvPicList);
        mLoadingUI = new LoadingUI(getActivity());
        mLoadingUI.setOnRefreshListener(this);
        // Read when the view is created, so it is set before any data is bound.
        mListOrder = mAppExt.optString("LIST_ORDER", "ASC");
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void getNetData() {
        // Replaces the template's @id@, @st@ and @et@ placeholders with the id, start and end
        // times; changeData must have read all three and the URL from the arguments first.
        String temp = mUrl.replace("@id@", mID).replace("@st@", mStartTime)
                .replace("@et@", mEndTime);
        getNetData(temp);
    }

    @Override
    public void changeData() {
        Bundle bundle = getArguments();
        mStartTime = bundle.getString("startTime");
        mEndTime = bundle.getString("endTime");
        mID = bundle.getString("id");
        mUrl = bundle.getString("url");
        getNetData();
    }

    private void getNetData(String url) {
        mLoadingUI.showLoading();

        // Fetched through UrlCache with its CACHETIME_1m cache time.
        UrlCache.getNetData(url, UrlCache.CACHETIME_1m, new IResponseCallBack() {

            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String response) {
                LogUtils.e("error", response);
                // The error body is JSON holding an "error" object with status_code and message,
                // or else (no network, a failed request) is shown as it is.
                JSONObject error = JsonUtil.toJSONObject(response)
                        .optJSONObject("error");
                mLoadingUI.showError(error == null ? response : "错误代码:" + error.optString("status_code")
                        + "\n" + error.optString("message"));
            }
        });

    }

    private void bindData(String result) {
        JSONObject obj = JsonUtil.toJSONObject(result);
        // The picture list sits at data[0].data in the response; each level is null-checked, so a
        // missing level leaves an empty list.
        JSONArray arr = obj == null ? null : obj.optJSONArray("data");
        JSONObject data = arr == null ? null : arr.optJSONObject(0);
        JSONArray array = data == null ? null : data.optJSONArray("data");

        //获取显示模式
        getAlignModel();

        // 数据非空
        if (JsonUtil.getLength(array) != 0) {
            PicListAdapter adapter = new PicListAdapter(orderList(array, mListOrder), alignModel, type);
            mLvPicList.setAdapter(adapter);
        }
    }

    private void getAlignModel() {
        String app = getArguments().getString("APP");
        try {
            // ALIGNMODEL comes from the APP argument's APPEXT object, defaulting to "normal" when
            // either is missing. If the APP string is not valid JSON the field keeps its previous
            // value, initially "", which PicListAdapter treats as small-picture mode.
            JSONObject appExt = new JSONObject(app).optJSONObject("APPEXT");
            alignModel = appExt == null ? "normal" : appExt.optString("ALIGNMODEL", "normal");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The refresh id comes from the loading overlay, which was given this fragment as its
        // refresh listener.
        if (id == mLoadingUI.getRefreshId()) {
            changeData();
        }
    }

    /**
     * 数组倒序处理
     */
    private JSONArray orderList(JSONArray sourceAry, String order) {

        // "ASC" and any unknown value return the same array object; "DESC" builds a new reversed
        // one, e.g. [a, b, c] becomes [c, b, a].
        JSONArray resultArray = sourceAry;
        //判断倒序还是正序，默认是正序
        if ("ASC".equals(order)) {
            // 正序不处理


        } else if ("DESC".equals(order)) {

            resultArray = new JSONArray();

            // just reverse the list
            for (int i = (sourceAry.length() - 1); i >= 0; i--) {
                JSONObject elem = sourceAry.optJSONObject(i);

                resultArray.put(elem);
            }
        }

        return resultArray;
    }
}
