/*
 * Fragment showing three regional rainfall sections: extreme values, radar rainfall rows and
 * area/basin averages. The presenter is built in onCreateView before the base class builds the
 * view; getData then calls four presenter methods, and the IView callbacks below rebuild each
 * section's adapter and make the section visible. One LoadingUI is shared by all requests, and its
 * message is chosen from the request URL passed to showLoading. Child clicks in the extreme and
 * average lists open RainDetailActivity with the JSON item stored on the clicked row.
 */
package com.synero.fjfxt_v2.rainfall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.ParamBean;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.rainfall.mvp.config.QuYuJiangYuConfig;
import com.synero.fjfxt_v2.rainfall.mvp.contract.QuYuJiangYuContract;
import com.synero.fjfxt_v2.rainfall.mvp.presenter.DistributionPresenter;
import com.synero.fjfxt_v2.widget.MExpandListView;
import com.synero.fjfxt_v2.widget.MListView;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区域降雨分布：降雨极值、雷达降雨、降雨均值
 */
public class DistributionFragment extends RLBaseFragment implements View.OnClickListener, QuYuJiangYuContract.IView {
    private TextView mtvTime, tvCurrentRain, mTvTimeShow;
    private MExpandListView mExpandViewArea;
    private MExpandListView mExpandViewExtreme;
    private MListView mListViewFutrue;
    private View radarfootView, radarheadView, areaheadView;
    private DistributionOrderHourAdapter mExtremeAdapter;//(降雨极值)
    private DistributionRadarAdapter mRadarRainAdapter;//(获取雷达降雨)
    private DistributionOrderAreaBasinAdapter mAreaAdapter;//获取地市 降雨均值
    private LoadingUI mLoadingUI;
    private RelativeLayout linearExtreme, linearAvg, linearRadar;
    private DistributionPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created before delegating to the base class, so it already exists once
        // the base class has built the view.
        presenter = new DistributionPresenter(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getViewResourceID() {
        return R.layout.yqfw_qyjy_new_layout;
    }

    @Override
    public void getData() {
        // Starts the level lookup and the extreme, radar and average requests, then notifies
        // mDataListener with a null payload, an empty string and the YQ_QY item type.
        presenter.getLvl();
        presenter.requestExtreme();
        presenter.requestRadar();
        presenter.requestAvg();
        mDataListener.onLoadedData(null,
                "", YQItem.YQ_QY);
    }

    @Override
    public void initView(View view) {
        mExpandViewArea = (MExpandListView) view.findViewById(R.id.expandListAreaBain);
        mTvTimeShow = (TextView) view.findViewById(R.id.tvTimeShow);
        mExpandViewExtreme = (MExpandListView) view.findViewById(R.id.expandListExtreme);
        tvCurrentRain = (TextView) view.findViewById(R.id.tvCurrentRain);
        mListViewFutrue = (MListView) view.findViewById(R.id.listFutrue);
        mtvTime = (TextView) view.findViewById(R.id.tvTime);
        // The footer and header share one layout. The footer acts as a show-more button handled in
        // onClick, and the header carries the radar no-data message.
        radarfootView = LayoutInflater.from(getActivity()).inflate(R.layout.yqfw_qyjy_radarrain_footview, mListViewFutrue, false);
        radarheadView = LayoutInflater.from(getActivity()).inflate(R.layout.yqfw_qyjy_radarrain_footview, mListViewFutrue, false);
        radarfootView.setOnClickListener(DistributionFragment.this);
        // Header for the averages list, added only when the average array is empty.
        areaheadView = LayoutInflater.from(getActivity()).inflate(R.layout.yqfw_qyjy_radarrain_footview, mExpandViewArea, false);
        mLoadingUI = new LoadingUI(view.findViewById(R.id.flloadingui));
        mLoadingUI.setOnRefreshListener(DistributionFragment.this);
        // Both expandable lists share one child listener, which tells them apart by the parent's
        // view id.
        mExpandViewArea.setOnChildClickListener(onChildClickListener);
        mExpandViewExtreme.setOnChildClickListener(onChildClickListener);
        linearExtreme = (RelativeLayout) view.findViewById(R.id.linearExtreme);
        linearAvg = (RelativeLayout) view.findViewById(R.id.linearAvg);
        linearRadar = (RelativeLayout) view.findViewById(R.id.linearRadar);
    }

    /**
     * The same request URLs that showLoading maps to loading messages: averages, cumulative
     * maxima, extremes and radar rainfall.
     */
    private String[] URLORDER = {QuYuJiangYuConfig.URL_DISHI_AVG, QuYuJiangYuConfig.URL_LIUYU_AVG, QuYuJiangYuConfig.URL_DISHI_AVG_3, QuYuJiangYuConfig.URL_LIUYU_AVG_3
            , QuYuJiangYuConfig.URL_DISHI_MAX_3, QuYuJiangYuConfig.URL_LIUYU_MAX_3
            , QuYuJiangYuConfig.URL_AREA_EXTREAME, QuYuJiangYuConfig.URL_RADAR_RAINFALL};

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Children in the extreme list always open the detail screen. Children in the average
            // list do so only when their group's extrema text contains 累计; otherwise it returns
            // false so the list handles the click itself.
            if (parent.getId() != R.id.expandListAreaBain || mAreaAdapter.getGroup(groupPosition).optString("extrema").contains("累计")) {
                // DistributionOrderAreaBasinAdapter stores a station JSON with _id, name and
                // address under R.id.item_value on each child view.
                JSONObject obj = (JSONObject) v.getTag(R.id.item_value);
                onClick(RainDetailActivity.class, obj, "");
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        // The two checks are independent. The loading view's refresh button triggers changeData.
        if (viewid == mLoadingUI.getRefreshId()) {
            changeData();
        }

        // Show-more footer: it calls setCount(10) on the radar adapter and removes itself, so it
        // can only be pressed once per refresh.
        if (viewid == radarfootView.getId()) {
            mRadarRainAdapter.setCount(10);
            mListViewFutrue.removeFooterView(radarfootView);
        }
    }

    @Override
    public void showLoading(String loadingMsg) {
        // The generic loading text is used when the URL matches none of the known requests.
        // loadingMsg must be non-null, because two branches call equals on it directly.
        int strID = R.string.dataloading;
        if (loadingMsg.equals(QuYuJiangYuConfig.URL_DISHI_AVG)
                || QuYuJiangYuConfig.URL_LIUYU_AVG
                .equals(loadingMsg)
                || QuYuJiangYuConfig.URL_DISHI_AVG_3
                .equals(loadingMsg)
                || QuYuJiangYuConfig.URL_LIUYU_AVG_3
                .equals(loadingMsg)) {
            strID = R.string.yqfw_qyjy_avg;
        } else if (QuYuJiangYuConfig.URL_DISHI_MAX_3
                .equals(loadingMsg)
                || QuYuJiangYuConfig.URL_LIUYU_MAX_3
                .equals(loadingMsg)) {
            strID = R.string.yqfw_qyjy_total;
        } else {
            if (loadingMsg
                    .equals(QuYuJiangYuConfig.URL_AREA_EXTREAME)) {
                strID = R.string.yqfw_qyjy_extreme;
            } else if (loadingMsg
                    .equals(QuYuJiangYuConfig.URL_RADAR_RAINFALL)) {
                strID = R.string.yqfw_qyjy_radar;
            }
        }
        mLoadingUI.showLoading(strID);
    }

    @Override
    public void showError(String loadingType, String error) {
        mLoadingUI.showError(error);
    }

    @Override
    public void hideLoading(String loadingType) {
        mLoadingUI.hide();
    }

    @Override
    public void refreshExtreme(String response) {
        // Results can arrive after the fragment is detached. Without an activity, getResources
        // would throw, so the update is skipped.
        if (getActivity() != null) {
            linearExtreme.setVisibility(View.VISIBLE);

            JSONArray array = JsonUtil.toJSONArray(response);
            mExtremeAdapter = new DistributionOrderHourAdapter(
                    array);
            mExpandViewExtreme.setAdapter(mExtremeAdapter);
            // Opens the first group so the top extremes are shown without a tap; this assumes the
            // array has at least one group.
            mExpandViewExtreme.expandGroup(0);
            int len = JsonUtil.getLength(array);
            if (len > 0) {
                String title = "";
                JSONObject obj;
                for (int i = 0; i < len; i++) {
                    obj = array.optJSONObject(i);
                    // Each group's extrema_hour is appended with a leading slash, so hours 1, 3
                    // and 6 give "/1/3/6", which fills the currentrain format string.
                    title += "/" + obj.optString("extrema_hour");
                }
                tvCurrentRain.setText(String.format(getResources().getString(R.string.yqfw_qyjy_currentrain), title));
            }
        }
    }

    @Override
    public void refreshRadar(String response) {
        if (getActivity() != null) {
            linearRadar.setVisibility(View.VISIBLE);
            // Header and footer are removed first so that repeated refreshes don't stack them;
            // each is re-added only in its own branch below.
            mListViewFutrue.removeFooterView(radarfootView);
            mListViewFutrue.removeHeaderView(radarheadView);
            String time = "";
            JSONArray mRadarArray = JsonUtil.toJSONObject(response)
                    .optJSONArray("data");
            if (JsonUtil.getLength(mRadarArray) > 0) {
                // The first row's data_time is rewritten from its "T"-separated form to a display
                // date. An empty or missing array leaves time blank and shows the no-data header
                // instead.
                time = TimeUtils.changeDateFormat(mRadarArray
                                .optJSONObject(0).optString("data_time")
                                .replace("T", " "), "yyyy-MM-dd HH:mm:ss",
                        "yyyy年MM月dd日 HH:mm");
                // With more than five rows, the show-more footer is added; onClick then raises the
                // adapter count to 10.
                if (mRadarArray.length() > 5) {
                    mListViewFutrue.addFooterView(radarfootView);
                }
            } else {
                ((TextView) radarheadView.findViewById(R.id.tvTitle)).setText("暂无未来1小时全省降雨数据");
                mListViewFutrue.addHeaderView(radarheadView);
            }
            mtvTime.setText(time);
            mRadarRainAdapter = new DistributionRadarAdapter(
                    mRadarArray);
            mListViewFutrue.setAdapter(mRadarRainAdapter);
        }
    }

    @Override
    public void refreshAvgRain(JSONArray avgRainArray) {
        if (getActivity() != null) {
            if (linearAvg.getVisibility() == View.GONE) {
                linearAvg.setVisibility(View.VISIBLE);
            }
            // The no-data header is removed up front and re-added only when the new array is
            // empty, so refreshes never leave a stale or duplicated header.
            mExpandViewArea.removeHeaderView(areaheadView);
            // paramBean's start and end times must be non-null and parse as yyyy-MM-dd HH:mm:ss
            // once "T" is replaced; only their hours are shown, with the area from getShowArea.
            mTvTimeShow.setText(String.format(getResources().getString(R.string.yqfw_qyjy_areabasinrain)
                    , TimeUtils.changeDateFormat(paramBean
                            .getStartTime().replace("T", " "), "yyyy-MM-dd HH:mm:ss",
                    "HH时"), TimeUtils.changeDateFormat(paramBean
                            .getEndTime().replace("T", " "), "yyyy-MM-dd HH:mm:ss",
                    "HH时"), paramBean.getShowArea()));
            mAreaAdapter = new DistributionOrderAreaBasinAdapter(
                    avgRainArray);
            // The header is added before setAdapter, so it appears above the empty list.
            if (JsonUtil.getLength(avgRainArray) == 0) {
                ((TextView) areaheadView.findViewById(R.id.tvTitle)).setText("暂无降雨分布数据");
                mExpandViewArea.addHeaderView(areaheadView);
            }
            mExpandViewArea.setAdapter(mAreaAdapter);
        }
    }

    @Override
    public String getAvgTitle(String type, String... tags) {
        // Returns an empty title when detached, since getResources needs an attached activity.
        if (getActivity() == null) {
            return "";
        }
        String title;
        // The cumulative-max URLs use a two-argument title, so tags must hold at least two
        // entries; every other type reads tags[0] only.
        if (QuYuJiangYuConfig.URL_DISHI_MAX_3
                .equals(type)
                || QuYuJiangYuConfig.URL_LIUYU_MAX_3
                .equals(type)) {
            title = String.format(getResources().getString(R.string.yqfw_qyjy_sheng_avg), tags[0], tags[1]);
        } else {
            title = String.format(getResources().getString(R.string.yqfw_qyjy_shi_avg), tags[0]);
        }
        return title;
    }

    @Override
    public ParamBean getParamBean() {
        return paramBean;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
