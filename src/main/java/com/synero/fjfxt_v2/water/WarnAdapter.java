/*
 * Backs an expandable list whose groups are JSON objects with a "name" and a "data" array of
 * station rows. Group headers show the name with the row count. Child rows show five columns and
 * carry their row JSON for the fragments' child-click handlers. Children are re-sorted by
 * SQCompare on every getChild call, so child positions refer to the sorted order, while counts
 * come from the raw array length. A flag set at construction chooses reservoir mode, which styles
 * rows and shows the warn value, or default mode, which shows the over-warn value.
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

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarnAdapter extends BaseExpandableListAdapter {
    /**
     * Array of group objects, held as given; each group's "data" is read on demand, not copied.
     */
    private JSONArray mData;

    /**
     * Both use the group_height dimension, because views inflated without a parent have no layout
     * params of their own.
     */
    private AbsListView.LayoutParams abs_groups, abs_son;

    private Context mContext = BaseApplication.getApplication();
    /**
     * False when the one-argument constructor is used, true when ReservoirFragment builds the
     * adapter.
     */
    private boolean mIsShuiku = false;

    public WarnAdapter(JSONArray data) {
        this(data, false);
    }

    public WarnAdapter(JSONArray data, boolean isShuiku) {
        mData = data;
        // 给果组项和字项指定统一高度
        abs_groups = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext
                .getResources().getDimension(R.dimen.group_height));
        abs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext
                .getResources().getDimension(R.dimen.group_height));
        mIsShuiku = isShuiku;
    }

    /**
     * Builds a fresh sorted list from one group's rows; a null or empty array returns an empty
     * list.
     */
    private List<JSONObject> dealData(JSONArray array) {
        List<JSONObject> mList = new ArrayList<JSONObject>();
        if (JsonUtil.getLength(array) == 0) {
            return mList;
        }

        int len = array.length();
        for (int i = 0; i < len; i++) {
            mList.add(array.optJSONObject(i));
        }
        Collections.sort(mList, new SQCompare());

        return mList;
    }

    /**
     * 获得组的个数
     */
    @Override
    public int getGroupCount() {

        return mData == null ? 0 : mData.length();
    }

    /**
     * 获得每组中子项的个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        JSONObject obj = getGroup(groupPosition);
        JSONArray array = obj.optJSONArray("data");
        // A group without a "data" array counts as having no children.
        return array == null ? 0 : array.length();
    }

    /**
     * 获得组
     */
    @Override
    public JSONObject getGroup(int groupPosition) {

        // optJSONObject returns null for a position outside the array.
        return mData.optJSONObject(groupPosition);
    }

    /**
     * 获得每组的子项
     */
    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {

        JSONObject obj = getGroup(groupPosition);
        JSONArray array = obj.optJSONArray("data");
        // The sort runs on each call, so the same childPosition maps to the same row as long as
        // the data is unchanged.
        List<JSONObject> mList = dealData(array);

        return mList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds is false, so ids are not kept across data
        // changes.
        return (long) groupPosition;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        // 组视图加载，主要进行组赋值操作
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
            convertView.setLayoutParams(abs_groups);
        }

        JSONObject obj = getGroup(groupPosition);

        TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
        // Example: a group named "A" with 3 rows shows "A(3)".
        tv.setText(obj.optString("name", "") + "(" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    /**
     * 字项视图
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        // 字项视图加载,主要赋值操作
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_son_item, null);
            convertView.setLayoutParams(abs_son);
            // The holder caches the five column views, so recycled rows skip the findViewById
            // lookups.
            childViewHolder childView = new childViewHolder();
            childView.col1 = (TextView) convertView.findViewById(R.id.tvcol1);
            childView.col2 = (TextView) convertView.findViewById(R.id.tvcol2);
            childView.col3 = (TextView) convertView.findViewById(R.id.tvcol3);
            childView.col4 = (TextView) convertView.findViewById(R.id.tvcol4);
            childView.col5 = (TextView) convertView.findViewById(R.id.tvcol5);
            // Stored under sq_item so it does not clash with the row JSON stored under item_value
            // below.
            convertView.setTag(R.id.sq_item, childView);
        }
        childViewHolder childView = (childViewHolder) convertView.getTag(R.id.sq_item);
        JSONObject obj = getChild(groupPosition, childPosition);
        String area_name = obj.optString("area_name", "");
        String city_name = obj.optString("city_name", "");
        String warn_val = obj.optString("warn_val", "");
        String val = obj.optString("val", "");
        String over = obj.optString("over_warn_val", "");
        // A missing "wptn" falls back to 6 for OtherData.getWptnString.
        int wptn = obj.optInt("wptn", 6);
        // Numbering restarts at 1 within each group and follows the sorted order.
        childView.col1.setText(String.valueOf(childPosition + 1));
        childView.col2.setText(obj.optString("name", ""));
        childView.col3.setText(OtherData.getWptnString(wptn) + NumberUtil.format(val, "#0.00"));
        childView.col5.setText(OtherData.getArea(city_name,area_name));
        // Only reservoir mode calls changeWarnRowStyle with the warn and current values.
        if (mIsShuiku) {
            OtherData.changeWarnRowStyle(warn_val, val, childView.col1, childView.col2, childView.col3, childView.col4,
                    childView.col5);
            childView.col4.setText(NumberUtil.format(warn_val, "#0.00"));
        } else {
            childView.col4.setText(NumberUtil.format(over, "#0.00"));
        }
        // The fragments' onChildClick reads this back to open the detail screen for this row.
        convertView.setTag(R.id.item_value, obj);
        return convertView;
    }

    /**
     * 子项是否可选中，如果要设置子项的点击事件，需要返回true
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class childViewHolder {
        public TextView col1;
        public TextView col4;
        public TextView col2;
        public TextView col5;
        public TextView col3;
    }
}
