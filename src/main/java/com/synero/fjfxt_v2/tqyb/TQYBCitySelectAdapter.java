/*
 * Groups flat city records into expandable groups, each showing one child row that is a grid of
 * its members, and keeps the list of selected areacodes. parseData makes a record a group when its
 * areacode ends in "00" but not "0000", keys it by its first four characters, and then puts every
 * record with that prefix into the group's item array. Grid taps flip isselected on the same
 * JSONObjects held in mArray and add or remove the areacode in arrayList, which getSelectData
 * hands to the activity.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市、县 BaseExpandableListAdapter
 */
public class TQYBCitySelectAdapter extends BaseExpandableListAdapter {

	private Context mContext;

	private JSONArray mArray;

	/**
	 * Selected areacodes. The list is seeded from records already flagged isselected and kept in
	 * step with grid taps.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();

	public TQYBCitySelectAdapter(Context context, JSONArray array) {
		mContext = context;
		mArray = parseData(array);

	}

	/**
	 * 对 JSONArray 数据解析，重新组合成 groupArray
	 * 
	 * @param array
	 * @return
	 */
	private JSONArray parseData(JSONArray array) {

		JSONArray groupArray = new JSONArray();
		HashMap<String, JSONObject> groupsMap = new HashMap<String, JSONObject>();

		// Two passes are needed: every group must be known before members are assigned, because a
		// member may come before its group in the array.
		if (array != null && array.length() != 0) {
			int count = array.length();
			// 对groupsMap 赋值
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.optJSONObject(i);
				String areacode = obj.optString("areacode");

				// Example: "350100" ends in "00" but not "0000", so it becomes a group under key
				// "3501". Neither "350000" nor "350102" becomes a group.
				if (!StringUtils.substring(areacode, -4).equals("0000")
						&& StringUtils.substring(areacode, -2).equals("00")) {

					try {
						obj.put("item", new JSONArray());
						groupsMap
								.put(StringUtils.substring(areacode, 0, 4), obj);
						groupArray.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			if (JsonUtil.getLength(array) != 0) {
				int Count = array.length();
				for (int i = 0; i < Count; i++) {
					JSONObject obj = array.optJSONObject(i);
					String soncode = StringUtils.substring(
							obj.optString("areacode"), 0, 4);

					JSONObject group = groupsMap.get(soncode);
					// entries without a matching group (e.g. xx0000) are skipped
					if (group == null) {
						continue;
					}
					JSONArray items = group.optJSONArray(
							"item");
					// A group record matches its own key, so it also appears as a cell in its own
					// grid.
					items.put(obj);
					// Only records that land in a group are counted, so a flagged record without a
					// group does not join the selection.
					if (obj.optBoolean("isselected")) {
						arrayList.add(obj.optString("areacode"));
					}
				}

			}
		}

		return groupArray;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).optJSONArray("item")
				.optJSONObject(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.tqyb_city_select_childitem_layout, null);
		}
		GridView gridView = (GridView) convertView
				.findViewById(R.id.exGridView);
		JSONArray array = getGroup(groupPosition).optJSONArray(
				"item");
		// A new grid adapter is made on each bind over the group's item array. The flags live in
		// the shared JSONObjects, so they survive rebinding.
		final TQYBCitySelectExpandChildAdapter adapter = new TQYBCitySelectExpandChildAdapter(
				mContext, array);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tag is the record set by TQYBCitySelectExpandChildAdapter.getView, and
				// toggling its isselected changes the same object inside mArray.
				JSONObject obj = (JSONObject) view.getTag();
				String areacode = obj.optString("areacode");
				boolean isSelect;
				if (obj.optBoolean("isselected")) {
					isSelect = false;
					// Removes one matching areacode string; the log shows whether one was found.
					boolean remove = arrayList.remove(areacode);
					LogUtils.d("remove", remove + "");
				} else {
					isSelect = true;
					arrayList.add(areacode);
				}

				try {
					obj.put("isselected", isSelect);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, the grid, whenever it has an item array, and parseData
		// gives every group one.
		return getGroup(groupPosition).optJSONArray("item") == null ? 0 : 1;
	}

	@Override
	public JSONObject getGroup(int groupPosition) {

		return mArray.optJSONObject(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.tqyb_expandablelistview_group_layout, null);
		}
		TextView tvCityName = (TextView) (convertView.findViewById(R.id.tvCityName));
		tvCityName.setText(getGroup(groupPosition).optString("stnm"));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * 获取当前已选城市 areacode
	 * 
	 * @return
	 */
	public ArrayList<String> getSelectData() {
		return arrayList;
	}

}
