/*
 * Shows one station's wind readings for a time window. initAppData reads the station and the
 * start/end times from the launching intent, shows the window and fetches records from a URL
 * template. bindData then clears and redraws the wind-speed time chart, fills the latest-reading
 * fields and replaces the record list. mStartTime and mEndTime are the shared window: the
 * previous/next buttons move it by a day and fetch again. init must run before showTime and
 * getData, since both read those calendars.
 */
package com.synero.fjfxt_v2.fqxx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.ChartConfig;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.FQItem;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.achartengine.ChartFactory;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class FQXXDetailActivity extends BaseActivity implements
        View.OnClickListener {

    LinearLayout mFlChart;
    ListView mList;
    View mIbTimeBefore;
    View mIbTimeNext;
    TextView mTvTime;
    TextView mTvTitle;
    TextView mTvAddress;
    TextView mTvNewFengli;
    TextView mTvNewFengsu;
    TextView mTvNewFengxiang;
    TextView mTvTimeValue;
    /**
     * Start of the query window: set by init, moved by the time buttons, and read by showTime,
     * getData and the chart's fallback axis range.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    private IntentBean intentBean;
    private LoadingUI mLoadingUI;

    private String mStationId;

    /**
     * setContentView must come before initView, because findViewById only finds views once the
     * layout is inflated.
     */
    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.fqxx_detail);
        initView();
    }

    /**
     * The order matters: views and listeners are set up first, then init parses the intent's
     * times, and only then can showTime and getData use mStartTime and mEndTime.
     */
    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        // The refresh action arrives in onClick, where R.id.btnRefresh triggers getData again.
        mLoadingUI.setOnRefreshListener(this);
        setHeadTitle(getString(R.string.yqfw_detail));
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        mIbTimeBefore.setOnClickListener(this);
        mIbTimeNext.setOnClickListener(this);
        Intent i = getIntent();
        // The bean comes from the "PARCEL_VALUE" parcelable inside the "VALUE" bundle. With no
        // intent or no bundle, an empty IntentBean is used instead.
        Bundle b = i == null ? null : i.getBundleExtra("VALUE");
        intentBean = b == null ? new IntentBean() : (IntentBean) b
                .getParcelable("PARCEL_VALUE");
        init();
        showTime();
        getData();
    }

    private void initView() {
        mIbTimeBefore = findViewById(R.id.ibTimeBefore);
        mIbTimeNext = findViewById(R.id.ibTimeNext);
        mTvTime = (TextView) findViewById(R.id.tvTime);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvAddress = (TextView) findViewById(R.id.tvAddress);
        mFlChart = (LinearLayout) findViewById(R.id.flchart);
        mList = (ListView) findViewById(R.id.lvList);
        mTvNewFengli = (TextView) findViewById(R.id.tvNewFengli);
        mTvNewFengsu = (TextView) findViewById(R.id.tvNewFengsu);
        mTvNewFengxiang = (TextView) findViewById(R.id.tvNewFengxiang);
        mTvTimeValue = (TextView) findViewById(R.id.tvTimeValue);
    }

    /**
     * Times are passed through DateConfig.repalceTime before string2Date parses them. The address
     * is trimmed and then put into the string_address format.
     */
    private void init() {
        if (intentBean != null) {
            String starttime = intentBean.getStartTime();
            String endTime = intentBean.getEndTime();
            mStartTime = Calendar.getInstance();
            mEndTime = Calendar.getInstance();
            mStartTime.setTime(TimeUtils.string2Date(DateConfig
                    .repalceTime(starttime)));
            mEndTime.setTime(TimeUtils.string2Date(DateConfig
                    .repalceTime(endTime)));
            mTvTitle.setText(intentBean.getStationName());
            String address = intentBean.getStationAddress().trim();
            // An empty address, or the literal text "null" in any letter case, is shown as a blank
            // address.
            address = StringUtils.isEmpty(address)
                    || address.equalsIgnoreCase("null") ? "" : address;
            mTvAddress.setText(String.format(Locale.CHINESE,
                    getResources().getString(R.string.string_address),
                    address));
            mStationId = intentBean.getStationID();
        }
    }

    /**
     * The window is shown to the minute, while getData sends it to the second.
     */
    private void showTime() {
        String starttime = TimeUtils.date2String(mStartTime.getTime(),
                "yyyy-MM-dd HH:mm");
        String endtime = TimeUtils.date2String(mEndTime.getTime(),
                "yyyy-MM-dd HH:mm");
        mTvTime.setText(getString(R.string.showtime, starttime, endtime));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnRefresh:
                getData();
                break;
            case R.id.ibTimeBefore:
                // The time is pinned to 08:00. A start of day D 14:30 gives the window D-1 08:00
                // to D 08:00.
                mStartTime.set(Calendar.HOUR_OF_DAY, 8);
                mStartTime.set(Calendar.MINUTE, 0);
                mStartTime.set(Calendar.SECOND, 0);
                mStartTime.set(Calendar.MILLISECOND, 0);
                // The clone gives the end its own Calendar. Without it, moving the start back a
                // day would also move the end.
                mEndTime = (Calendar) mStartTime.clone();
                mStartTime.add(Calendar.DATE, -1);
                showTime();
                getData();
                break;
            // Only the hour is set to 8; the minutes stay as they were. An end of D 14:30 gives
            // the window D 08:30 to D+1 08:30.
            case R.id.ibTimeNext:
                mEndTime.set(Calendar.HOUR_OF_DAY, 8);
                mStartTime = (Calendar) mEndTime.clone();
                mEndTime.add(Calendar.DATE, 1);
                showTime();
                getData();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
        }
    }

    /**
     * Only the first element of the response array is used. When the array is empty, drawChart
     * gets null and only clears the old chart, and the list gets an empty array.
     */
    private void bindData(String result) {
        JSONArray data = new JSONArray();
        JSONArray temp = JsonUtil.toJSONArray(result);
        drawChart(temp.optJSONObject(0));
        if (JsonUtil.getLength(temp) != 0) {
            data = temp.optJSONObject(0).optJSONArray("data");
        }
        FQXXDetailAdapter adapter = new FQXXDetailAdapter(this, data);
        mList.setAdapter(adapter);
    }

    /**
     * The sentinels -99 and Double.MAX_VALUE, used by drawChart for missing power and speed, are
     * shown as blank text.
     */
    private void showDetail(int fengli, double fengsu, String fengxiang, Date time) {
        mTvNewFengli.setText(fengli == -99 ? "" : fengli + "级");
        mTvNewFengsu.setText(fengsu == Double.MAX_VALUE ? "" : fengsu + "m/s");
        mTvNewFengxiang.setText(FQItem.getWindDir(fengxiang));
        mTvTimeValue.setText(time == null ? "" : TimeUtils.date2String(time, "yyyy-MM-dd HH时"));
    }

    /**
     * Each call clears the old chart first. If the object has no begin_time or end_time, the
     * current window bounds are used as the axis range.
     */
    private void drawChart(JSONObject obj) {
        mFlChart.removeAllViews();
        if (obj != null) {
            String chartStartTime = DateConfig.repalceTime(obj.optString(
                    "begin_time", TimeUtils.date2String(mStartTime.getTime(),
                            "yyyy-MM-dd HH:mm:ss")));
            String chartEndTime = DateConfig
                    .repalceTime(obj.optString("end_time", TimeUtils
                            .date2String(mEndTime.getTime(),
                                    "yyyy-MM-dd HH:mm:ss")));
            Date startDate = TimeUtils.string2Date(chartStartTime,
                    "yyyy-MM-dd HH:mm:ss");
            Date endDate = TimeUtils.string2Date(chartEndTime,
                    "yyyy-MM-dd HH:mm:ss");
            JSONArray array = obj.optJSONArray("data");
            int length = JsonUtil.getLength(array);
            int[] colors = new int[]{getResources().getColor(
                    R.color.sqfw_water_color)};
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            TimeSeries shuiwei = new TimeSeries(
                    getString(R.string.fqxx_fengsu_3), 0);
            double max = Double.MIN_VALUE;
            double min = Double.MAX_VALUE;
            Date lasttime = null;
            // Each record is added to the series, including those whose wind_speed is missing and
            // defaults to Double.MAX_VALUE.
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                double val = object.optDouble("wind_speed", Double.MAX_VALUE);
                int fengli = object.optInt("wind_power", -99);
                String fengxiang = object.optString("wind_dir", "");
                Date date = TimeUtils.string2Date(
                        DateConfig.repalceTime(object.optString("time", "")),
                        "yyyy-MM-dd HH:mm:ss");
                // Only real speeds count toward the axis range and lasttime. Speeds 2.0 and 5.5
                // give min 2.0 and max 5.5.
                if (val != Double.MAX_VALUE) {
                    max = Math.max(max, val);
                    min = Math.min(min, val);
                    lasttime = date;
                }
                // Power, speed and direction come from the final record, but the time is that of
                // the last record with a speed. So a final record with no speed shows a blank
                // speed next to an earlier time.
                if (i == length - 1) {
                    showDetail(fengli, val, fengxiang, lasttime);
                }
                shuiwei.add(date, val);
            }
            // With no valid speed at all, the y-axis falls back to 0 to 10.
            max = max == Double.MIN_VALUE ? 10 : max;
            min = min == Double.MAX_VALUE ? 0 : min;
            // The x-axis step in hours is derived from the window's length in hours.
            int hour = ChartConfig.getStepHour(DateConfig.getDifferHour(
                    chartStartTime, chartEndTime));
            // The margins are listed in the order top, left, bottom, right.
            int[] margins = new int[]{
                    getResources().getDimensionPixelSize(
                            R.dimen.sqfw_chart_margin_top),
                    getResources().getDimensionPixelSize(
                            R.dimen.sqfw_chart_margin_left),
                    getResources().getDimensionPixelSize(
                            R.dimen.sqfw_chart_margin_bottom),
                    getResources().getDimensionPixelSize(
                            R.dimen.sqfw_chart_margin_right)};
            XYMultipleSeriesRenderer renderer = ChartConfig
                    .buildLineRenderer(
                            colors,
                            "",
                            new String[]{getString(R.string.fqxx_fengsu_3)},
                            startDate.getTime(),
                            endDate.getTime(),
                            new double[]{min},
                            new double[]{max},
                            getResources().getDimension(
                                    R.dimen.yqfw_chart_txtsize),
                            getResources().getDimension(
                                    R.dimen.yqfw_chart_axiesize),
                            getResources().getColor(R.color.backcolor),
                            getResources().getDimension(
                                    R.dimen.sqfw_detail_chartline), hour,
                            margins);
            dataset.addSeries(shuiwei);
            // Tick labels show month-day over the hour.
            View chart = ChartFactory.getTimeChartView(this, dataset, renderer,
                    "MM-dd\nHH时");
            mFlChart.addView(chart);
        }
    }

    private void getData() {
        String starttime = TimeUtils.date2String(mStartTime.getTime(),
                "yyyy-MM-dd HH:mm:ss");
        String endtime = TimeUtils.date2String(mEndTime.getTime(),
                "yyyy-MM-dd HH:mm:ss");
        String url = getAppExt().optString("DETAIL", "");
        url = org.apache.commons.lang3.StringUtils.replaceEach(url, new String[]{"@id@", "@st@", "@et@"}, new String[]{mStationId, DateConfig.doTime(starttime), DateConfig
                .doTime(endtime)});
        getNetData(url);
    }

    /**
     * The loading view covers the screen while the request runs. On success it is hidden and the
     * response rebuilds the chart and list. On error it shows the message and the previous data
     * stays.
     */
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
}
