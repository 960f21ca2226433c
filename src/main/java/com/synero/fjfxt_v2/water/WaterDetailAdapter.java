/*
 * Feeds the station detail table: each row shows a reading's time reformatted to the list format,
 * its water level with two decimals, and the value under the column key given at construction with
 * three decimals. Rows run newest first because the array is read from its end.
 */
package com.synero.fjfxt_v2.water;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 站点详细信息 的数据表格的数据
 * 
 */
public class WaterDetailAdapter extends BaseAdapter {
	private JSONArray mData;
	private LayoutInflater mInflater;
	/**
	 * JSON key of the third column, read from each entry.
	 */
	private String mColumn;

	public WaterDetailAdapter(JSONArray data, String column) {
		this.mData = data;
		this.mColumn = column;
		// Inflater comes from the application rather than from a passed context.
		mInflater = LayoutInflater.from(BaseApplication.getApplication());
	}

	@Override
	public int getCount() {
		return JsonUtil.getLength(mData);
	}

	@Override
	public JSONObject getItem(int position) {
		// Reverses the order: with 5 entries, position 0 reads index 4 and position 4 reads index
		// 0.
		return mData.optJSONObject(getCount() - position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no view is recycled; reused rows are filled again below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sqfw_detail_item, parent, false);
		}
		JSONObject obj = getItem(position);
		TextView col1 = (TextView) convertView.findViewById(R.id.tvcol1);
		TextView col2 = (TextView) convertView.findViewById(R.id.tvcol2);
		TextView col3 = (TextView) convertView.findViewById(R.id.tvcol3);
		String time = obj.optString("time", "");
		time = DateConfig.repalceTime(time);
		time = TimeUtils.changeDateFormat(time, "yyyy-MM-dd HH:mm:ss", DateConfig.LIST_TIME_FORMATE);
		String val = obj.optString("val", "");
		String liuliang = obj.optString(mColumn, "");
		col1.setText(time);
		col2.setText(NumberUtil.format(val, "#0.00"));// 水位
		col3.setText(NumberUtil.format(liuliang, "#0.000"));// 流量
		return convertView;
	}

}
