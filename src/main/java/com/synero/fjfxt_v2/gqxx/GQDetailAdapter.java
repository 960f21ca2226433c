/*
 * Turns one detail response into label and value rows: dealData takes the first "data" record and
 * pairs each of its keys with the label under the same key in "schema", skipping empty values.
 * getView shows each row with alternating backgrounds.
 */
package com.synero.fjfxt_v2.gqxx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GQDetailAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mDataArray;

	public GQDetailAdapter(Context context, JSONObject json) {
		mContext = context;
		mDataArray = dealData(json);
	}

	/**
	 * 处理数据，schema与data的第一条数据拼接
	 * 
	 * @return JSONArray组装的新数据
	 */
	private JSONArray dealData(JSONObject json) {
		JSONObject schema = (json == null ? null : json.optJSONObject("schema"));
		JSONArray dataArray = (json == null ? null : json.optJSONArray("data"));
		// Only the first record is used; without a schema or record the array stays empty, so
		// getCount is 0.
		JSONObject data = (dataArray == null ? null : dataArray.optJSONObject(0));
		JSONArray array = null;
		if (schema != null && data != null) {
			Iterator<String> iterator = data.keys();
			array = new JSONArray();
			while (iterator.hasNext()) {
				Object key = iterator.next();
				Object value = data.opt(key.toString());
				// Skips empty values and the text "null"; data {"Z":"1.2","Q":null} with schema
				// {"Z":"L"} gives one row {KEY:"L",VALUE:"1.2"}. A key missing from the schema
				// gets KEY "". Rows follow data.keys() order.
				if (StringUtils.isEmpty(value.toString()) || value.toString().equals("null")) // 排除data为空的数据
					continue;
				JSONObject map = new JSONObject();
				try {
					map.put("KEY", schema.optString(key.toString()));
					map.put("VALUE", value);
					array.put(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			array = new JSONArray();
		}
		return array;
	}

	@Override
	public int getCount() {
		return mDataArray == null ? 0 : mDataArray.length();
	}

	@Override
	public Object getItem(int position) {
		return mDataArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(mContext, R.layout.gqxx_detail_listview_item_layout, null);
		// 每隔一行颜色不同
		if (position % 2 == 0)
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		else
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gqxx_item_color));

		TextView tvName = (TextView) convertView.findViewById(R.id.tvTitle);
		TextView tvValue = (TextView) convertView.findViewById(R.id.tvValue);
		JSONObject dataJson = mDataArray.optJSONObject(position);
		tvName.setText(dataJson.optString("KEY"));
		tvValue.setText(dataJson.optString("VALUE"));
		return convertView;
	}
}
