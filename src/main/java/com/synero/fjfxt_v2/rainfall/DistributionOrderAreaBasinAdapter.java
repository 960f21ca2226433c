/*
 * Expandable list adapter over a JSON array of groups, each holding an "extrema" label and a
 * "data" array of rows. Group views show the label. Child views show a 1-based rank, the row's
 * name and its value to one decimal, and also the station name when the group label contains 站点累计.
 * Each child view is tagged under R.id.item_value with a small station JSON that
 * DistributionFragment's child-click listener passes to the detail screen.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributionOrderAreaBasinAdapter extends
		BaseExpandableListAdapter {
	private JSONArray mArray;
	/**
	 * Both params use the group_height dimension, so group and child rows share one fixed height.
	 */
	private AbsListView.LayoutParams groupsParam;
	private Context mContext = BaseApplication.getApplication();
	private AbsListView.LayoutParams childParam;

	public DistributionOrderAreaBasinAdapter(JSONArray array) {
		mArray = array;
		groupsParam = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext
				.getResources().getDimension(R.dimen.group_height));
		childParam = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext
				.getResources().getDimension(R.dimen.group_height));
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		// Assumes the group has a "data" array; getChildrenCount depends on the same assumption.
		return getGroup(groupPosition).optJSONArray("data")
				.optJSONObject(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// Holder pattern: the four child TextViews are looked up once at inflation and cached in
		// the view's default tag.
		if (null == convertView) {
			holder = new ChildViewHolder();
			convertView = View.inflate(mContext,
					R.layout.yqfw_qyjy_tablebody_area, null);
			convertView.setLayoutParams(childParam);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);
			holder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
			holder.tvRain = (TextView) convertView.findViewById(R.id.tvRain);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		JSONObject obj = getChild(groupPosition, childPosition);
		// Visibility is set in both branches because a recycled view may come from a group of the
		// other kind.
		if (getGroup(groupPosition).optString("extrema").contains("站点累计"))
        {
            holder.tvStnm.setVisibility(View.VISIBLE);
            holder.tvStnm.setText(obj.optString("station_name"));
        } else
			holder.tvStnm.setVisibility(View.GONE);
		// The rank follows list order, so child 0 shows 1.
		holder.tvNum.setText(String.valueOf(childPosition + 1));
		holder.tvCity.setText(obj.optString("name", ""));
		holder.tvRain.setText(NumberUtil.format(obj.optString("val", ""),
				"#0.0"));
		// A new JSON is built on every bind, so a recycled row never carries the previous row's
		// station; station_id is copied in as _id.
		JSONObject item = new JSONObject();
		try {
			item.put("_id", obj.optString("station_id"));
			item.put("name", obj.optString("station_name"));
			item.put("address", obj.optString("address"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A keyed tag is used so the holder in the default tag isn't overwritten.
		convertView.setTag(R.id.item_value, item);
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).optJSONArray("data").length();
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		return mArray.optJSONObject(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null array gives zero groups, so getGroup is reached only when mArray is set.
		return (null == mArray) ? 0 : mArray.length();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (null == convertView) {
			holder = new GroupViewHolder();
			convertView = View.inflate(mContext,
					R.layout.sqfw_zhaojin_group_item, null);
			convertView.setLayoutParams(groupsParam);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		JSONObject obj = getGroup(groupPosition);
		// Unlike the child holder, the group's TextView is looked up again on every bind.
		holder.tvGroupName = (TextView) convertView.findViewById(R.id.tvGroup);
		holder.tvGroupName.setText(obj.optString("extrema"));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildViewHolder {
		TextView tvNum;
		TextView tvStnm;
		TextView tvCity;
		TextView tvRain;
	}

	private class GroupViewHolder {
		TextView tvGroupName;
	}

}
