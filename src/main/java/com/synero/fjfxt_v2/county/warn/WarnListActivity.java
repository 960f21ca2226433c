/*
 * Lists warnings for a time window and area in a fixed-header table and lets the user change the
 * window. initAppData sets up the defaults in order. initTime fills mStartTime and mEndTime, the
 * WARNLIST URL template comes from the app extension config, and initDefaultArea reads the stored
 * area code; only then does queryData put them into the URL and fetch. The JSON array response
 * goes to blindData, which builds a WarnTableAdapter whose row clicks open WarnDetailActivity with
 * that record. The right title button toggles the time panel, and confirming there queries again
 * with the typed times.
 */
package com.synero.fjfxt_v2.county.warn;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.ui.other.EditTimeListener;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;

import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预警列表
 */
public class WarnListActivity extends BaseActivity implements View.OnClickListener {

	/** 预警列表Url */
	private String warnListURL = "";

	/** 时间显示 */
	protected TextView mTvTimeShow;

	/** 开始时间 */
	protected EditText mEditStartTime;
	/** 结束时间 */
	protected EditText mEditEndTime;

	/**
	 * Time selection panel, handed to EditTimeListener and shown or hidden by showHideTimeChoice.
	 */
	protected RelativeLayout rlTime;

	protected Button btnOK, btnCancel;

	protected EditTimeListener editTimeListener;

	protected TableFixHeaders mWarnTable;

	private LoadingUI mLoadingUI;

	/**
	 * Query window bounds, kept in the same text form that is written into the edit boxes and
	 * substituted into the URL.
	 */
	private String mStartTime;

	private String mEndTime;

	private String mAdcd = "";

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.warn_list_layout);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		setHeadTitle();
		initButton();
		initTime();
		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.drawable.title_icon_sjxz);
		mLoadingUI = new LoadingUI(this);
		// The template must be read before queryData, which only replaces placeholders in it.
		warnListURL = getAppExt().optString("WARNLIST");
		init();
		initDefaultArea();
		queryData();
	}

	private void initView() {
		mTvTimeShow = (TextView) findViewById(R.id.tvTimeShow);
		mWarnTable = (TableFixHeaders) findViewById(R.id.warnListTable);
		btnCancel = (Button) findViewById(R.id.btnQx);
		btnOK = (Button) findViewById(R.id.btnCx);
		mEditStartTime = (EditText) findViewById(R.id.editBegin);
		mEditEndTime = (EditText) findViewById(R.id.editEnd);
		rlTime = (RelativeLayout) findViewById(R.id.rlTimeChoice);
	}

	private void init() {
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		editTimeListener = new EditTimeListener(WarnListActivity.this, rlTime);
		mEditStartTime.setOnFocusChangeListener(editTimeListener);
		mEditEndTime.setOnFocusChangeListener(editTimeListener);
	}

	protected void queryData() {
		mLoadingUI.showLoading();
		// Values are inserted as they are, with no URL encoding, so the times keep their space and
		// colon.
		String url = warnListURL.replace("@start@", mStartTime).replace("@end@", mEndTime).replace("@adcd@", mAdcd);
		LogUtils.e("show", "----->" + url);
		// Tagging the request with the activity lets onDestroy cancel it.
		OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {

			@Override
			public void onResponse(String response, int id) {
				mLoadingUI.hide();
				JSONArray mWarnArray;
				try {
					// A response that is not a JSON array is treated as an empty list rather than
					// as an error.
					mWarnArray = new JSONArray(response);
				} catch (JSONException e) {
					mWarnArray = new JSONArray();
					e.printStackTrace();
				}
				blindData(mWarnArray);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				mLoadingUI.hide();
				mLoadingUI.showError();
			}
		});
	}

	private void blindData(final JSONArray mWarnArray) {
		// An empty result still replaces the adapter, so only the header row stays on screen.
		if (mWarnArray == null) {
			return;
		}
		// Six headers: the first labels the fixed left column and the other five the scrolling
		// columns, so the adapter reports the size minus one.
		ArrayList<String> headList = new ArrayList<String>();
		headList.add("行政区划");
		headList.add("预警名称");
		headList.add("预警等级");
		headList.add("预警状态");
		headList.add("开始时间");
		headList.add("结束时间");
		WarnTableAdapter mTableAdapter = new WarnTableAdapter(this, mWarnArray, headList);
		mTableAdapter.setCellOnClickLiterner(new WarnTableAdapter.CellViewOnClickListerner() {

			@Override
			public void onClick(JSONObject jsonObj) {
				Intent intent = new Intent(WarnListActivity.this, WarnDetailActivity.class);
				// The whole record travels as JSON text, and the detail screen reads it back from
				// the "data" extra.
				intent.putExtra("data", jsonObj.toString());
				startActivity(intent);
			}
		});
		mWarnTable.setAdapter(mTableAdapter);
		mWarnTable.setRowFoucs(R.color.list_item_selected, R.color.list_item_bg);
	}

	/**
	 * 初始化时间
	 */
	private void initTime() {
		Calendar calendar = Calendar.getInstance();
		Calendar temp = Calendar.getInstance();
		// Start is three days back at 08:00; the format has no minute field, so the minutes always
		// print as 00.
		calendar.add(Calendar.DAY_OF_MONTH, -3);
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		mStartTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:00");
		// End is the next whole hour: 14:25 now gives 15:00, and 23:30 gives 00:00 on the
		// following day.
		temp.add(Calendar.HOUR_OF_DAY, 1);
		mEndTime = TimeUtils.date2String(temp.getTime(), "yyyy-MM-dd HH:00");
		mEditStartTime.setText(mStartTime);
		mEditEndTime.setText(mEndTime);
		mTvTimeShow.setText(mStartTime + "~" + mEndTime);
	}

	/**
	 * 设置时间布局的显示与隐藏
	 */
	private void showHideTimeChoice() {
		// Any state other than GONE, including INVISIBLE, counts as shown, so the panel is hidden.
		if (rlTime.getVisibility() != View.GONE) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_out);
			rlTime.setAnimation(anim);
			anim.start();
			rlTime.setVisibility(View.GONE);
		} else {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_in);
			rlTime.setAnimation(anim);
			anim.start();
			rlTime.setVisibility(View.VISIBLE);
		}
	}

	private void initDefaultArea() {
		// Reads the area_code field of the stored current-area value; an absent field gives empty
		// text.
		mAdcd = AppShare.getValue(this, "curareacode").optString("area_code");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCx:// 确定查询
			// Typed times are used without checks and become both the new label and the URL
			// values.
			mStartTime = mEditStartTime.getText().toString();
			mEndTime = mEditEndTime.getText().toString();
			mTvTimeShow.setText(mStartTime + "~" + mEndTime);
			queryData();
			// Confirming closes the panel after the new request has started.
			showHideTimeChoice();
			break;
		case R.id.btnQx: // 取消查询
			showHideTimeChoice();
			break;
		case R.id.ibLeftButton:
			finish();
			break;
		case R.id.ibRightButton:
			showHideTimeChoice();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels still-running requests that queryData tagged with this activity.
		OkHttpUtils.getInstance().cancelTag(this);
	}

}
