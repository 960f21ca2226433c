/*
 * Shows station rows as a numbered list with area, station name and a summed value, and lets them
 * be filtered by station name. mData is always the list that is displayed. The first filter pass
 * copies the full list into mUnfilteredData, and every later pass filters that copy. Each row view
 * also carries a small JSON object of the item's id, name and address, which the hosting fragment
 * reads when a row is tapped.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.OtherData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.entity.YQItem;

import java.util.ArrayList;

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AllStationAdapter extends BaseAdapter{
	private ArrayList<YQItem> mData;
	private SimpleFilter mFilter;
	/**
	 * This snapshot is taken on the first filter pass and never refreshed, so clearing the query
	 * shows the list as it was at that moment.
	 */
	private ArrayList<YQItem> mUnfilteredData;
	/**
	 * Views are inflated with the application context, not the hosting activity.
	 */
	private Context mContext = BaseApplication.getApplication();
	public AllStationAdapter(JSONArray ary) {
		createYQItemData(ary);
	}
	public AllStationAdapter(ArrayList<YQItem> data) {
		mData = data;
	}
	private void createYQItemData(JSONArray ary) {
		// A null or empty array still leaves an empty list rather than null, so getCount returns
		// 0.
		if (mData == null) {
			mData = new ArrayList<YQItem>();
		}
		int length = 0;
		if (ary != null) {
			length = ary.length();
		}
		if (length > 0) {
			for (int i = 0; i < ary.length(); i++) {
				YQItem item = new YQItem(ary.optJSONObject(i));
				mData.add(item);
			}
		}
	}
	@Override
	public int getCount() {
		// The null check covers the list constructor being given null.
		return  mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.yqfw_liangji_son_item, null);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tvcol1);
			holder.tvArea = (TextView) convertView.findViewById(R.id.tvcol4);
			holder.tvStnm = (TextView) convertView.findViewById(R.id.tvcol2);
			holder.tvValue = (TextView) convertView.findViewById(R.id.tvcol3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YQItem item = (YQItem) getItem(position);
		String area_name = item.area_name;
		String city_name = item.city_name;
		// Numbers count from 1 within the current list, so they restart at 1 after filtering.
		holder.tvNumber.setText(String.valueOf(position+1));
		holder.tvArea.setText(OtherData.getArea(city_name, area_name));
		holder.tvStnm.setText(item.name);
		// "#0.0" keeps one decimal and a leading zero, so 12.34 shows as "12.3" and 0.5 as "0.5".
		holder.tvValue.setText(NumberUtil.format(Double.valueOf(item.sum_val), "#0.0"));
		JSONObject obj = new JSONObject();
		try {
			obj.put("_id", item.id);
			obj.put("name", item.name);
			obj.put("address", item.address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A keyed tag leaves the ViewHolder tag set by setTag(holder) in place. The fragment's row
		// click reads this JSON back under R.id.item_value.
		convertView.setTag(R.id.item_value, obj);
		return convertView;
	}
	class ViewHolder {
		TextView tvNumber;
		TextView tvStnm;
		TextView tvArea;
		TextView tvValue;
	}
	public Filter getFilter() {
	    if (mFilter == null) {
	        mFilter = new SimpleFilter();
	    }
	    return mFilter;
	}
	private class SimpleFilter extends Filter {

	    @Override
	    protected FilterResults performFiltering(CharSequence prefix) {
	        FilterResults results = new FilterResults();

	        if (mUnfilteredData == null) {
	            mUnfilteredData = new ArrayList<YQItem>(mData);
	        }

	        // An empty query returns the whole snapshot, which undoes earlier filtering.
	        if (prefix == null || prefix.length() == 0) {
	            ArrayList<YQItem> list = mUnfilteredData;
	            results.values = list;
	            results.count = list.size();
	        } else {
	            // Both the query and the name are lower-cased. Matching is a substring search anywhere in the
	            // name, not a prefix test.
	            String prefixString = prefix.toString().toLowerCase();

	            ArrayList<YQItem> unfilteredValues = mUnfilteredData;
	            int count = unfilteredValues.size();

	            ArrayList<YQItem> newValues = new ArrayList<YQItem>(count);

	            for (int i=0; i<count; i++) {
	            	YQItem item = unfilteredValues.get(i);
	                // Null entries are skipped rather than matched.
	                if (item != null) {
	                	if (item.name.toLowerCase().contains(prefixString)) {
	                		newValues.add(item);
	                	}
	                }
	            }

	            results.values = newValues;
	            results.count = newValues.size();
	        }

	        return results;
	    }

	    @SuppressWarnings("unchecked")
	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
	        //noinspection unchecked
	    	mData = (ArrayList<YQItem>) results.values;
	        // An empty result still replaces mData with an empty list, so the invalidated list
	        // shows zero rows.
	        if (results.count > 0) {
	            notifyDataSetChanged();
	        } else {
	            notifyDataSetInvalidated();
	        }
	    }
	}
}
