/*
 * Shows one station's rainfall over a time window as a bar chart and a list. The station and the
 * first window come from an IntentBean parcel under "PARCEL_VALUE" in the "VALUE" bundle. init
 * parses its start and end strings into mStartTime and mEndTime. The arrow buttons move that
 * window by day-long steps ending at 06:00, and the hour buttons set mHour. Every change goes
 * through getData, which fills the "DETAIL" URL template, and the response reaches bindData, which
 * draws the chart and fills the list through RainDetailAdapter.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//降雨量详情页
public class RainDetailActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    RadioGroup mRgHours; // 小时选择
    View mIbTimeBefore; // 时间操作
    View mIbTimeNext; // 时间操作
    TextView mTvTime; // 时间显示
    TextView mTvTitle; // 标题
    TextView mTvAddress; // 地址显示
    LinearLayout mFlChart; // 图表显示
    ListView mList; //列表
    private LoadingUI mLoadingUI; // 加载UI
    private IntentBean intentBean;
    private Calendar mStartTime; // 开始时间
    private Calendar mEndTime; // 结束时间
    private int mHour = 1;

    /**
     * 初始化布局
     */
    @Override
    public void initComponent() {
        // initView binds the views here, so they must exist before initAppData, whose init and
        // showTime write into them.
        super.initComponent();
        setContentView(R.layout.yqfw_detail);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        // Refresh clicks from LoadingUI arrive in onClick. There the btnRefresh case refetches
        // with the current window and interval.
        mLoadingUI.setOnRefreshListener(this);
        setHeadTitle(getString(R.string.yqfw_detail));
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        Intent intent = getIntent();
        Bundle bundle = intent == null ? null : intent.getBundleExtra("VALUE");
        // With no intent or no "VALUE" bundle, a new empty IntentBean is used instead of a parcel.
        intentBean = bundle == null ? new IntentBean() : bundle.<IntentBean>getParcelable("PARCEL_VALUE");
        // The order matters: init sets the Calendars, showTime formats them and getData sends
        // them.
        init();
        showTime();
        getData();
    }

    private void initView() {
        mRgHours = (RadioGroup) findViewById(R.id.rgHours);
        mIbTimeBefore = findViewById(R.id.ibTimeBefore);
        mIbTimeNext = findViewById(R.id.ibTimeNext);
        mTvTime = (TextView) findViewById(R.id.tvTime);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvAddress = (TextView) findViewById(R.id.tvAddress);
        mFlChart = (LinearLayout) findViewById(R.id.flchart);
        mList = (ListView) findViewById(R.id.lvYQlist);

        mIbTimeBefore.setOnClickListener(this);
        mIbTimeNext.setOnClickListener(this);
        mRgHours.setOnCheckedChangeListener(this);

    }

    private void init() {

        String starttime = intentBean.getStartTime();
        String endTime = intentBean.getEndTime();

        //初始化
        mStartTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();

        // Each string goes through DateConfig.repalceTime before TimeUtils.string2Date parses it,
        // and the Calendars take the parsed instants.
        mStartTime.setTime(TimeUtils.string2Date(DateConfig.repalceTime(starttime)));
        mEndTime.setTime(TimeUtils.string2Date(DateConfig.repalceTime(endTime)));

        mTvTitle.setText(intentBean.getStationName());
        String address = intentBean.getStationAddress().trim();
        // An address that is blank, or the text "null" in any case, is shown as empty inside the
        // string_address format.
        if (StringUtils.isEmpty(address) || address.equalsIgnoreCase("null"))
            address = "";
        mTvAddress.setText(String.format(Locale.CHINESE,
                getResources().getString(R.string.string_address), address));

    }

    //时间显示
    private void showTime() {
        // The display uses minute precision, while getData sends the same instants with seconds.
        String starttime = TimeUtils.date2String(mStartTime.getTime(), "yyyy-MM-dd HH:mm");
        String endtime = TimeUtils.date2String(mEndTime.getTime(), "yyyy-MM-dd HH:mm");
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
                // Moves back one day ending at 06:00. A start on day D gives the window D-1 06:00
                // to D 06:00.
                mStartTime.set(Calendar.HOUR_OF_DAY, 6);
                mStartTime.set(Calendar.MINUTE, 0);
                mStartTime.set(Calendar.SECOND, 0);
                mStartTime.set(Calendar.MILLISECOND, 0);
                // End becomes a copy of the normalised start before start moves back, so the two
                // Calendars stay separate objects.
                mEndTime = (Calendar) mStartTime.clone();
                mStartTime.add(Calendar.DAY_OF_MONTH, -1);
                showTime();
                // Only the icon update matters here, since the result is not used. A backward step
                // still fetches even when the end lies in the future.
                checkTimeRange();
                getData();
                break;

            case R.id.ibTimeNext:
                // A forward step is allowed only while the current end is not after now. For
                // example, a window ending today at 06:00, checked at 09:00, passes and becomes
                // today 06:00 to tomorrow 06:00.
                if (checkTimeRange()) {
                    // Only the hour field is set. Start then copies end, and end moves one day
                    // ahead.
                    mEndTime.set(Calendar.HOUR_OF_DAY, 6);
                    mStartTime = (Calendar) mEndTime.clone();
                    mEndTime.add(Calendar.DAY_OF_MONTH, 1);
                    showTime();
                    getData();
                }
                break;
            case R.id.ibLeftButton:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The reset to 1 makes any unlisted id fall back to an hourly interval. Every change
        // refetches.
        mHour = 1;
        switch (checkedId) {
            case R.id.rbhour_1:
                mHour = 1;
                break;
            case R.id.rbhour_3:
                mHour = 3;
                break;
            case R.id.rbhour_6:
                mHour = 6;
                break;
            case R.id.rbhour_12:
                mHour = 12;
                break;
            case R.id.rbhour_24:
                mHour = 24;
                break;
            default:
                break;
        }
        getData();
    }

    //检查时间的范围
    private boolean checkTimeRange() {
        boolean t;
        // An end later than the current moment grays the next arrow, shows a toast and returns
        // false. Otherwise the arrow is restored and the method returns true.
        if (mEndTime.after(Calendar.getInstance())) {
            ((ImageButton) mIbTimeNext).setImageResource(R.mipmap.btn_right_arrow_gray);
            Toast.makeText(this, R.string.toast_time_is_out, Toast.LENGTH_SHORT).show();
            t = false;
        } else {
            ((ImageButton) mIbTimeNext).setImageResource(R.drawable.btn_right_arrow);
            t = true;
        }
        return t;

    }

    //绑定数据
    private void bindData(String result) {
        JSONArray array = new JSONArray();
        // The response is read as a JSON array. Its first element goes to drawChart, or null when
        // the array is empty, and that element's "data" rows go to the list. With no elements the
        // list gets a new empty array.
        JSONArray temp = JsonUtil.toJSONArray(result);
        //画表
        drawChart(temp.optJSONObject(0));

        if (JsonUtil.getLength(temp) != 0) {
            array = temp.optJSONObject(0).optJSONArray("data");
        }
        RainDetailAdapter adapter = new RainDetailAdapter(array);
        mList.setAdapter(adapter);
    }

    /**
     * 画表
     *
     * @param obj
     */

    private void drawChart(JSONObject obj) {
        // The old chart is removed first, so a null object or empty "data" leaves the area blank
        // instead of showing the previous window.
        mFlChart.removeAllViews(); //首先移除当前所有view

        XYMultipleSeriesDataset dataset;
        TimeSeries timeSeries;
        if (obj == null) return;
        //字符串 yyyy-MM-dd HH:mm:ss

        Calendar chartstc = (Calendar) mStartTime.clone();
        Calendar chartendc = (Calendar) mEndTime.clone();

        // The fallback axis range is the window widened by one hour on each side: 06:00 to 06:00
        // the next day becomes 05:00 to 07:00. It is used only when "begin_time" or "end_time" is
        // missing.
        chartstc.add(Calendar.HOUR_OF_DAY, -1);
        chartendc.add(Calendar.HOUR_OF_DAY, 1);
        String chartStartTime = DateConfig.repalceTime(obj.optString(
                "begin_time", TimeUtils.date2String(chartstc.getTime(), "yyyy-MM-dd HH:mm:ss")));
        String chartEndTime = DateConfig.repalceTime(obj.optString(
                "end_time", TimeUtils.date2String(chartendc.getTime(), "yyyy-MM-dd HH:mm:ss")));
        JSONArray array = obj.optJSONArray("data");
        final int length = JsonUtil.getLength(array);
        if (length == 0) return;
        // 颜色
        int[] colors = new int[1];
        colors[0] = getResources().getColor(R.color.yqfw_bar_color);

        // 标题
        String ytitle = getString(R.string.yqfw_yuliang_2);
        //画实图
        dataset = new XYMultipleSeriesDataset();
        timeSeries = new TimeSeries(ytitle);
        // max starts at -1 and each value is compared with both max and 0.0, so it ends at 0 or
        // more. A row lacking "val" reads as Double.MAX_VALUE and does not change max.
        double max = -1;
        for (int i = 0; i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            double val = object.optDouble("val", Double.MAX_VALUE);
            String time = object.optString("time", "");
            if (val != Double.MAX_VALUE) {
                max = NumberUtils.max(max, val, 0.0);
            }
            Date date = TimeUtils.string2Date(DateConfig.repalceTime(time));
            timeSeries.add(date, val);
        }

        // This sets the top of the Y axis. It is 10 when no value is above 0, and otherwise max
        // plus 10%: 20.0 becomes 22.0.
        if (max <= 0)
            max = 10;
        else
            max += max * 0.1;

        // 获得步长
        int hour = ChartConfig.getStepHour(DateConfig.getDifferHour(chartStartTime, chartEndTime));

        //renderer
        int[] margin = new int[4];
        // The margins go in the order top, left, bottom, right, as passed to buildBarRenderer.
        margin[0] = getResources().getDimensionPixelSize(R.dimen.yqfw_chart_margin_top);
        margin[1] = getResources().getDimensionPixelSize(R.dimen.yqfw_chart_margin_left);
        margin[2] = getResources().getDimensionPixelSize(R.dimen.yqfw_chart_margin_bottom);
        margin[3] = getResources().getDimensionPixelSize(R.dimen.yqfw_chart_margin_right);
        // The X range is in epoch milliseconds from the chart strings, and Y runs from 0 to max.
        // mHour and the step are passed along for the bars and labels.
        XYMultipleSeriesRenderer renderer = ChartConfig.buildBarRenderer(colors, "", ytitle,
                TimeUtils.string2Date(chartStartTime).getTime(),
                TimeUtils.string2Date(chartEndTime).getTime(),
                0.0, max,
                getResources().getDimension(R.dimen.yqfw_chart_txtsize),
                getResources().getDimension(R.dimen.yqfw_chart_axiesize),
                getResources().getColor(R.color.backcolor),
                mHour, hour, margin);

        dataset.addSeries(timeSeries);

        // X labels show month-day on one line and the hour with 时 on the next.
        View v = ChartFactory.getTimeBarChartView(this, dataset, renderer, BarChart.Type.DEFAULT, "MM-dd\nHH时");
        mFlChart.addView(v);
    }


    /**
     * 获取网络请求
     */
    private void getData() {
        // The window is sent with seconds, after DateConfig.doTime converts it, into @st@ and
        // @et@. @id@ takes the station ID and @interval@ takes mHour. Without a "DETAIL" key the
        // URL template is empty.
        String mStationId = intentBean.getStationID();
        String starttime = TimeUtils.date2String(mStartTime.getTime(), "yyyy-MM-dd HH:mm:ss");
        String endtime = TimeUtils.date2String(mEndTime.getTime(), "yyyy-MM-dd HH:mm:ss");

        // 拼串
        String url = getAppExt().optString("DETAIL", "");
        url = org.apache.commons.lang3.StringUtils.replaceEach(url,
                new String[]{"@id@", "@st@", "@et@", "@interval@"},
                new String[]{mStationId, DateConfig.doTime(starttime), DateConfig.doTime(endtime), ("" + mHour)});
        LogUtils.e("YQ", "url" + url);
        getNetData(url);
    }

    private void getNetData(String url) {
        // Loading shows until the callback. Success hides it and binds the data. An error shows
        // the error state and leaves the previous chart and list as they were.
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String response) {
                mLoadingUI.showError();
            }
        });
    }
}
