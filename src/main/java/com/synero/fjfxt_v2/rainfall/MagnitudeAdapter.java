/*
 * Feeds an expandable list of stations grouped by rainfall grade from a JSON array whose objects
 * carry "grade" and a "data" array of rows. Group titles show the trimmed grade and the row count;
 * each child row shows a rank, station name, value with one decimal and an area label.
 * mSelectStatistics switches which fields form the area label, and each child view is tagged with
 * a small station object for click handling.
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

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagnitudeAdapter extends BaseExpandableListAdapter {
    private JSONArray mData;
    private AbsListView.LayoutParams abs_groups;
    private AbsListView.LayoutParams abs_son;
    private Context mContext = BaseApplication.getApplication();
    /**
     * Statistics mode set by the caller; only "town" changes how rows are labelled, and null or
     * any other value keeps the default fields.
     */
    private String mSelectStatistics;

    public MagnitudeAdapter(JSONArray data) {
        this.mData = data;
        // 实例化布局参数
        abs_groups = new AbsListView.LayoutParams(-1, (int) mContext.getResources().getDimension(R.dimen.group_height));
        abs_son = new AbsListView.LayoutParams(-1, (int) mContext.getResources().getDimension(R.dimen.group_height));

    }

    @Override
    public int getGroupCount() {

        return mData == null ? 0 : mData.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Expects an object at groupPosition; a missing "data" array counts as no children.
        JSONArray array = getGroup(groupPosition).optJSONArray("data");

        return array == null ? 0 : array.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        return mData.optJSONObject(groupPosition);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).optJSONArray("data").optJSONObject(
                childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
            // 设置布局的实际高度
            convertView.setLayoutParams(abs_groups);
        }
        String grade = getGroup(groupPosition).optString("grade", "").trim();
        int count = getChildrenCount(groupPosition);
        TextView tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
        // Title is grade then count, e.g. grade " A " with 4 rows becomes "A(4)".
        tvGroup.setText(String.format("%s(%s)", grade, count));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.yqfw_liangji_son_item, null);
            // 设置布局的实际高度
            convertView.setLayoutParams(abs_son);
        }
        JSONObject obj = getChild(groupPosition, childPosition);
        TextView tvcol1 = (TextView) convertView.findViewById(R.id.tvcol1);
        TextView tvcol2 = (TextView) convertView.findViewById(R.id.tvcol2);
        TextView tvcol3 = (TextView) convertView.findViewById(R.id.tvcol3);
        TextView tvcol4 = (TextView) convertView.findViewById(R.id.tvcol4);
        String area_name = obj.optString("area_name", "");
        String city_name = obj.optString("city_name", "");

        // In town mode the row's "name" becomes the area and its "area_name" becomes the city
        // passed to OtherData.getArea; otherwise city_name and area_name are used as given.
        if ("town".equals(mSelectStatistics)) {
            area_name = obj.optString("name");
            city_name = obj.optString("area_name");

        }
        tvcol1.setText(String.valueOf(childPosition + 1));
        tvcol2.setText(obj.optString("station_name", ""));
        // A missing "val" is passed as an empty string; present values get one fractional digit
        // from the #0.0 pattern.
        tvcol3.setText(NumberUtil
                .format(obj.optString("val", ""), "#0.0"));
        tvcol4.setText(OtherData.getArea(city_name, area_name));

        // The tag holds only _id, name and address copied from station_id, station_name and
        // address, not the whole row; put with a string key and string value does not throw here,
        // so the catch only meets the checked JSONException.
        JSONObject meta = new JSONObject();
        try {
            meta.put("_id", obj.optString("station_id", ""));
            meta.put("name", obj.optString("station_name", ""));
            meta.put("address", obj.optString("address", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        convertView.setTag(R.id.item_value, meta);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    public String getSelectStatistics() {
        return mSelectStatistics;
    }

    /**
     * Rows already on screen keep their labels until the list binds them again.
     */
    public void setSelectStatistics(String mSelectStatistics) {
        this.mSelectStatistics = mSelectStatistics;
    }

}
