/*
 * Feeds an expandable list of hourly extremes from a JSON array: each group object names an hour
 * under "extrema_hour" and carries its rows under "data", and each row becomes a ranked line of
 * name, value and area. The count methods size the list, getGroup and getChild fetch the backing
 * objects, and the two view methods inflate or reuse rows through holder objects kept in the view
 * tag. At most five children show per group, and a group's title takes its time window from the
 * first row of that group.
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

import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributionOrderHourAdapter extends BaseExpandableListAdapter {
    /**
     * Group objects in list order; a null array makes getGroupCount return zero, so the index
     * lookups below are not reached.
     */
    private JSONArray mArray;
    private AbsListView.LayoutParams groupsParam;
    private AbsListView.LayoutParams childParam;
    private Context mContext = BaseApplication.getApplication();

    public DistributionOrderHourAdapter(JSONArray array) {
        this.mArray = array;
        // Width -1 is MATCH_PARENT; group rows get the fixed group_height dimension, while child
        // rows wrap their content.
        groupsParam = new AbsListView.LayoutParams(-1, (int) mContext.getResources().getDimension(R.dimen.group_height));
        childParam = new AbsListView.LayoutParams(-1, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        JSONObject group = getGroup(groupPosition);
        if (group == null)
            return null;
        JSONArray array = group.optJSONArray("data");
        if (array == null)
            return new JSONObject();
        return array.optJSONObject(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0; hasStableIds returns false, so the list does not rely on these ids.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // A row is inflated only when the list passes no recycled view; recycled rows carry their
        // ChildViewHolder in the plain tag, so each inflated row runs findViewById once.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = View.inflate(mContext, R.layout.yqfw_extreme,
                    null);
            // 设置布局的实际高度
            convertView.setLayoutParams(childParam);
            holder.tvCol1 = (TextView) convertView
                    .findViewById(R.id.tvcol1);
            holder.tvCol2 = (TextView) convertView
                    .findViewById(R.id.tvcol2);
            holder.tvCol3 = (TextView) convertView
                    .findViewById(R.id.tvcol3);
            holder.tvCol5 = (TextView) convertView
                    .findViewById(R.id.tvcol5);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // 根据positin获取数据
        JSONObject obj = getChild(groupPosition, childPosition);
        DateConfig.repalceTime(obj.optString("begin_time", ""));
        DateConfig.repalceTime(obj.optString("end_time", ""));
        String area_name = obj.optString("area_name", "");
        String city_name = obj.optString("city_name", "");
        // The first column is a 1-based rank within the group, e.g. childPosition 0 shows 1.
        holder.tvCol1.setText(String.valueOf(childPosition + 1));
        holder.tvCol2.setText(obj.optString("name", ""));
        holder.tvCol3.setText(NumberFormatUtil.format(obj.optDouble("val", 0)));
        holder.tvCol5.setText(OtherData.getArea(city_name, area_name));
        // The keyed tag holds the row's JSON object alongside the holder tag, so a click handler
        // can read the row's data from the view.
        convertView.setTag(R.id.item_value, obj);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        JSONObject group = getGroup(groupPosition);
        if (group == null) {
            return 0;
        }
        JSONArray array = group.optJSONArray("data");
        if (array == null) {
            return 0;
        }
        // At most five rows per group: 8 entries in "data" give 5, 3 entries give 3, and a missing
        // group or array gives 0.
        return array.length() > 5 ? 5 : array.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        return mArray.optJSONObject(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (mArray == null)
            return 0;
        return mArray.length();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
            // 设置布局的实际高度
            convertView.setLayoutParams(groupsParam);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        JSONObject group = getGroup(groupPosition);
        // A missing group yields no array, which leaves both times empty.
        JSONArray array = group == null ? null : group.optJSONArray("data");
        String end_time = "";
        String begin_time = "";

        if (array != null && array.length() != 0) {
            // Only the first row supplies the window; its times go through DateConfig.repalceTime
            // and are then reparsed from yyyy-MM-dd HH:mm:ss into the list time format.
            JSONObject item_meta = array.optJSONObject(0);
            begin_time = DateConfig.repalceTime(item_meta.optString(
                    "begin_time", ""));
            end_time = DateConfig.repalceTime(item_meta.optString("end_time",
                    ""));
            begin_time = TimeUtils.changeDateFormat(begin_time,
                    "yyyy-MM-dd HH:mm:ss",
                    DateConfig.EXTREME_LIST_TIME_FORMATE);
            end_time = TimeUtils.changeDateFormat(end_time,
                    "yyyy-MM-dd HH:mm:ss", DateConfig.EXTREME_LIST_TIME_FORMATE);
        }
        String hour = group == null ? "" : group.optString("extrema_hour", "");
        String tvGroup = mContext.getString(R.string.yqfw_qyjy_extreme_hour, hour);
        // The "(begin-end)" suffix is added only when both converted times are non-empty, so a
        // group with no rows shows just the hour label.
        if (!StringUtils.isEmpty(begin_time) && !StringUtils.isEmpty(end_time)) {
            tvGroup += "(" + begin_time + "-" + end_time + ")";
        }
        // The title view is looked up on every bind and stored in the holder, so new and recycled
        // group rows both refresh it.
        holder.tvGroupName = (TextView) convertView.findViewById(R.id.tvGroup);
        holder.tvGroupName.setText(tvGroup);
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
        TextView tvCol1;
        TextView tvCol2;
        TextView tvCol3;
        TextView tvCol4;
        TextView tvCol5;
    }

    private class GroupViewHolder {
        TextView tvGroupName;
    }
}
