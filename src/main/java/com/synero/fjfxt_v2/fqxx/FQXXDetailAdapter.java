/*
 * Feeds a ListView from a JSON array of wind records, showing them last element first. Each row
 * shows the record time cut to minutes and the wind speed, left blank when missing.
 */
package com.synero.fjfxt_v2.fqxx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FQXXDetailAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private JSONArray mData;

	public FQXXDetailAdapter(Context c, JSONArray data) {
		this.mContext = c;
		this.mData = data;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return JsonUtil.getLength(mData);
	}

	@Override
	public JSONObject getItem(int position) {
		// Positions are mirrored: with 5 records, position 0 reads index 4. The newest reading is
		// on top when the array is in time order.
		return mData.optJSONObject(getCount() - position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so only new rows are inflated.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.fqxx_detail_item,
					parent, false);
		}
		JSONObject obj = getItem(position);
		TextView col1 = (TextView) convertView.findViewById(R.id.tvcol1);
		TextView col2 = (TextView) convertView.findViewById(R.id.tvcol2);
		String time = obj.optString("time", "");
		time = TimeUtils.changeDateFormat(DateConfig.repalceTime(time),
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
		// A missing speed defaults to -99 and is shown as blank.
		double val = obj.optDouble("wind_speed", -99);
		col1.setText(time);
		col2.setText(val == -99 ? "" : val + "");
		return convertView;
	}

}
