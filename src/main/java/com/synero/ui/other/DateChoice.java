/*
 * A popup with wheels for year, month, day, hour and, optionally, minute. The constructor must run
 * layout, then data, then events, because initData fills the wheels that initLayout finds and sets
 * the start values to now. Whenever any wheel stops, the day wheel gets a range for the chosen
 * month, an out-of-range day is clamped, and the listener receives the date. OK sends the date and
 * hides the popup; Close only hides it.
 */
package com.synero.ui.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelStopListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 日期时间选择控件
 */
public class DateChoice {
	/**
	 * The year wheel's index 0 is START_YEAR, so year 2000 sits at index 100.
	 */
	public static final int START_YEAR = 1900, END_YEAR = 2100;
	/**
	 * Pads month, day, hour and minute labels to two digits, e.g. 5 shows as "05"; the year wheel
	 * uses no format.
	 */
	private static final String DATE_FORMAT = "%02d";
	
	private Context mContext;
	private PopupWindow mPopWindow;
	
	private WheelView mWheelDay, mWheelYear, mWheelMonth, mWheelHour, mWheelMinute;
	private TextView mTvhour, mTvMinute;
	private Button mOk, mClose;
	private boolean mShowMinute = false;
	
	private LinearLayout mLinearBtn;
	
	private OnFinisthListener mFinisthListener;
	
	public interface OnFinisthListener {
		void choiceFinish(final Date date);
	}
	
	public void setOnFinisthListener(OnFinisthListener listener) {
		this.mFinisthListener = listener;
	}
	
	/**
	 * 日期时间选择控件
	 * 
	 * @param showminute
	 *            是否显示分钟
	 */
	public DateChoice(Context ctx, boolean showminute) {
		this.mContext = ctx;
		mShowMinute = showminute;
		initLayout();
		initData();
		initEvent();
	}
	
	/** 初始化布局 */
	@SuppressLint("InflateParams")
	private void initLayout() {
		View v = View.inflate(mContext, R.layout.datechoice, null);
		mPopWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopWindow.setAnimationStyle(R.style.datechoice_anim);
		
		mWheelDay = (WheelView) v.findViewById(R.id.day);
		mWheelYear = (WheelView) v.findViewById(R.id.year);
		mWheelMonth = (WheelView) v.findViewById(R.id.month);
		mWheelHour = (WheelView) v.findViewById(R.id.hour);
		mWheelMinute = (WheelView) v.findViewById(R.id.minute);
		mTvhour = (TextView) v.findViewById(R.id.tv_hour);
		mTvMinute = (TextView) v.findViewById(R.id.tv_minute);
		mOk = (Button) v.findViewById(R.id.btnOK);
		mClose = (Button) v.findViewById(R.id.btnClose);
		mLinearBtn = (LinearLayout) v.findViewById(R.id.linearBtn);
		// 设置天数循环显示
		mWheelDay.setCyclic(true);
		mWheelYear.setCyclic(true);
		mWheelMonth.setCyclic(true);
		mWheelHour.setCyclic(true);
		mWheelMinute.setCyclic(true);
		
		// mOkClick and mCancelClick are field initializers, which Java runs before the constructor
		// body, so they are already set when initLayout uses them.
		mOk.setOnClickListener(mOkClick);
		mClose.setOnClickListener(mCancelClick);
	}
	
	/** 设置按钮是否显示 */
	public void setBtnVisible(boolean show) {
		mLinearBtn.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 设置默认显示(无动画)
	 * 
	 * @param year
	 *            年 1900-2100
	 * @param month
	 *            月 1-12
	 * @param day
	 *            天 1-31
	 * @param hour
	 *            小时 0-23
	 */
	public void setDate(int year, int month, int day, int hour) {
		setDate(year, month, day, hour, false);
	}
	
	/**
	 * Month and day are stored 1-based minus one. The day wheel keeps the range it last got from
	 * getDays, and the minute wheel is left as it was.
	 */
	public void setDate(int year, int month, int day, int hour, boolean animal) {
		mWheelYear.setCurrentItem(year - START_YEAR, animal);
		mWheelMonth.setCurrentItem(month - 1, animal);
		mWheelHour.setCurrentItem(hour, animal);
		mWheelDay.setCurrentItem(day - 1, animal);
	}
	
	/**
	 * 设置默认显示(无动画)
	 * 
	 * @param year
	 *            年 1900-2100
	 * @param month
	 *            月 1-12
	 * @param day
	 *            天 1-31
	 * @param hour
	 *            小时 0-23
	 * @param minute
	 *            分钟 0-59
	 */
	public void setDate(int year, int month, int day, int hour, int minute) {
		setDate(year, month, day, hour, minute, false);
	}
	
	/**
	 * 设置默认显示
	 * 
	 * @param year
	 *            年 1900-2100
	 * @param month
	 *            月 1-12
	 * @param day
	 *            天 1-31
	 * @param hour
	 *            小时 0-23
	 * @param minute
	 *            分钟 0-59
	 * @param animal
	 *            是否使用动画
	 */
	public void setDate(int year, int month, int day, int hour, int minute, boolean animal) {
		mWheelYear.setCurrentItem(year - START_YEAR, animal);
		mWheelMonth.setCurrentItem(month - 1, animal);
		mWheelHour.setCurrentItem(hour, animal);
		mWheelDay.setCurrentItem(day - 1, animal);
		mWheelMinute.setCurrentItem(minute, animal);
	}
	
	/** 初始化数据 */
	private void initData() {
		mBigMonth = new ArrayList<Integer>();
		mSmallMonth = new ArrayList<Integer>();
		
		Integer[] bigmonth = new Integer[] { 1, 3, 5, 7, 8, 10, 12 };
		Integer[] smallmonth = new Integer[] { 4, 6, 9, 11 };
		mBigMonth.addAll(Arrays.asList(bigmonth));
		mSmallMonth.addAll(Arrays.asList(smallmonth));
		
		Calendar cal = Calendar.getInstance();
		int iyear = cal.get(Calendar.YEAR);
		int imonth = cal.get(Calendar.MONTH) + 1;
		int iday = cal.get(Calendar.DAY_OF_MONTH);
		int ihour = cal.get(Calendar.HOUR_OF_DAY);
		int iminute = cal.get(Calendar.MINUTE);
		
		// 设置日期数据
		mWheelYear.setViewAdapter(new NumericWheelAdapter(mContext, START_YEAR, END_YEAR));
		mWheelMonth.setViewAdapter(new NumericWheelAdapter(mContext, 1, 12, DATE_FORMAT));
		mWheelHour.setViewAdapter(new NumericWheelAdapter(mContext, 0, 23, DATE_FORMAT));
		mWheelMinute.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, DATE_FORMAT));
		// Must follow the filling of mBigMonth and mSmallMonth, which getDays reads.
		getDays(iyear, imonth);
		
