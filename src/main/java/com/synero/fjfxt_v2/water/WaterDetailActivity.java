/*
 * Shows one station's water readings for a time window as a time chart plus a list, and lets the
 * user step the window back or forward one day. initComponent inflates the layout and binds views,
 * then initAppData reads an IntentBean from the launching intent, parses the window into
 * mStartTime and mEndTime, picks the value column and labels by whether the type equals
 * SQItem.TYPE_RR, builds the popup menu and calls getData. getData fills the configured DETAIL URL
 * template and getNetData fetches it; on success bindData passes the first response object to
 * drawChart, which also fills the latest-value row through showDetail, and feeds its data array to
 * WaterDetailAdapter. The two Calendar fields are the shared state that the arrow buttons change
 * before refetching.
 */
package com.synero.fjfxt_v2.water;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.synero.fjfxt_v2.gqxx.GQDetailActivity;
import com.synero.ui.other.LoadingUI;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;
import net.synero.common.androidutils.ToastUtils;

import org.achartengine.ChartFactory;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 测站水情详情，包含图表和数据列表
 */
public class WaterDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Views bound by initView, which initComponent calls; any code touching them needs that to
	 * have run first.
	 */
	TextView mTvTitle, mTvJinjie, mTvBaozhen, tvAddress;
	LinearLayout mFlChart;
	ListView mList;
	private IntentBean intentBean;
	private String mStationId;// 测站id
	private String mType;

	Button btnGQ;

	/**
	 * Latest-value row, filled only by showDetail; an empty string there marks a missing value.
	 */
	TextView mTvJJValue, mTvBaozhengValue, mTvWaterValue, mTvTimeValue;

	/**
	 * The next arrow is cast to ImageButton in checkTimeRange, so the layout view with that id
	 * must be one.
	 */
	View mIbTimeBefore;
	View mIbTimeNext;
	TextView mTvTime;

	// 标题
	TextView mTvOtherColumn;

	/**
	 * Query window. Each arrow press replaces one of these with a clone of the other, so they
	 * never share an instance, and every change is followed by showTime and getData.
	 */
	private Calendar mStartTime, mEndTime;

	/**
	 * Registered below with this activity as refresh listener; onClick handles R.id.btnRefresh by
	 * calling getData again.
	 */
	private LoadingUI mLoadingUI;

	// 判断水库和河道展现的内容

	private String mColumn;
	/**
	 * mDanwei titles the second y-axis and mWarn names the second threshold series in drawChart;
	 * both are set in isShuikuOrHeDao together with mColumn.
	 */
	private String mDanwei;
	private String mWarn;

	// 弹出对话框
	private PopupWindow mPopupWindow;
	/**
	 * Inflated by initMenuView and handed to mPopupWindow; its three entries route their clicks to
	 * onClick.
	 */
	private View menuView;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.sqfw_detail);

		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		mLoadingUI = new LoadingUI(this);
		mLoadingUI.setOnRefreshListener(this);

		setHeadTitle(getString(R.string.yqfw_detail));
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		showRightButton(R.drawable.btn_more_menu);
		getBtnRight().setOnClickListener(this);
		mIbTimeBefore.setOnClickListener(this);
		mIbTimeNext.setOnClickListener(this);

		btnGQ.setOnClickListener(this);

		// Reads the station from the "PARCEL_VALUE" parcelable inside the "VALUE" bundle; with no
		// intent or no bundle an empty IntentBean is used instead.
		Intent intent = getIntent();
		Bundle bundle = intent == null ? null : intent.getBundleExtra("VALUE");
		intentBean = bundle == null ? new IntentBean() : (IntentBean) bundle.getParcelable("PARCEL_VALUE");

		// init must run before showTime and the type check below, because it sets mStartTime,
		// mEndTime and mType.
		init();
		showTime();

		// The overflow menu button is shown only for the TYPE_RR station type.
		if (mType.equals(SQItem.TYPE_RR)) {
			getBtnRight().setVisibility(View.VISIBLE);
		} else {
			getBtnRight().setVisibility(View.GONE);
		}
		// mPopupWindow has to exist before a right-button click reaches showPopupWindow.
		initPopupWindow();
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

		mTvBaozhen = (TextView) findViewById(R.id.tvBaozhen);
		mTvOtherColumn = (TextView) findViewById(R.id.tvOtherColumn);

		tvAddress = (TextView) findViewById(R.id.tvAddress);

		btnGQ = (Button) findViewById(R.id.btn_sq_detail);
	}

	// 初始化
	private void init() {
		// Both time strings pass through DateConfig.repalceTime before parsing into the Calendars;
		// drawChart applies the same step to chart bounds and row times.
		String starttime = intentBean.getStartTime();
		String endTime = intentBean.getEndTime();

		mType = intentBean.getType();
		mStartTime = Calendar.getInstance();
		mEndTime = Calendar.getInstance();
		mStartTime.setTime(TimeUtils.string2Date(DateConfig.repalceTime(starttime)));
		mEndTime.setTime(TimeUtils.string2Date(DateConfig.repalceTime(endTime)));
		mTvTitle.setText(intentBean.getStationName());
		mStationId = intentBean.getStationID();
		// A blank address or the literal text "null" in any case is shown as empty inside the
		// address template.
		String address = intentBean.getStationAddress().trim();
		if (StringUtils.isEmpty(address) || address.equalsIgnoreCase("null"))
			address = "";
		tvAddress.setText(String.format(Locale.CHINESE, getResources().getString(R.string.string_address), address));
		// 判断是显示水库数据还是河道数据
		isShuikuOrHeDao();
	}

	// 根据水库河道来重新配置参数
	private void isShuikuOrHeDao() {
		// Every mode-dependent setting below comes from this one check, so labels, list column,
		// axis unit and threshold name stay consistent with each other.
		boolean isShuiku = mType.equals(SQItem.TYPE_RR);
		mTvJinjie.setText(getString(isShuiku ? R.string.sqfw_xunxianshuiwei_1 : R.string.sqfw_jinjieshuiwei_1));
		mTvBaozhen
				.setText(getString(isShuiku ? R.string.sqfw_zhengchanshuiwei_1 : R.string.sqfw_baozhenshuiwei_1));
		// HTML markup so Html.fromHtml renders a superscript 3 in the column header.
		String col = isShuiku ? "库容<br/>(百万m<sup>3</sup>)" : "流量<br/>(m<sup>3</sup>/s)";
		mTvOtherColumn.setText(Html.fromHtml(col));
		// JSON key read per row for the second chart series; the same key is passed to
		// WaterDetailAdapter for the list.
		mColumn = isShuiku ? "w_val" : "otq_val";
		mDanwei = getString(isShuiku ? R.string.sqfw_kuru_1 : R.string.sqfw_liuliang_1);
		mWarn = getString(isShuiku ? R.string.sqfw_zhengchanshuiwei_1 : R.string.sqfw_baozhenshuiwei_1);
	}

	private void showTime() {
		String starttime = TimeUtils.date2String(mStartTime.getTime(), "yyyy-MM-dd HH:mm");
		String endtime = TimeUtils.date2String(mEndTime.getTime(), "yyyy-MM-dd HH:mm");
		mTvTime.setText(getString(R.string.showtime, starttime, endtime));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu1:
			showPopupWindow();
			// falls through: the GQ button opens the same screen without the menu
		case R.id.btn_sq_detail:
			Intent intent = getIntent();
			intent.setClass(this, GQDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.menu2:
			showPopupWindow();
			ToastUtils.showShortToast(this, "模块正在建设中");
			break;
		case R.id.menu3:
			showPopupWindow();
			ToastUtils.showShortToast(this, "模块正在建设中");
			break;
		case R.id.btnRefresh:
			getData();
			break;
		case R.id.ibTimeBefore:
			// 展示前一天
			mStartTime.set(Calendar.HOUR_OF_DAY, 8);
			mStartTime.set(Calendar.MINUTE, 0);
			mStartTime.set(Calendar.SECOND, 0);
			mStartTime.set(Calendar.MILLISECOND, 0);
			// The clone keeps the start and end as separate Calendar objects; sharing one would
			// make the next add() move both. For example, a start of 10:30 on day D gives an end
			// of 08:00 on D and a start of 08:00 on D-1.
			mEndTime = (Calendar) mStartTime.clone();
			mStartTime.add(Calendar.DAY_OF_MONTH, -1);
			showTime();
			// The result is ignored here; the call only restores the next arrow's normal icon once
			// the new end is no longer in the future.
			checkTimeRange();
			getData();
			break;
		case R.id.ibTimeNext:
			// 展示下一天
			if (checkTimeRange()) {
				mEndTime.set(Calendar.HOUR_OF_DAY, 8);
				mStartTime = (Calendar) mEndTime.clone();
				mEndTime.add(Calendar.DAY_OF_MONTH, 1);
				showTime();
				getData();
			}
			break;
		// 返回
		case R.id.ibLeftButton:
			this.finish();
			break;
		case R.id.ibRightButton:
			showPopupWindow();
			break;
		}
	}

	/** 時間超過，前往未來 */
	private boolean checkTimeRange() {
		// Compares with the current time: a window ending in the future greys the next arrow,
		// shows a toast and returns false; otherwise the normal arrow is restored and true is
		// returned.
		if (mEndTime.after(Calendar.getInstance())) {
			((ImageButton) mIbTimeNext).setImageResource(R.mipmap.btn_right_arrow_gray);
			Toast.makeText(this, R.string.toast_time_is_out, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			((ImageButton) mIbTimeNext).setImageResource(R.drawable.btn_right_arrow);
			return true;
		}
	}

	private void bindData(String result) {
		JSONArray data = new JSONArray();
		// Only the first element of the response array is used, for both chart and list.
		JSONArray temp = JsonUtil.toJSONArray(result);
		// 图表
		drawChart(temp.optJSONObject(0));
		// 列表
		if (JsonUtil.getLength(temp) != 0)
			data = temp.optJSONObject(0).optJSONArray("data");
		WaterDetailAdapter adapter = new WaterDetailAdapter(data, mColumn);
		mList.setAdapter(adapter);
	}

	/**
	 * 顯示最新數據
	 * @param jinjie
	 * @param baozhen
	 * @param val
	 * @param time
	 */
	private void showDetail(double jinjie, double baozhen, double val, Date time) {
		// Double.MAX_VALUE is the missing-value sentinel from drawChart's optDouble defaults and
		// shows as empty; other values use the #0.00 pattern with an m suffix.
		mTvJJValue.setText(jinjie == Double.MAX_VALUE ? "" : NumberUtil.format(jinjie, "#0.00") + "m");
		mTvBaozhengValue.setText(baozhen == Double.MAX_VALUE ? "" : NumberUtil.format(baozhen, "#0.00") + "m");
		mTvWaterValue.setText(val == Double.MAX_VALUE ? "" : NumberUtil.format(val, "#0.00") + "m");
		// The minutes are printed as a literal 00, so the time is shown only to the hour.
		mTvTimeValue.setText(time == null ? "" : TimeUtils.date2String(time, "MM-dd HH:00"));
	}

	@SuppressWarnings("deprecation")
	private void drawChart(JSONObject obj) {
		// The old chart is removed first, so an empty response, where obj is null, leaves no stale
		// chart.
		mFlChart.removeAllViews();
		if (obj == null)
			return;
		String chartStartTime = DateConfig
				.repalceTime(TimeUtils.date2String(mStartTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
		String chartEndTime = DateConfig.repalceTime(TimeUtils.date2String(mEndTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
		Date startDate = TimeUtils.string2Date(chartStartTime);
		Date endDate = TimeUtils.string2Date(chartEndTime);

		JSONArray array = obj.optJSONArray("data");
		// Missing thresholds default to Double.MAX_VALUE, which keeps them out of the axis range
		// and blanks them in showDetail.
		double warnval = obj.optDouble("warn_val", Double.MAX_VALUE);
		double ensureval = obj.optDouble("ensure_val", Double.MAX_VALUE);
		int length = JsonUtil.getLength(array);
		// Color order must match the addSeries order below: shuiwei, jinjie, baozhen, then
		// liuliang.
		int[] colors = new int[] {
				getResources().getColor(R.color.sqfw_water_color),getResources().getColor(R.color.sqfw_jinjie_color),
				getResources().getColor(R.color.sqfw_baozhen_color),getResources().getColor(R.color.sqfw_liuliang_color) };
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// The last constructor argument is the scale index: the first three series share scale 0,
		// while liuliang alone uses scale 1 with its own range and axis title.
		TimeSeries shuiwei = new TimeSeries(getString(R.string.sqfw_shuiwei_3), 0);
		TimeSeries baozhen = new TimeSeries(mWarn, 0);
		TimeSeries jinjie = new TimeSeries(getString(mType.equals(SQItem.TYPE_RR) ? R.string.sqfw_xunxianshuiwei_1
				: R.string.sqfw_jinjieshuiwei_1), 0);
		TimeSeries liuliang = new TimeSeries(getString(mType.equals(SQItem.TYPE_RR) ? R.string.sqfw_kuru_1
				: R.string.sqfw_liuliang_1), 1);
		// Each threshold series is a flat line of two points at the window's start and end.
		jinjie.add(startDate, warnval);
		jinjie.add(endDate, warnval);
		baozhen.add(startDate, ensureval);
		baozhen.add(endDate, ensureval);
		// 最大最小值
		double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
		double max_liuliang = Double.MIN_VALUE, min_liuliang = Double.MAX_VALUE;
		// lastvalue and lasttime end up as the last row, in array order, that has a val;
		// showDetail shows it as the latest reading.
		double lastvalue = Double.MAX_VALUE;
		Date lasttime = null;
		for (int i = 0; i < length; i++) {
			JSONObject object = array.optJSONObject(i);
			double val = object.optDouble("val", Double.MAX_VALUE);
			double liuliang_val = object.optDouble(mColumn, Double.MAX_VALUE);
			Date date = TimeUtils.string2Date(DateConfig.repalceTime(object.optString("time", "")));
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
			// Rows are added even when a value is the MAX_VALUE sentinel; only the range tracking
			// above skips such values.
			shuiwei.add(date, val);
			liuliang.add(date, liuliang_val);
		}
		// 显示
		showDetail(warnval, ensureval, lastvalue, lasttime);
		// 预警值
		if (warnval != Double.MAX_VALUE) {
			max = Math.max(warnval, max);
			min = Math.min(warnval, min);
		}
		if (ensureval != Double.MAX_VALUE) {
			max = Math.max(ensureval, max);
			min = Math.min(ensureval, min);
		}
		// 无数据时使用默认范围
		if (max == Double.MIN_VALUE)
			max = 10;
		if (min == Double.MAX_VALUE)
			min = 0;
		if (max_liuliang == Double.MIN_VALUE)
			max_liuliang = 10;
		if (min_liuliang == Double.MAX_VALUE)
			min_liuliang = 0;
		// 步长
		int stephour = ChartConfig.getStepHour(DateConfig.getDifferHour(chartStartTime, chartEndTime));
		int[] margins = new int[] { getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_top),
				getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_left),
				getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_bottom),
				getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_right) };
		// The min and max arrays are indexed by scale: index 0 is the level axis and index 1 the
		// mColumn axis, matching the series scale numbers.
		XYMultipleSeriesRenderer renderer = ChartConfig.buildLineRenderer(colors, "", new String[] {
				getString(R.string.sqfw_shuiwei_2), mDanwei }, startDate.getTime(), endDate.getTime(), new double[] {
				min, min_liuliang }, new double[] { max, max_liuliang },
				getResources().getDimension(R.dimen.yqfw_chart_txtsize),
				getResources().getDimension(R.dimen.yqfw_chart_axiesize), getResources().getColor(R.color.backcolor),
				getResources().getDimension(R.dimen.sqfw_detail_chartline), stephour, margins);
		dataset.addSeries(shuiwei);
		dataset.addSeries(jinjie);
		dataset.addSeries(baozhen);
		dataset.addSeries(liuliang);
		View chart = ChartFactory.getTimeChartView(this, dataset, renderer, "MM-dd\nHH时");
		mFlChart.addView(chart);
	}

	private void getData() {
		// Start and end go through different helpers before DateConfig.doTime; the results replace
		// the @id@, @st@ and @et@ placeholders in the app config's DETAIL URL, which is empty when
		// that entry is absent.
		String startTime_change = DateConfig.changeSQTime(mStartTime.getTime());
		String endtime = TimeUtils.date2String(mEndTime.getTime(), "yyyy-MM-dd HH:mm:ss");
		String url = getAppExt().optString("DETAIL", "");
		url = org.apache.commons.lang3.StringUtils.replaceEach(url, new String[] { "@id@", "@st@", "@et@" },
				new String[] { mStationId, DateConfig.doTime(startTime_change), DateConfig.doTime(endtime) });

		getNetData(url);
	}

	/** 從網絡上面獲取數據 */
	private void getNetData(String url) {
		mLoadingUI.showLoading();
		UrlCache.getNetData(url, new IResponseCallBack() {
			@Override
			public void onResponse(String response) {
				// The loader is hidden before binding; onError instead swaps it for an error text
				// built from the response's message field.
				mLoadingUI.hide();
				bindData(response);
			}

			@Override
			public void onError(String response) {
				JSONObject obj = JsonUtil.toJSONObject(response);
				mLoadingUI.showError(getString(R.string.error) + "\n" + obj.optString("message"));
			}
		});
	}

	// 菜单弹出框
	// 显示
	private void showPopupWindow() {
		// Toggles the menu: each menu handler calls this first, and since the popup is open at
		// that moment the call closes it.
		if (!mPopupWindow.isShowing()) {
			// Offset right by the button's width and 10 px down.
			mPopupWindow.showAsDropDown(getBtnRight(), getBtnRight().getWidth(), 10);
		} else {
			mPopupWindow.dismiss();
		}
	}

	// 初始化
	private void initPopupWindow() {
		initMenuView();
		mPopupWindow = new PopupWindow(menuView, getResources().getDimensionPixelSize(R.dimen.sqfw_popupwindow_width),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置可获取焦点，点击外部可关闭
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_box_bg));
	}

	// 初始化
	private void initMenuView() {
		// A temporary LinearLayout parent lets the inflater apply the layout's root params without
		// attaching the view.
		menuView = LayoutInflater.from(this).inflate(R.layout.sqfw_menu_item, new LinearLayout(this), false);
		TextView tvGQ = (TextView) menuView.findViewById(R.id.menu1);
		TextView tvYA = (TextView) menuView.findViewById(R.id.menu2);
		TextView tvSQ = (TextView) menuView.findViewById(R.id.menu3);
		tvGQ.setOnClickListener(this);
		tvYA.setOnClickListener(this);
		tvSQ.setOnClickListener(this);
	}
}
