/*
 * Shows one warning record passed in as a JSON string under the intent extra "data". initComponent
 * inflates the layout and binds the two views, then initAppData sets the title and back button and
 * hands the extra to blindData. blindData parses it, and createLinearDetail builds one label and
 * value row for each entry of key. Empty or unparseable input leaves the detail area unbuilt, and
 * the back button finishes the activity.
 */
package com.synero.fjfxt_v2.county.warn;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;

import java.util.HashMap;

import net.synero.common.androidutils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WarnDetailActivity extends BaseActivity implements View.OnClickListener {

	protected TextView mTvADNM;
	
	protected LinearLayout mLinearDetail;

	/**
	 * Maps each JSON field name to the label shown as the row title; key decides which fields
	 * appear and in what order, while this map supplies only their captions.
	 */
	private static HashMap<String, String> colunmMap = new HashMap<String, String>();

	static {
		colunmMap.put("ADNM"/* 行政区域 */, "行政区划");
		colunmMap.put("ADCD"/* 行政区域编码 */, "行政区划码");
		colunmMap.put("WARNNM"/* 预警名称 */, "预警名称");
		colunmMap.put("WARNSTATUSNM"/* 预警状态 */, "预警状态");
		colunmMap.put("WARNGRADENM"/* 预警等级 */, "预警等级");
		colunmMap.put("WARNSTM"/* 预警开始时间 */, "预警开始时间");
		colunmMap.put("WARNETM"/* 预警结束时间 */, "预警结束时间");
		colunmMap.put("RESPGRADENM"/* 响应等级 */, "预警响应等级");
		colunmMap.put("RESPSTIME"/* 响应时间 */, "预警相应时间");
		colunmMap.put("WARNDESC"/* 预警描述 */, "预警说明");
	}

	/**
	 * Fixed display order of the rows; a field present in the JSON but not listed here is never
	 * shown.
	 */
	private String[] key = { "ADNM"/* 行政区域 */, "ADCD"/* 行政区域编码 */, "WARNNM"/* 预警名称 */,
			"WARNSTATUSNM"/* 预警状态 */, "WARNGRADENM"/* 预警等级 */, "WARNSTM"/* 预警开始时间 */,
			"WARNETM"/* 预警结束时间 */, "RESPGRADENM"/* 响应等级 */, "RESPSTIME"/* 响应时间 */,
			"WARNDESC"/* 预警描述 */};

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.warn_detail_layout);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		setHeadTitle("预警信息");
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		Intent intent = getIntent();
		// With no intent an empty string is passed, which blindData treats as nothing to show.
		blindData(intent == null? "" : getIntent().getStringExtra("data"));
	}

	private void initView() {
		mTvADNM = (TextView) findViewById(R.id.tvADNM);
		mLinearDetail = (LinearLayout) findViewById(R.id.linearDetail);
	}

	private void blindData(String dataStr) {
		if (!StringUtils.isEmpty(dataStr)){
			try {
				JSONObject obj = new JSONObject(dataStr);
				createLinearDetail(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void createLinearDetail(JSONObject obj) {
		// Clears earlier rows so a repeated call does not stack duplicate rows.
		mLinearDetail.removeAllViews();
		mTvADNM.setText(obj.optString("ADNM"));
		if (obj == null || obj.length() == 0) {
			return;
		}
		// Every key yields a row even when its field is absent, since optString then returns empty
		// text.
		for (String k : key) {
			View view = View.inflate(this, R.layout.warn_detail_item_layout, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			TextView tvValue = (TextView) view.findViewById(R.id.tvValue);
			tvTitle.setText(colunmMap.get(k));
			// In the time fields, turns "T" into a space, which changes a date-time such as
			// "...T08:00" into "... 08:00".
			String value = (k.endsWith("TM") || k.endsWith("TIME")) ? obj.optString(k).replace("T", " ") : obj.optString(k);
			// Absent fields come back empty and a JSON null reads as the text "null"; both are
			// shown as "-".
			if (StringUtils.isEmpty(value) || value.equals("null")) {
				value = "-";
			}
			tvValue.setText(value);
			mLinearDetail.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibLeftButton:
			finish();
			break;
		default:
			break;
		}
	}

}
