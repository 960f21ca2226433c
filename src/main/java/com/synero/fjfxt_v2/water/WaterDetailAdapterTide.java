/*
 * Feeds the tide detail table with the data array the tide detail activity passes in; each row
 * shows a reading's time in the list format and its level with two decimals, newest entry first.
 */
package com.synero.fjfxt_v2.water;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 潮位站点详细信息 的数据表格的数据
 *
 */
public class WaterDetailAdapterTide extends BaseAdapter {
	private JSONArray mData;
	private LayoutInflater mInflater;

	public WaterDetailAdapterTide(Context c,JSONArray data) {
		this.mData = data;
		// Inflater comes from the supplied context.
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return JsonUtil.getLength(mData);
	}

	@Override
	public JSONObject getItem(int position) {
		// Position 0 maps to the last array entry, so with 3 entries positions 0, 1 and 2 read
		// indexes 2, 1 and 0.
		return mData.optJSONObject(getCount() - position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row view is reused as is and only its texts are replaced.
			convertView = mInflater.inflate(R.layout.sqfw_detail_cx_item, parent, false);
		}
		JSONObject obj = getItem(position);
		TextView col1 = (TextView) convertView.findViewById(R.id.tvcol1);
		TextView col2 = (TextView) convertView.findViewById(R.id.tvcol2);
		String time = obj.optString("time", "");
		time = DateConfig.repalceTime(time);
		time = TimeUtils.changeDateFormat(time, "yyyy-MM-dd HH:mm:ss", DateConfig.LIST_TIME_FORMATE);
		// A missing val reaches the formatter as an empty string.
		String val = obj.optString("val", "");
		col1.setText(time);
		col2.setText(NumberUtil.format(val, "#0.00"));// 水位
		return convertView;
	}

}
