/*
 * Connects a pair of start and end text fields to a DateChoice popup. When a field gets focus, its
 * "yyyy-MM-dd HH:mm" text seeds the wheels and the popup opens. A picked date is written back into
 * that field, and the end field gets an error unless end is after start. getJudgeTime and
 * checkTimeVerify let callers test the range before saving.
 */
package com.synero.ui.other;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.synero.fjfxt_v2.R;

import java.util.Date;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.TimeUtils;

public class EditTimeListener implements View.OnFocusChangeListener, View.OnClickListener {
	
	private Context context; // 上下文对象
	private View mTimeDialog; // 时间选择视图
	private EditText start, end;
	private DateChoice dc;
	/**
	 * False only for the first focus, so the first seeding of the wheels is not animated and later
	 * ones are.
	 */
	private boolean anim = false;
	private boolean showBtn = false;
	
	public EditTimeListener(Context context) {
		this.context = context;
		this.dc = new DateChoice(context, false);
	}
	
	public EditTimeListener(Context context, boolean minbl) {
		this.context = context;
		this.dc = new DateChoice(context, minbl);
	}
	
	/**
	 * 构造一个时间选择监听器
	 * 
	 * @param context
	 *            上下文对象
	 * @param timeview
	 *            时间视图
	 */
	public EditTimeListener(Context context, View timeview) {
		this(context);
		mTimeDialog = timeview;
		start = (EditText) mTimeDialog.findViewById(R.id.editBegin);
		end = (EditText) mTimeDialog.findViewById(R.id.editEnd);
		start.setOnFocusChangeListener(this);
		end.setOnFocusChangeListener(this);
		start.setOnClickListener(this);
		end.setOnClickListener(this);
	}
	
	/**
	 * 构造一个时间选择监听器
	 * 
	 * @param context
	 *            上下文对象
	 * @param start
	 *            起始时间文本框
	 * @param end
	 *            结束时间文本框
	 */
	public EditTimeListener(Context context, EditText start, EditText end) {
		// These constructors only store the fields; the caller registers this object as their
		// focus and click listener.
		this(context);
		this.start = start;
		this.end = end;
	}
	
	/**
	 * 构造一个时间选择监听器
	 * 
	 * @param context
	 *            上下文对象
	 * @param start
	 *            起始时间文本框
	 * @param end
	 *            结束时间文本框
	 * @param minbl
	 *            是否精确到分钟
	 */
	public EditTimeListener(Context context, EditText start, EditText end, boolean minbl) {
		this(context, minbl);
		this.start = start;
		this.end = end;
	}
	
	/** 设置按钮是否可见 */
	public void setBtnVisible(boolean show) {
		dc.setBtnVisible(show);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		final EditText edit = (EditText) v;
		// The popup is seeded from v's text and its result is bound to v whenever v, start or end
		// holds focus; it hides only when none does.
		if (edit.isFocused() || (start != null && start.isFocused())
				|| (end != null && end.isFocused())) {
			Date date = TimeUtils.string2Date(edit.getText().toString(), "yyyy-MM-dd HH:mm");
			// The text must parse in that format, as the result is dereferenced. Year and month go
			// back to full and 1-based values, and minutes are not seeded.
			dc.setDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
				date.getHours(), anim);
			// Replaced on each focus, so the picked date goes to the field that took focus last.
			dc.setOnFinisthListener(new DateChoice.OnFinisthListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void choiceFinish(Date date) {
					edit.setText(TimeUtils.date2String(date, "yyyy-MM-dd HH:mm"));
					judgeTimeRange();
				}
			});
			anim = true;
			dc.show();
		} else {
			dc.hide();
		}
	}
	
	/**
	 * 判断时间范围
	 */
	private void judgeTimeRange() {
		if (start == null || end == null) {
			return;
		}
		
		String strstart = start.getText().toString();
		String strend = end.getText().toString();
		Date date1 = TimeUtils.string2Date(strstart, "yyyy-MM-dd HH:mm");
		Date date2 = TimeUtils.string2Date(strend, "yyyy-MM-dd HH:mm");
		// End must be strictly after start; equal times also set the error.
		if (date2.after(date1)) {
			end.setError(null);
		} else {
			end.setError(context.getResources().getString(R.string.choicetime_error));
		}
	}
	
	/**
	 * 获取时间判定是否通过
	 * 
	 * @return
	 */
	public boolean getJudgeTime() {
		// Relies on the error judgeTimeRange left on end, and moves focus to end so the user sees
		// it.
		if (end != null && end.getError() != null) {
			end.requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * 判定时间有效性
	 * 
	 * @return
	 */
	public boolean checkTimeVerify() {
		if (start == null || end == null) {
			return false;
		}
		
		String strStart = start.getText().toString();
		String strEnd = end.getText().toString();
		Date startDate = TimeUtils.string2Date(strStart, "yyyy-MM-dd HH:mm");
		Date endDate = TimeUtils.string2Date(strEnd, "yyyy-MM-dd HH:mm");
		
		LogUtils.d("--------time----startDate=", startDate.toGMTString());
		LogUtils.d("--------time----endDate=", endDate.toGMTString());
		// Parses both fields again, apart from any stored error; false when either field is
		// missing.
		boolean isOk = endDate.after(startDate);
		
		return isOk;
	}
	
	/**
	 * 隐藏
	 */
	public void dismiss() {
		int visiable = getDateChoiceVisibility();
		if (visiable == View.VISIBLE) {
			dc.hide();
		}
	}
	
	/**
	 * dateChoice是否显示 VISISBLE 显示 GONE 隐藏
	 * 
	 * @return
	 */
	public int getDateChoiceVisibility() {
		return dc.getPopWindow().isShowing() ? View.VISIBLE : View.GONE;
	}
	
	@Override
	public void onClick(View v) {
		if (dc.getPopWindow().isShowing()) {
			dc.hide();
		} else {
			dc.show();
		}
	}
}
