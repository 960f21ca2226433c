/*
 * Shows short-duration rainfall records as an expandable list grouped by map key. The constructor
 * copies and sorts the keys once, and group positions index that sorted list, so the map must keep
 * the same keys afterwards. Each group header picks one of two warning strings depending on
 * whether the key is "1". Each child row shows its rank, area, station name, summed rainfall and
 * hour span. Each row also carries its JSON object as the item_value tag for click handling.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.OtherData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

//短时间降雨适配器
public class ShortTimeRainfallAdapter extends BaseExpandableListAdapter {
	private HashMap<String, JSONArray> mData; //数据源
	private Context mContext = BaseApplication.getApplication();
	private ArrayList<String> mKeySet;
	private AbsListView.LayoutParams abs_groups;
	private AbsListView.LayoutParams abs_son;
	public  ShortTimeRainfallAdapter(HashMap<String, JSONArray> data){
    	mData = data;
		// 分组按key排序
		Set<String> keys = mData.keySet();
		mKeySet = new ArrayList<>(keys);
		// Strings sort lexicographically, so "10" comes before "2".
		Collections.sort(mKeySet);
		// Group and child rows get the same fixed height from group_height.
		abs_groups = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.group_height));
		abs_son = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,(int) mContext.getResources().getDimension(R.dimen.group_height));
    }
	@Override
	public int getGroupCount() {
		// The map size matches mKeySet only while no keys are added or removed after construction.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray array = mData.get(getGroup(groupPosition));
		return  array == null ? 0 : array.length();
	}

	@Override
	public String getGroup(int groupPosition) {
		return  mKeySet.get(groupPosition);

	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		return  mData.get(getGroup(groupPosition)).optJSONObject(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Rows are inflated without a parent, so the layout params are set here to give them
			// the fixed height.
			convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
			convertView.setLayoutParams(abs_groups);
		}
		String grade = getGroup(groupPosition);
		TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
		// The key "1" fills the dls_warn50 format. Any other key fills dls_warn100, and both
		// formats receive the key itself.
		if (grade.equals("1")) {
			tv.setText(String.format(mContext.getResources().getString(R.string.dls_warn50), grade));
		} else {
			tv.setText(String.format(mContext.getResources().getString(R.string.dls_warn100), grade));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = View.inflate(mContext, R.layout.yqfw_dlsjy_list_item, null);
			convertView.setLayoutParams(abs_son);
		}
		JSONObject obj = getChild(groupPosition,childPosition);
		String st = DateConfig.repalceTime(obj.optString("begin_time", ""));
		String et = DateConfig.repalceTime(obj.optString("end_time", ""));
		// The begin time keeps only the hour and the end time keeps the hour with 时. A row from
		// 08:00:00 to 09:00:00 gives "08" and "09时".
		st = TimeUtils.changeDateFormat(st,"yyyy-MM-dd HH:mm:ss","HH");
		et = TimeUtils.changeDateFormat(et,"yyyy-MM-dd HH:mm:ss","HH时");
		String area_name = obj.optString("area_name","");
		String city_name = obj.optString("city_name","");

		TextView col1 = (TextView) convertView.findViewById(R.id.tvcol1);
		TextView col2 = (TextView) convertView.findViewById(R.id.tvcol2);
		TextView col3 = (TextView) convertView.findViewById(R.id.tvcol3);
		TextView col4 = (TextView) convertView.findViewById(R.id.tvcol4);
		TextView col5 = (TextView) convertView.findViewById(R.id.tvcol5);

		// The rank is the 1-based position within the group.
		col1.setText(String.valueOf(childPosition+1));
		col2.setText(OtherData.getArea(city_name, area_name));
		col3.setText(obj.optString("name", ""));
		// A missing "sum_val" is formatted as 0.
		col4.setText(NumberFormatUtil.format(obj.optDouble("sum_val",0)));
		col5.setText(mContext.getString(R.string.yqfw_jzyl_time, st, et));
		// ShortTimeRainfallFragment.onChildClick reads this tag to open the detail page.
		convertView.setTag(R.id.item_value, obj);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