		if (mShowMinute) {
			setDate(iyear, imonth, iday, ihour, iminute);
			
			mWheelMinute.setVisibility(View.VISIBLE);
			mTvMinute.setVisibility(View.VISIBLE);
		} else {
			setDate(iyear, imonth, iday, ihour);
			
			mWheelMinute.setVisibility(View.GONE);
			mTvMinute.setVisibility(View.GONE);
		}
	}
	
	/** 绑定事件 */
	private void initEvent() {
		// One listener serves all five wheels, so stopping any wheel, hour and minute included,
		// sends a date to the finish listener.
		mWheelYear.addStopListener(mWheelChange);
		mWheelMonth.addStopListener(mWheelChange);
		mWheelDay.addStopListener(mWheelChange);
		mWheelHour.addStopListener(mWheelChange);
		mWheelMinute.addStopListener(mWheelChange);
	}
	
	/**
	 * 获取年月的天数
	 * 
	 * @param year
	 * @param month
	 */
	private void getDays(int year, int month) {
		if (mBigMonth.contains(month)) {
			mWheelDay.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31, DATE_FORMAT));
		} else if (mSmallMonth.contains(month)) {
			mWheelDay.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30, DATE_FORMAT));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				mWheelDay.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29, DATE_FORMAT));
			} else {
				mWheelDay.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28, DATE_FORMAT));
			}
		}
	}
	
	/** 获取PopWindow */
	public PopupWindow getPopWindow() {
		return mPopWindow;
	}
	
	/** 显示 */
	public void show() {
		if (!mPopWindow.isShowing()) {
			// The context is cast to Activity, so it must be one; the popup is anchored to the
			// bottom of the window's decor view.
			mPopWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		}
	}
	
	/** 月份对应天数 */
	private ArrayList<Integer> mBigMonth, mSmallMonth;
	
	/** 选择日期转变监听 */
	private OnWheelStopListener mWheelChange = new OnWheelStopListener() {
		@Override
		public void onStoped(WheelView wheel, int idx, View v) {
			int year = mWheelYear.getCurrentItem() + START_YEAR;
			// The month index is 0-based, as Calendar.set expects, and getDays gets month + 1
			// because it works with 1-based months.
			int month = mWheelMonth.getCurrentItem();
			
			getDays(year, month + 1);
			Calendar days = Calendar.getInstance();
			days.set(year, month, 1);
			// Clamps the day: for a 28-day month with the 31st (index 30) selected, 30 >= 28, so
			// the wheel moves to index 27, the 28th.
			int maxDay = days.getActualMaximum(Calendar.DAY_OF_MONTH);
			if (mWheelDay.getCurrentItem() >= maxDay) {
				mWheelDay.setCurrentItem(maxDay - 1, false);
			}
			dispatchFinishListener();
		}
	};
	
	/** 确认回调 */
	private View.OnClickListener mOkClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			dispatchFinishListener();
			hide();
		}
	};
	
	/** 反馈监听器 */
	private void dispatchFinishListener() {
		if (mFinisthListener != null) {
			int year = mWheelYear.getCurrentItem() + START_YEAR;
			int month = mWheelMonth.getCurrentItem();
			int day = mWheelDay.getCurrentItem() + 1;
			int hour = mWheelHour.getCurrentItem();
			int min = mWheelMinute.getCurrentItem();
			
			Calendar cal = Calendar.getInstance();
			// Without minutes, minute and second are 0. The milliseconds are not cleared, so the
			// Date keeps those of the moment getInstance ran.
			if (mShowMinute) {
				cal.set(year, month, day, hour, min, 0);
			} else {
				cal.set(year, month, day, hour, 0, 0);
			}
			mFinisthListener.choiceFinish(cal.getTime());
		}
	}
	
	/** 取消回调 */
	private View.OnClickListener mCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hide();
		}
	};
	
	/** 隐藏 */
	public void hide() {
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}
}
