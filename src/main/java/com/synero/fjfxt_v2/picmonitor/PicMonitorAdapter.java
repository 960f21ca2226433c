/*
 * Adapts the grouped JSON built by PicMonitorActivity.dealData to an expandable list: each element
 * of mArray is a city group whose "data" array holds the child rows. Group headers show city_name
 * with the child count; child rows show a 1-based number, name, state and type. Each child view
 * carries the record id as a keyed tag for the activity's click handler, and rows are reused
 * through a ViewHolder.
 */
package com.synero.fjfxt_v2.picmonitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicMonitorAdapter extends BaseExpandableListAdapter {

    private JSONArray mArray;
    /**
     * Application context used to inflate rows and read the group_height dimension; the two
     * layout-param fields below are initialised from it, so it must stay declared before them.
     */
    private Context mContext = BaseApplication.getApplication();
    /**
     * group 每个条目的布局参数
     */
    private AbsListView.LayoutParams groupsParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            (int) mContext.getResources().getDimension(R.dimen.group_height));
    /**
     * child 每个条目的布局参数
     */
    private AbsListView.LayoutParams childParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            (int) mContext.getResources().getDimension(R.dimen.group_height));

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        // Expects the group to have a "data" array; getChildrenCount reports 0 when it doesn't, so
        // no child is requested then.
        JSONArray ary = getGroup(groupPosition).optJSONArray("data");
        return ary.optJSONObject(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0; hasStableIds returns false, so the list does not rely on them.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row has its four text views looked up once and cached in a ViewHolder on the plain
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(mContext, R.layout.imgmornitor_item_layout, null);
            holder.tvNum = (TextView) convertView
                    .findViewById(R.id.tvNum);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tvName);
            holder.tvStatus = (TextView) convertView
                    .findViewById(R.id.tvStatus);
            holder.tvType = (TextView) convertView
                    .findViewById(R.id.tvType);

            convertView.setLayoutParams(childParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject obj = getChild(groupPosition, childPosition);
        // Rows are numbered from 1: child position 0 shows "1".
        holder.tvNum.setText("" + (childPosition + 1));
        holder.tvName.setText(obj.optString("name"));
        holder.tvStatus.setText(obj.optString("state"));
        holder.tvType.setText(obj.optString("type"));

        // Keyed tag, separate from the ViewHolder tag; PicMonitorActivity.onChildClick reads it to
        // open the pictures.
        convertView.setTag(R.id.value, obj.optString("id"));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        JSONArray ary = getGroup(groupPosition).optJSONArray("data");
        return ary == null ? 0 : ary.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {

        return mArray.optJSONObject(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Zero when no array was set, so with dealData's null result no group is requested and
        // getGroup is not reached.
        return mArray == null ? 0 : mArray.length();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
            convertView.setLayoutParams(groupsParams);
        }
        JSONObject groupItem = getGroup(groupPosition);

        TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
        // Header is the city name followed by its record count, e.g. a city with 3 records reads
        // "name(3)".
        tv.setText(groupItem.optString("city_name") + "(" + getChildrenCount(groupPosition) + ")");


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true keeps child rows enabled so taps reach onChildClick.
        return true;
    }

    public JSONArray getArray() {
        return mArray;
    }

    public void setArray(JSONArray mArray) {
        // Does not notify the list; the activity sets the array before attaching the adapter.
        this.mArray = mArray;
    }

    private class ViewHolder {
        TextView tvNum, tvName, tvStatus, tvType;
    }


}
