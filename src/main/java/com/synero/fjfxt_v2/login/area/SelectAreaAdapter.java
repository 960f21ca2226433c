/*
 * Feeds a two-level ExpandableListView from a flat array of region records that each carry a code
 * and a name. The constructor runs doData to group the records by the first four characters of
 * their codes. The getters then read each group's "item" array. Group and child views are tagged
 * with the row's code and name so the activity's click handlers can read the selection straight
 * from the clicked view.
 */
package com.synero.fjfxt_v2.login.area;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import java.util.HashMap;

import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAreaAdapter extends BaseExpandableListAdapter {

    private String mLastCheckCode = "";

    private Context mContext;

    private JSONArray mData;
    private AbsListView.LayoutParams mAbs_groups;
    private AbsListView.LayoutParams mAbs_son;

    private String mFilter;

    public SelectAreaAdapter(JSONArray data, String filter) {
        // Uses the application context both for inflating rows and for reading dimensions, so the
        // adapter holds no reference to an activity.
        mContext = BaseApplication.getApplication();

        try {
            // If parsing fails, the adapter falls back to an empty array, so getGroupCount returns
            // 0 instead of failing later.
            mData = doData(data);
        } catch (JSONException e) {
            e.printStackTrace();
            mData = new JSONArray();
        }
        this.mFilter = filter;
        // Group rows and child rows both take their height from the same dimension resource.
        mAbs_groups = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext.getResources()
                .getDimension(R.dimen.sqfw_dishi_group_height));
        mAbs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext.getResources()
                .getDimension(R.dimen.sqfw_dishi_group_height));
    }

    /**
     * 将数据处理：跳过省级代码，以市级代码（末两位为00）分组，
     * 区县按代码前四位挂到所属市的 item 下
     *
     * @throws JSONException
     */
    public JSONArray doData(JSONArray data) throws JSONException {
        // Non-city records wait in tempAry until the first pass has indexed every city, so a
        // district that comes before its city in the input still finds its group.
        JSONArray tempAry = new JSONArray();
        JSONArray rs = new JSONArray();
        HashMap<String, JSONObject> tempHash = new HashMap<String, JSONObject>();

        int len = JsonUtil.getLength(data);
        for (int i = 0; i < len; i++) {
            JSONObject tempJo = data.optJSONObject(i);

            String code = tempJo.optString("code", "");
            // Codes ending in "0000" are dropped. With the input "350000", "350100" and "350102",
            // the first is skipped, the second becomes a group keyed "3501", and the third is
            // queued, then appended under "3501".
            if (!StringUtils.substring(code, -4).equals("0000")) {
                if (StringUtils.substring(code, -2).equals("00")) {
                    // Each group's item list starts with a copy of the city's own code and name,
                    // so the city is selectable as a child row too.
                    JSONArray itemAry = new JSONArray();
                    JSONObject item = new JSONObject();
                    item.put("code", code);
                    item.put("name", tempJo.optString("name", ""));
                    itemAry.put(item);
                    // The "item" array is added to the input record itself, and that same object
                    // is returned as the group.
                    tempJo.put("item", itemAry);
                    // A group is keyed by the first four characters of its code. The second pass
                    // looks up each queued district by that same prefix.
                    tempHash.put(StringUtils.substring(code, 0, 4), tempJo);
                    rs.put(tempJo);
                } else {
                    tempAry.put(tempJo);
                }
            }
        }

        len = tempAry.length();

        for (int i = 0; i < len; i++) {
            JSONObject tempJo = tempAry.optJSONObject(i);
            String _code = tempJo.optString("code", "");
            _code = StringUtils.substring(_code, 0, 4);
            JSONObject temp = tempHash.get(_code);
            // Each queued district is expected to have a city with a matching four-character
            // prefix from the first pass.
            JSONArray item = temp.optJSONArray("item");
            item.put(tempJo);

        }
        return rs;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        // A null mData reports no groups.
        return mData == null ? 0 : mData.length();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        JSONObject temp = getGroup(groupPosition);
        JSONArray temp2 = temp.optJSONArray("item");
        // A group without an "item" array has zero children.
        return temp2 == null ? 0 : temp2.length();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public JSONObject getGroup(int groupPosition) {
        return mData.optJSONObject(groupPosition);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        // Goes through the group's "item" array. Index 0 is the city copy made in doData.
        return getGroup(groupPosition).optJSONArray("item").optJSONObject(childPosition);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0 and hasStableIds is false, so ids play no part in
        // identifying rows.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Standard view-holder reuse. The inflated row's root is used directly as the TextView,
        // and the holder sits in the untagged view tag, apart from the keyed tags set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.listview_group_item_layout, null);
            convertView.setLayoutParams(mAbs_groups);
            holder.tvName = (TextView) convertView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject temp = getGroup(groupPosition);
        String name = temp.optString("name", "");

        holder.tvName.setText(name);

        // 用于保存选中项区域
        // 把@f@ 替换为当前代码
        convertView.setTag(R.id.value, "p_" + StringUtils.replace(mFilter, "@f@", temp.optString("code", "")));
        convertView.setTag(R.id.filtername, name);
        // filtercode and filtername are the keys the activity reads in onChildClick.
        convertView.setTag(R.id.filtercode, temp.optString("code", ""));
        return convertView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = View.inflate(mContext, R.layout.listview_child_item_layout, null);
            convertView.setLayoutParams(mAbs_son);
            holder.tvName = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        JSONObject temp = getChild(groupPosition, childPosition);
        String name = temp.optString("name", "");
        String code = temp.optString("code");

        holder.tvName.setText(name);

        // 保存区域信息
        convertView.setTag(R.id.value, StringUtils.replace(mFilter, "@f@", temp.optString("code", "")));
        convertView.setTag(R.id.filtername, name);
        convertView.setTag(R.id.filtercode, code);
        return convertView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true keeps every child row enabled, so the activity's onChildClick receives
        // taps.
        return true;
    }

    public void setCheckItem(String code) {
        // Only stores the code; nothing in this adapter reads mLastCheckCode.
        this.mLastCheckCode = code;
    }

    private class ViewHolder {
        TextView tvName;
    }

    private class ChildViewHolder {
        TextView tvName;
    }
}
