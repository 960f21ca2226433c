/*
 * Shows one tide station's readings over a time window. The station passed in the launching Intent
 * sets the first window, and each load fetches readings through a URL template. The readings are
 * drawn as a line chart with warning and guarantee level lines, plus a table listed newest first.
 * mStartTime and mEndTime hold the window shared by the time label, the request, the chart axes
 * and the forward-limit check. The previous and next buttons move the window one day at a time on
 * an 08:00 boundary and reload, and missing values travel as Double.MAX_VALUE and show as blank
 * text.
 */
package com.synero.fjfxt_v2.water;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.ChartConfig;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.achartengine.ChartFactory;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 潮位站点详细信息
 *
 */
public class WaterDetailActivityTide extends BaseActivity implements View.OnClickListener {
    View mIbTimeBefore;
    View mIbTimeNext;
    TextView mTvTime;
    TextView mTvTitle;
    LinearLayout mFlChart;
    ListView mList;

    TextView mTvWaterValue;
    TextView mTvJinjie;
    TextView mTvJJValue;
    TextView mTvBaozhengValue;
    TextView mTvTimeValue;
    TextView mTvAddress;
    /**
     * Start and end of the query window; the time buttons replace or shift them, and showTime,
     * getData, drawChart and checkTimeRange all read them.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    private IntentBean intentBean;
    private LoadingUI mLoadingUI;
    private String mStationId;

    /**
     * initAppData works on the views looked up here, so this has to run before it.
     */
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.sqfw_detail_cx);
        initView();
    }

    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        // The activity is the refresh listener, so a retry from the loading view arrives in
        // onClick as btnRefresh and calls getData again.
        mLoadingUI.setOnRefreshListener(this);
        setHeadTitle(getString(R.string.yqfw_detail));
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        Intent intent = getIntent();
        // With no Intent or no VALUE bundle, an empty IntentBean is used instead.
        Bundle bundle = intent == null ? null : intent.getBundleExtra("VALUE");
        intentBean = bundle == null ? new IntentBean() : bundle.getParcelable("PARCEL_VALUE");
        // Order matters: init fills the window and station id, which showTime and getData then
        // read.
        init();
        showTime();
        getData();
    }

    private void initView() {
        mIbTimeBefore = findViewById(R.id.ibTimeBefore);
        mIbTimeNext = findViewById(R.id.ibTimeNext);
        mTvTime = (TextView) findViewById(R.id.tvTime);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mFlChart = (LinearLayout) findViewById(R.id.flchart);
        mList = (ListView) findViewById(R.id.lvYQlist);

        mTvJinjie = (TextView) findViewById(R.id.tvJinjie);
        mTvJJValue = (TextView) findViewById(R.id.tvJJValue);
        mTvBaozhengValue = (TextView) findViewById(R.id.tvBaozhengValue);
        mTvWaterValue = (TextView) findViewById(R.id.tvWaterValue);
        mTvTimeValue = (TextView) findViewById(R.id.tvTimeValue);
        mTvAddress = (TextView) findViewById(R.id.tvAddress);

        mIbTimeBefore.setOnClickListener(this);
        mIbTimeNext.setOnClickListener(this);
    }

    /**
     * Copies station name, id, address and the initial window from the IntentBean; an empty or
     * literal "null" address is shown as blank inside the address format string.
     */
    private void init() {
        String starttime = intentBean.getStartTime();
        String endTime = intentBean.getEndTime();
        mStartTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();
        mStartTime.setTime(TimeUtils.string2Date(DateConfig.repalceTime(starttime)));
        mEndTime.setTime(TimeUtils.string2Date(DateConfig.repalceTime(endTime)));
        mTvTitle.setText(intentBean.getStationName());
        mStationId = intentBean.getStationID();
        String address = intentBean.getStationAddress();
        if (StringUtils.isEmpty(address) || address.equalsIgnoreCase("null")) {
            address = "";
        }
        mTvAddress.setText(String.format(Locale.CHINESE, getResources().getString(R.string.string_address),
                address));
        mTvJinjie.setText(R.string.sqfw_jinjieshuiwei_1);
    }

    /**
     * Renders both ends of the window to the minute in the showtime string.
     */
    private void showTime() {
        String starttime = TimeUtils.date2String(mStartTime.getTime(), "yyyy-MM-dd HH:mm");
        String endtime = TimeUtils.date2String(mEndTime.getTime(), "yyyy-MM-dd HH:mm");
        mTvTime.setText(getString(R.string.showtime, starttime,  endtime));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.btnRefresh:
                getData();
                break;
            case R.id.ibTimeBefore: {
                // 以每天8点为界，往前移一天
                mStartTime.set(Calendar.HOUR_OF_DAY, 8);
                mStartTime.set(Calendar.MINUTE, 0);
                mStartTime.set(Calendar.SECOND, 0);
                mStartTime.set(Calendar.MILLISECOND, 0);
                // The new end is the old start's day at 08:00:00.000 and the new start is one day
                // earlier, so a window starting at 14:30 on some day becomes 08:00 the day before
                // to 08:00 that day.
                mEndTime = (Calendar) mStartTime.clone();
                mStartTime.add(Calendar.DATE, -1);
                // 显示时间的更改一定要先再这里更改完，因为后面的方法会用到这个时间
                showTime();
                // Going back can bring the end into the past again, so this refreshes the forward
                // arrow icon; its return value is not needed here.
                checkTimeRange();
                getData();
            }
            break;
            case R.id.ibTimeNext: {
                // A forward move is refused, with a toast, when the current end is already later
                // than now.
                if (!checkTimeRange()) {
                    break;
                }
                // 以每天8点为界，往后移一天
                mEndTime.set(Calendar.HOUR_OF_DAY, 8);
                // Only the hour is set before copying, so the new window runs from the old end's
                // day at hour 8 to the same moment a day later, keeping the old end's minutes.
                mStartTime = (Calendar) mEndTime.clone();
                mEndTime.add(Calendar.DATE, 1);
                showTime();
                // Checks the new end again to gray the arrow and show the toast if it now lies
                // past the present; the fetch below runs in either case.
                checkTimeRange();
                getData();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Uses the first object of the response array for the chart and its data array for the table;
     * an empty array yields a null object, which drawChart treats as nothing to draw, and an empty
     * table.
     */
    private void bindData(String result) {
        JSONArray data = new JSONArray();
        JSONArray temp = JsonUtil.toJSONArray(result);
        drawChart(temp.optJSONObject(0));
        if (JsonUtil.getLength(temp) != 0) {
            data = temp.optJSONObject(0).optJSONArray("data");
        }
        WaterDetailAdapterTide adapter = new WaterDetailAdapterTide(this, data);
        mList.setAdapter(adapter);
    }

    /**
     * Double.MAX_VALUE, the sentinel drawChart uses for an absent limit or reading, and a null
     * time both give blank text; other values get two decimals and an m suffix, so 3.5 shows as
     * 3.50m.
     */
    private void showDetail(double jinjie, double baozhen, double val, Date time) {
        mTvJJValue.setText(jinjie == Double.MAX_VALUE ? "" : NumberUtil.format(jinjie, "#0.00") + "m");
        mTvBaozhengValue.setText(baozhen == Double.MAX_VALUE ? "" : NumberUtil.format(baozhen, "#0.00") + "m");
        mTvWaterValue.setText(val == Double.MAX_VALUE ? "" : NumberUtil.format(val, "#0.00") + "m");
        mTvTimeValue.setText(time == null ? "" : TimeUtils.date2String(time, "MM-dd HH时"));
    }

    /**
     * 绘制水位曲线图
     *
     */
    private void drawChart(JSONObject obj) {
        // 先把其他的图移除掉
        mFlChart.removeAllViews();
        // A null object leaves the chart area empty.
        if (obj != null) {
            // 首先获取设定的时间
            String chartStartTime = DateConfig.repalceTime(TimeUtils.date2String(mStartTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
            String chartEndTime = DateConfig.repalceTime(TimeUtils.date2String(mEndTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
            Date startDate = TimeUtils.string2Date(chartStartTime);
            Date endDate = TimeUtils.string2Date(chartEndTime);
            JSONArray array = obj.optJSONArray("data");
            double warnval = obj.optDouble("warn_val", Double.MAX_VALUE); // 警戒水位
            double ensureval = obj.optDouble("ensure_val", Double.MAX_VALUE); // 保证水位
            int length = JsonUtil.getLength(array);
            // Colors are listed in the same order as the series are added to the dataset below:
            // water level, warning, guarantee.
            int[] colors = new int[]{getResources().getColor(R.color.sqfw_water_color),
                    getResources().getColor(R.color.sqfw_jinjie_color),
                    getResources().getColor(R.color.sqfw_baozhen_color)};
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            TimeSeries shuiwei = new TimeSeries(getString(R.string.sqfw_shuiwei_3), 0);
            // 保证和警戒
            TimeSeries baozhen = new TimeSeries(getString(R.string.sqfw_baozhenshuiwei_1), 0);
            TimeSeries jinjie = new TimeSeries(getString(R.string.sqfw_jinjieshuiwei_1));
            // Each limit is drawn as a flat line with one point at each end of the window.
            jinjie.add(startDate, warnval);
            jinjie.add(endDate, warnval);
            baozhen.add(startDate, ensureval);
            baozhen.add(endDate, ensureval);
            // Stays -Double.MAX_VALUE while no reading or limit has been seen, and the check
            // further down tests for that.
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;
            double lastvalue = Double.MAX_VALUE;// 最后一个非空值
            Date lasttime = null;// 最后一个非空值的时间
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                // A missing val gets the sentinel; it is still added to the water-level series at
                // its time but skipped for the range and for the latest-reading tracking.
                double val = object.optDouble("val", Double.MAX_VALUE);
                Date date = TimeUtils.string2Date(DateConfig.repalceTime(object.optString("time", "")));
                if (val != Double.MAX_VALUE) {
                    // Passing val twice makes the three-argument max and min act as two-argument
                    // ones.
                    max = NumberUtils.max(max, val, val);
                    min = NumberUtils.min(min, val, val);
                    lastvalue = val;
                    lasttime = date;
                }
                shuiwei.add(date, val);
            }
            // lastvalue and lasttime come from the last non-missing entry in array order.
            showDetail(warnval, ensureval, lastvalue, lasttime);
            // 比较最大值和警戒线，保证线的值
            if (warnval != Double.MAX_VALUE) {
                // Including 0 keeps the upper bound at least 0 once a limit exists; readings
                // between -1.5 and -0.5 with a warning level of -0.2 give max 0, not -0.2.
                max = NumberUtils.max(warnval, max, 0);
                min = NumberUtils.min(warnval, min, min);
            }
            if (ensureval != Double.MAX_VALUE) {
                max = NumberUtils.max(ensureval, max, 0);
                min = NumberUtils.min(ensureval, min, min);
            }
            // 再给最大值一个 0.3的加值
            if (max == -Double.MAX_VALUE) {
                max = 10; // 都没有值时，设置一个最大值
            } else {
                // Adds 30% of the magnitude as headroom, so a top of 4.0 becomes 5.2.
                max = max + 0.3 * Math.abs(max);
            }
            if (min == Double.MAX_VALUE) {
                min = 0;
            } else {
                // A bottom of 1.2 becomes 0.84 and one of -2.0 becomes -2.6.
                min = min - 0.3 * Math.abs(min);
            }
            // Time step of the x-axis, derived from the window's length in hours.
            int hour = ChartConfig.getStepHour(DateConfig.getDifferHour(chartStartTime, chartEndTime));
            int[] margins = new int[]{
                    getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_top),
                    getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_left),
                    getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_bottom),
                    getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_right)};
            // One y range, min to max, covers all three series, and the x range is fixed to the
            // window rather than to the data.
            XYMultipleSeriesRenderer renderer = ChartConfig.buildLineRenderer(colors, "",
                    new String[]{getString(R.string.sqfw_shuiwei_2)}, startDate.getTime(),
                    endDate.getTime(), new double[]{min}, new double[]{max},
                    getResources().getDimension(R.dimen.yqfw_chart_txtsize),
                    getResources().getDimension(R.dimen.yqfw_chart_axiesize),
                    getResources().getColor(R.color.backcolor), getResources()
                            .getDimension(R.dimen.sqfw_detail_chartline), hour, margins);
            // 增加各条曲线
            dataset.addSeries(shuiwei);
            dataset.addSeries(jinjie);
            dataset.addSeries(baozhen);

            // Time chart whose axis labels show month-day and hour.
            View chart = ChartFactory.getTimeChartView(this, dataset, renderer, "MM-dd\nHH时");
            mFlChart.addView(chart);
        }
    }

    /****************************************** 网络请求 ****************************************/

    // 获取解析数据，并展示
    private void getData() {
        // Start and end go through different conversions, then both pass through doTime and are
        // substituted, with the station id, for @st@, @et@ and @id@ in the DETAIL template from
        // the app extension.
        String startTime_change = DateConfig.changeSQTime(mStartTime.getTime());
        String endtime = TimeUtils.date2String(mEndTime.getTime(), "yyyy-MM-dd HH:mm:ss");
        String url = getAppExt().optString("DETAIL", "");
        url = org.apache.commons.lang3.StringUtils.replaceEach(url, new String[]{"@id@", "@st@", "@et@"}, new String[]{mStationId,
                DateConfig.doTime(startTime_change), DateConfig.doTime(endtime)});
        getNetData(url);

    }

    /**
     * 获取数据
     *
     */
    private void getNetData(String url) {
        // The loading view stays up until a reply arrives; on error it switches to the error text
        // instead of being hidden.
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String response) {
                // The error body is parsed as JSON, and its message field is appended after the
                // generic error text.
                JSONObject obj = JsonUtil.toJSONObject(response);
                mLoadingUI.showError(getString(R.string.error) + "\n" + obj.optString("message"));
            }
        });
    }

    /**
     * Compares the window end with the current time: past now grays the forward arrow, shows a
     * toast and returns false; otherwise it restores the normal arrow and returns true.
     */
    private boolean checkTimeRange() {
        Calendar current = Calendar.getInstance();
        if (mEndTime.after(current)) {
            ((ImageButton) mIbTimeNext).setImageResource(R.mipmap.btn_right_arrow_gray);
            Toast.makeText(this, R.string.toast_time_is_out, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            ((ImageButton) mIbTimeNext).setImageResource(R.drawable.btn_right_arrow);
        }
        return true;
    }
}
