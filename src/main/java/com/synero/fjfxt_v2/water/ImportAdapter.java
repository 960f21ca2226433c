/*
 * Feeds a two-level list of important stations from a JSON array. Each group is an element of the
 * array, and its children are the elements of that group's "data" array, sorted with SQCompare.
 * Group headers show the name and child count. Child rows show a running number, name, level with
 * its type prefix, warning value and area, get warning styling from OtherData, and carry their
 * JSON object as a tag so the fragment can open the detail screen on a click.
 */
package com.synero.fjfxt_v2.water;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.OtherData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.water.base.SQCompare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 重要站Adapter
 */
public class ImportAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private JSONArray mData;
    /**
     * Both row kinds use the group_height dimension as a fixed height, applied when a view is
     * first inflated.
     */
    private AbsListView.LayoutParams abs_groups;
    private AbsListView.LayoutParams abs_son;

    public ImportAdapter(JSONArray data) {
        this.mContext = BaseApplication.getApplication();
        mData = data;
        abs_groups = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.group_height));
        abs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.group_height));
    }

    /**
     * Copies the array into a list and sorts it; a null or empty array returns an empty list.
     */
    private List<JSONObject> dealData(JSONArray array) {
        List<JSONObject> mList = new ArrayList<JSONObject>();
        if (array != null && array.length() != 0) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                mList.add(array.optJSONObject(i));
            }
            Collections.sort(mList, new SQCompare());
        }
        return mList;
    }

    @Override
    public int getGroupCount() {
        return mData == null ? 0 : mData.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no "data" array reports zero children.
        JSONArray array = getGroup(groupPosition).optJSONArray("data");
        return array == null ? 0 : array.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        return mData.optJSONObject(groupPosition);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        // Each call copies and sorts the group's array again, so childPosition indexes the sorted
        // order, not the raw JSON order.
        JSONArray array = getGroup(groupPosition).optJSONArray("data");
        List<JSONObject> mlist = dealData(array);
        return mlist.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0, and hasStableIds reports false to match.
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = View
                    .inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
            convertView.setLayoutParams(abs_groups);
        }

        JSONObject obj = getGroup(groupPosition);
        TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
        // A group named "A" with three stations shows "A(3)".
        tv.setText(obj.optString("name", "") + "(" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = View.inflate(mContext,
                    R.layout.sqfw_zhaojin_son_item, null);
            convertView.setLayoutParams(abs_son);
        }
        JSONObject obj = getChild(groupPosition, childPosition);
        TextView col1 = (TextView) convertView.findViewById(R.id.tvcol1);
        TextView col2 = (TextView) convertView.findViewById(R.id.tvcol2);
        TextView col3 = (TextView) convertView.findViewById(R.id.tvcol3);
        TextView col4 = (TextView) convertView.findViewById(R.id.tvcol4);
        TextView col5 = (TextView) convertView.findViewById(R.id.tvcol5);
        String area_name = obj.optString("area_name", "");
        String city_name = obj.optString("city_name", "");
        // The level type defaults to 6 when the field is missing.
        int wptn = obj.optInt("wptn", 6);
        // The warning value is shown as received, while the level is formatted with #0.00; both
        // raw strings go to changeWarnRowStyle.
        String warn_val = obj.optString("warn_val", "");
        String val = obj.optString("val", "");
        col1.setText(String.valueOf(childPosition + 1));
        col2.setText(obj.optString("name", ""));
        col3.setText(OtherData.getWptnString(wptn)
                + NumberUtil.format(val, "#0.00"));
        col4.setText(warn_val);
        col5.setText(OtherData.getArea(city_name, area_name));
        // ImportFragment.onChildClick reads this tag to open the detail screen.
        convertView.setTag(R.id.item_value, obj);
        OtherData.changeWarnRowStyle(warn_val, val, col1, col2, col3, col4, col5);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
