/*
 * Shows one station's readings over a time window as a two-axis time chart plus a list.
 * initAppData reads the station and window from a parcel in the launching intent, then init,
 * showTime and getData run in that order; getData fills a URL template from app config and fetches
 * it through UrlCache. The response flows through bindData into drawChart, which also fills the
 * summary fields via showDetail. mStartTime and mEndTime are shared by every step and are moved by
 * the arrow buttons, which step the window a day at a time anchored at 08:00.
 */
package com.synero.fjfxt_v2.bxsk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.water.WaterDetailActivity;
import com.synero.fjfxt_v2.water.WaterDetailAdapter;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class BxskDetailActivity extends BaseActivity implements View.OnClickListener {
	View mIbTimeBefore;
	View mIbTimeNext;
	TextView mTvTime;
	TextView mTvTitle;
	TextView mTvAddress;
	LinearLayout mFlChart;
	ListView mList;
	TextView mTvJinjie;
	TextView mTvJJValue;
	TextView mTvBaozhengValue;
	TextView mTvWaterValue;
	TextView mTvTimeValue;
	TextView mTvBaozhen;
	TextView mTvOtherColumn;
	/************ values **********/
	private IntentBean intentBean;
	/**
	 * Window bounds; changed only by the arrow buttons after init, and read by showTime, getData
	 * and drawChart.
	 */
	private Calendar mStartTime;
	private Calendar mEndTime;
	private String mStationId;
	private String mType;
	/**
	 * Set in isShuikuOrHeDao to "w_val" when the type is SQItem.TYPE_RR and to "otq_val"
	 * otherwise; drawChart and WaterDetailAdapter both read this key from each row.
	 */
	private String mColumn;// 流量或开入字段
	private String mWarn;// 正常或保证水位名称
	private LoadingUI mLoadingUI;
	/**
	 * Title of the second y axis in the chart.
	 */
	private String mDanwei;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.bxsk_detail);
		initView();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initAppData() {
		super.initAppData();
		mLoadingUI = new LoadingUI(this);
		setHeadTitle(getString(R.string.yqfw_detail));
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.drawable.btn_more_menu);
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
		mIbTimeBefore.setOnClickListener(this);
		mIbTimeNext.setOnClickListener(this);
		Intent intent = getIntent();
		// A missing intent or bundle yields an empty IntentBean; a bundle without the parcel
		// yields null, which init skips.
		Bundle bundle = intent == null ? null : intent.getBundleExtra("VALUE");
		intentBean = bundle == null ? new IntentBean() : bundle
				.getParcelable("PARCEL_VALUE");
		// init must run first, because showTime and getData read the calendars and station id it
		// sets.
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
		mList = (ListView) findViewById(R.id.lvYQlist);
		mTvJinjie = (TextView) findViewById(R.id.tvJinjie);
		mTvJJValue = (TextView) findViewById(R.id.tvJJValue);
		mTvBaozhengValue = (TextView) findViewById(R.id.tvBaozhengValue);
		mTvWaterValue = (TextView) findViewById(R.id.tvWaterValue);
		mTvTimeValue = (TextView) findViewById(R.id.tvTimeValue);
		mTvBaozhen = (TextView) findViewById(R.id.tvBaozhen);
		mTvOtherColumn = (TextView) findViewById(R.id.tvOtherColumn);
	}

	private void init() {
		if (intentBean != null) {
			String starttime = intentBean.getStartTime();
			String endTime = intentBean.getEndTime();
			mType = intentBean.getType();
			mStartTime = Calendar.getInstance();
			mEndTime = Calendar.getInstance();

			// Both bounds pass through DateConfig.repalceTime before parsing, the same treatment
			// given to row times in drawChart.
			mStartTime.setTime(TimeUtils.string2Date(DateConfig
					.repalceTime(starttime)));
			mEndTime.setTime(TimeUtils.string2Date(DateConfig
					.repalceTime(endTime)));

			mTvTitle.setText(intentBean.getStationName());
			String address = intentBean.getStationAddress();
			// An empty address or the literal text "null" is shown as an empty string inside the
			// formatted label.
			address = StringUtils.isEmpty(address)
					|| address.equalsIgnoreCase("null") ? "" : address;
			mTvAddress.setText(String.format(Locale.CHINESE,
					getResources().getString(R.string.string_address), address));
			mStationId = intentBean.getStationID();

			isShuikuOrHeDao();
		}
	}

	@SuppressWarnings("deprecation")
	private void isShuikuOrHeDao() {
		// mType must be non-null here; the TYPE_RR choice drives every label below and the data
		// column, so chart, header and list stay consistent.
		boolean isShuiku = mType.equals(SQItem.TYPE_RR);
		mTvJinjie.setText(getString(isShuiku ? R.string.sqfw_xunxianshuiwei_1
				: R.string.sqfw_jinjieshuiwei_1));
		mTvBaozhen
				.setText(getString(isShuiku ? R.string.sqfw_zhengchanshuiwei_1
						: R.string.sqfw_baozhenshuiwei_1));
		// Third column header is storage in million m³ for TYPE_RR, otherwise flow in m³/s.
		mTvOtherColumn.setText(Html.fromHtml(isShuiku ? "库容<br/>(百万m<sup>3</sup>)"
				: "流量<br/>(m<sup>3</sup>/s)"));
		mColumn = isShuiku ? "w_val" : "otq_val";
		mDanwei = getString(isShuiku ? R.string.sqfw_kuru_1
				: R.string.sqfw_liuliang_1);
		mWarn = getString(isShuiku ? R.string.sqfw_zhengchanshuiwei_1
				: R.string.sqfw_baozhenshuiwei_1);
	}

	private void showTime() {
		String starttime = TimeUtils.date2String(mStartTime.getTime(),
				"yyyy-MM-dd HH:mm");
		String endtime = TimeUtils.date2String(mEndTime.getTime(),
				"yyyy-MM-dd HH:mm");
		mTvTime.setText(getString(R.string.showtime, starttime, endtime));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibTimeBefore:
			// Snaps start to 08:00:00.000 of its own day, makes that the end, then moves start
			// back a day; e.g. start at 14:30 on day D becomes D-1 08:00 with end D 08:00.
			mStartTime.set(Calendar.HOUR_OF_DAY, 8);
			mStartTime.set(Calendar.MINUTE, 0);
			mStartTime.set(Calendar.SECOND, 0);
			mStartTime.set(Calendar.MILLISECOND, 0);
			mEndTime = (Calendar) mStartTime.clone();
			mStartTime.add(Calendar.DATE, -1);
			showTime();
			// Return value is ignored here; the call only refreshes the next-arrow icon, showing
			// the toast if the end is still in the future.
			checkTimeRange();
			getData();
			break;
		case R.id.ibTimeNext:
			// The check runs on the current end, before shifting, so the shifted end may land in
			// the future; the next press is then refused.
			if (checkTimeRange()) {
				// Only the hour is reset, minutes and seconds are kept; end D 08:00 becomes start
				// D 08:00 and end D+1 08:00.
				mEndTime.set(Calendar.HOUR_OF_DAY, 8);
				mStartTime = (Calendar) mEndTime.clone();
				mEndTime.add(Calendar.DATE, 1);
				showTime();
				getData();
			}
			break;
		case R.id.ibLeftButton:
			this.finish();
			break;
		case R.id.ibRightButton:
			Intent it = new Intent(this, WaterDetailActivity.class);
			// Forwards the launching intent's extras unchanged, so the other screen gets the same
			// parcel.
			Bundle bundle = getIntent().getExtras();
			it.putExtras(bundle);
			startActivity(it);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private boolean checkTimeRange() {
		// Returns true when the window end is not after the current time, restoring the normal
		// arrow; otherwise grays the arrow and shows a toast.
		if (mEndTime.after(Calendar.getInstance())) {
			((ImageButton) mIbTimeNext)
					.setImageResource(R.mipmap.btn_right_arrow_gray);
			Toast.makeText(this, R.string.toast_time_is_out, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			((ImageButton) mIbTimeNext)
					.setImageResource(R.drawable.btn_right_arrow);
			return true;
		}
	}

	private void bindData(String result) {
		// The same "data" array feeds both the chart and the list adapter, which reads mColumn
		// from each row.
		JSONObject jsonObj = JsonUtil.toJSONObject(result);
		drawChart(jsonObj);
		JSONArray data = jsonObj.optJSONArray("data");
		WaterDetailAdapter adapter = new WaterDetailAdapter(data, mColumn);
		mList.setAdapter(adapter);
	}

	private void showDetail(double jinjie, double baozhen, double val,
			Date time) {
		// Double.MAX_VALUE is the missing-value marker used throughout drawChart; it renders as an
		// empty field.
		mTvJJValue.setText(jinjie == Double.MAX_VALUE ? "" : NumberUtil.format(
				jinjie, "#0.00") + "m");
		mTvBaozhengValue
				.setText(baozhen == Double.MAX_VALUE ? "" : NumberUtil.format(
						baozhen, "#0.00") + "m");
		mTvWaterValue.setText(val == Double.MAX_VALUE ? "" : NumberUtil
				.format(val, "#0.00") + "m");
		mTvTimeValue.setText(time == null ? "" : TimeUtils.date2String(time,
				"MM-dd HH:00"));
	}

	private void drawChart(JSONObject obj) {
		mFlChart.removeAllViews();
		if (obj != null) {
			// Bounds are formatted, passed through repalceTime and parsed back, giving Date values
			// for the axis and strings for the hour difference below.
			String chartStartTime = DateConfig.repalceTime(TimeUtils
					.date2String(mStartTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
			String chartEndTime = DateConfig.repalceTime(TimeUtils.date2String(
					mEndTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
			Date startDate = TimeUtils.string2Date(chartStartTime,
					"yyyy-MM-dd HH:mm:ss");
			Date endDate = TimeUtils.string2Date(chartEndTime,
					"yyyy-MM-dd HH:mm:ss");

			JSONArray array = obj.optJSONArray("data");
			// Absent thresholds fall back to the Double.MAX_VALUE marker.
			double warnval = obj.optDouble("warn_val", Double.MAX_VALUE);
			double ensureval = obj.optDouble("ensure_val", Double.MAX_VALUE);
			int length = JsonUtil.getLength(array);

			int[] colors = new int[] {
					getResources().getColor(R.color.sqfw_water_color),
					getResources().getColor(R.color.sqfw_jinjie_color),
					getResources().getColor(R.color.sqfw_baozhen_color),
					getResources().getColor(R.color.sqfw_liuliang_color) };
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			// The second argument is the scale index: water and threshold series use axis 0, the
			// column series uses axis 1.
			TimeSeries shuiwei = new TimeSeries(
					getString(R.string.sqfw_shuiwei_3), 0);// 水位
			TimeSeries baozhen = new TimeSeries(mWarn, 0);
			TimeSeries jinjie = new TimeSeries(
					getString(mType.equals(SQItem.TYPE_RR) ? R.string.sqfw_xunxianshuiwei_1
							: R.string.sqfw_jinjieshuiwei_1), 0);
			TimeSeries liuliang = new TimeSeries(
					getString(mType.equals(SQItem.TYPE_RR) ? R.string.sqfw_kuru_1
							: R.string.sqfw_liuliang_1), 1);

			// Each threshold becomes a horizontal line of two points spanning the whole window.
			jinjie.add(startDate, warnval);
			jinjie.add(endDate, warnval);
			baozhen.add(startDate, ensureval);
			baozhen.add(endDate, ensureval);

			// Double.MIN_VALUE and Double.MAX_VALUE act as "nothing seen yet" markers, replaced by
			// defaults after the loop.
			double max = Double.MIN_VALUE;// 水位上限值
			double min = Double.MAX_VALUE;// 水位下限值
			double max_liuliang = Double.MIN_VALUE;// 流量上限值
			double min_liuliang = Double.MAX_VALUE;// 流量下限值

			double lastvalue = Double.MAX_VALUE;// 最新值
			Date lasttime = null;
			for (int i = 0; i < length; i++) {
				JSONObject object = array.optJSONObject(i);
				double val = object.optDouble("val", Double.MAX_VALUE);
				double liuliang_val = object.optDouble(mColumn,
						Double.MAX_VALUE);
				Date date = TimeUtils.string2Date(DateConfig.repalceTime(object
						.optString("time", "")));
				// lastvalue and lasttime end up as the last row, in array order, that carries a
				// "val".
				if (val != Double.MAX_VALUE) {
					max = Math.max(max, val);
					min = Math.min(min, val);
					lastvalue = val;
					lasttime = date;
				}
				if (liuliang_val != Double.MAX_VALUE) {
					max_liuliang = Math.max(max_liuliang, liuliang_val);
					min_liuliang = Math.min(min_liuliang, liuliang_val);
				}
				shuiwei.add(date, val);
				liuliang.add(date, liuliang_val);
			}
			showDetail(warnval, ensureval, lastvalue, lasttime);

			// Present thresholds widen the water axis so their lines stay visible; readings 2.1 to
			// 3.4 with warn 5.0 give a range of 2.1 to 5.0.
			max = warnval == Double.MAX_VALUE ? max : Math.max(warnval, max);
			max = ensureval == Double.MAX_VALUE ? max : Math.max(ensureval, max);

			min = warnval == Double.MAX_VALUE ? min : Math.min(warnval, min);
			min = ensureval == Double.MAX_VALUE ? min : Math.min(ensureval, min);
			// With no readings and no thresholds the axis falls back to 0 to 10; the same applies
			// to the second axis.
			max = max == Double.MIN_VALUE ? 10 : max;
			min = min == Double.MAX_VALUE ? 0 : min;

			max_liuliang = max_liuliang == Double.MIN_VALUE ? 10
					: max_liuliang;
			min_liuliang = min_liuliang == Double.MAX_VALUE ? 0
					: min_liuliang;
			// Grid step in hours comes from ChartConfig using the window length in hours.
			int hour = ChartConfig.getStepHour(DateConfig.getDifferHour(
					chartStartTime, chartEndTime));
			// Colors are given in the order water, warn, ensure, column value, which must match
			// the addSeries order below; min and max arrays are per y axis.
			XYMultipleSeriesRenderer renderer = ChartConfig
					.buildLineRenderer(
							colors,
							"",
							new String[] {
									getString(R.string.sqfw_shuiwei_2),
									mDanwei },
							startDate.getTime(),
							endDate.getTime(),
							new double[] { min, min_liuliang },
							new double[] { max, max_liuliang },
							getResources().getDimension(
									R.dimen.yqfw_chart_txtsize),
							getResources().getDimension(
									R.dimen.yqfw_chart_axiesize),
							getResources().getColor(R.color.backcolor),
							getResources().getDimension(
									R.dimen.sqfw_detail_chartline), hour,
							new int[] {
									getResources().getDimensionPixelSize(
											R.dimen.sqfw_chart_margin_top),
									getResources().getDimensionPixelSize(
											R.dimen.sqfw_chart_margin_left),
									getResources().getDimensionPixelSize(
											R.dimen.sqfw_chart_margin_bottom),
									getResources().getDimensionPixelSize(
											R.dimen.sqfw_chart_margin_right) });

			// Series order pairs each series with the renderer's colors, so reordering here
			// recolors the lines.
			dataset.addSeries(shuiwei);
			dataset.addSeries(jinjie);
			dataset.addSeries(baozhen);
			dataset.addSeries(liuliang);
			// X labels show month-day and hour on two lines.
			View chart = ChartFactory.getTimeChartView(this, dataset, renderer,
					"MM-dd\nHH时");
			mFlChart.addView(chart);
		}
	}

	private void getData() {
		// Start goes through DateConfig.changeSQTime while end is formatted directly; both then go
		// through doTime.
		String startTime_change = DateConfig.changeSQTime(mStartTime.getTime());
		String endtime = TimeUtils.date2String(mEndTime.getTime(),
				"yyyy-MM-dd HH:mm:ss");
		// The "DETAIL_2" template holds @id@, @st@ and @et@ placeholders, replaced with the
		// station id and the window bounds; a missing template gives an empty URL.
		String url = getAppExt().optString("DETAIL_2", "");
		url = org.apache.commons.lang3.StringUtils.replaceEach(url, new String[] { "@id@", "@st@", "@et@" },
				new String[] { mStationId,
						DateConfig.doTime(startTime_change),
						DateConfig.doTime(endtime) });
		getNetData(url);
	}

	private void getNetData(String url) {
		// Loading shows until a response; success hides it before binding, while an error reuses
		// the same UI to show the message.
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
