/*
 * Lists a station's rain rows in reverse of their given order, with a total row at the end. The
 * constructor runs filterData, which drops rows without a numeric "val", sums the others and
 * appends a row whose time is "合计". getView shows each row's time in DateConfig.LIST_TIME_FORMAT
 * and the value with one decimal.
 */
package com.synero.fjfxt_v2.rainfall;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适配器
 */
public class RainDetailAdapter extends BaseAdapter {
	private JSONArray mData;
	private LayoutInflater mInflater;
	
	public RainDetailAdapter(JSONArray data) {
		try {
			mData = filterData(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The inflater comes from the application context, so rows do not depend on any activity.
		mInflater = LayoutInflater.from(BaseApplication.getApplication());
	}

	@Override
	public int getCount() {
		return JsonUtil.getLength(mData);
	}

	@Override
	public JSONObject getItem(int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.yqfw_detail_item, parent,
					false);
		}
		JSONObject obj = getItem(position);
		TextView col1 = (TextView) convertView.findViewById(R.id.tvcol1);
		TextView col2 = (TextView) convertView.findViewById(R.id.tvcol2);
		String time = obj.optString("time", "");
		time = DateConfig.repalceTime(time);
		time = TimeUtils.changeDateFormat(time, "yyyy-MM-dd HH:mm:ss",
				DateConfig.LIST_TIME_FORMATE);
		// When reformatting returns null, the raw "time" text is shown instead.
		if (time == null)
			time = obj.optString("time", "");
		String val = obj.optString("val", "");
		col1.setText(time);
		// The "val" text is formatted with the pattern "#0.0", so 3 shows as 3.0.
		col2.setText(NumberUtil.format(val, "#0.0"));
		return convertView;
	}

	/**
	 * Worked example: rows t1 (1.0), t2 (no val) and t3 (2.5) give t3, t1, then {合计, 3.5}. An
	 * empty or null input gives an empty array with no total row.
	 */
	private JSONArray filterData(JSONArray data) throws JSONException {
		JSONArray result = new JSONArray();
		double sum = 0;
		if (JsonUtil.getLength(data) != 0) {
			int length = JsonUtil.getLength(data);
			// Walking from the last index to the first is what reverses the order.
			for (int i = length - 1; i >= 0; i--) {
				JSONObject jsonObj = data.optJSONObject(i);
				double d = jsonObj.optDouble("val", Double.MAX_VALUE);
				if (d != Double.MAX_VALUE) {
					sum += d;
					result.put(jsonObj);
				}
			}
			JSONObject obj = new JSONObject();
			obj.put("time", "合计");
			obj.put("val", sum);
			result.put(obj);
		}
		return result;
	}
	
}
