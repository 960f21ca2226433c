/*
 * Feeds one group's city records to a grid, one cell per record, and draws selected cells with the
 * highlighted background and text color. Each cell's view is tagged with its record, which the
 * parent adapter's click listener reads to toggle isselected.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市选择 二级 gridView adapter
 */
public class TQYBCitySelectExpandChildAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mArray;


	public TQYBCitySelectExpandChildAdapter(Context mAc, JSONArray array) {
		this.mContext = mAc;
		this.mArray = array;
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public Object getItem(int position) {
		return mArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.tqyb_selectcity_expandchild_gridview_item_layout,
					null);
		}

		final JSONObject obj = (JSONObject) getItem(position);
		final TextView tvCityName = (TextView) convertView
				.findViewById(R.id.tvCityName);

		tvCityName.setText(obj.optString("stnm"));

		// A record without isselected is drawn as unselected.
		boolean isselect = obj.optBoolean("isselected", false);

		if (isselect) {
			tvCityName
					.setBackgroundResource(R.drawable.btn_city_item_select);
			tvCityName.setTextColor(mContext.getResources().getColor(
					R.color.tqyb_city_border));
		} else {
			tvCityName.setBackgroundResource(R.drawable.btn_city_item);
			tvCityName.setTextColor(mContext.getResources().getColor(
					R.color.tqyb_city_unselect));
		}

		// Set on every bind, so a recycled view always carries its current record.
		convertView.setTag(obj);
		return convertView;
	}

}
