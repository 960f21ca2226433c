/*
 * Feeds an expandable list of extreme rainfall grouped by hour from a JSON array whose objects
 * carry "extrema_hour" and a "data" array of rows. Group titles show the hour label and the number
 * of rows; each child row shows a rank, name, value with one decimal, begin and end hours, and an
 * area built from city and area names. Views are reused when the list passes one back, but the
 * text views are looked up again on every bind instead of being held in a holder.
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

import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtremeAdapter extends BaseExpandableListAdapter {
    /**
     * Group objects; getGroupCount treats null as no groups.
     */
    private JSONArray mData;
    private AbsListView.LayoutParams abs_groups;
    private AbsListView.LayoutParams abs_son;
    private Context mContext = BaseApplication.getApplication();

    public ExtremeAdapter(JSONArray data) {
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

        // Expects an object at groupPosition; a group without "data" reports 0 children.
        JSONArray array = getGroup(groupPosition).optJSONArray("data");

        return array == null ? 0 : array.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {

        return mData.optJSONObject(groupPosition);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        // Expects "data" to exist; the list only asks for child positions below getChildrenCount,
        // which is 0 when it is missing.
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
        String grade = getGroup(groupPosition).optString("extrema_hour", "");
        TextView tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
        // The title is the hour label from resources followed by the child count, e.g. a group
        // with 7 rows ends in "(7)".
        tvGroup.setText(mContext.getString(R.string.yqfw_jzyl_hour, grade) + "(" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_son_item, null);
            // 设置布局的实际高度
            convertView.setLayoutParams(abs_son);

        }
        JSONObject obj = getChild(groupPosition, childPosition);
        // Times are passed through DateConfig.repalceTime, then parsed as yyyy-MM-dd HH:mm:ss;
        // begin keeps only the hour, end keeps the hour with the 时 suffix, and both fill the
        // yqfw_jzyl_time string.
        String begin_time = DateConfig.repalceTime(obj.optString("begin_time", ""));
        String end_time = DateConfig.repalceTime(obj.optString("end_time", ""));
        begin_time = TimeUtils.changeDateFormat(begin_time, "yyyy-MM-dd HH:mm:ss", "HH");
        end_time = TimeUtils.changeDateFormat(end_time, "yyyy-MM-dd HH:mm:ss", "HH时");
        String area_name = obj.optString("area_name", "");
        String city_name = obj.optString("city_name", "");
        TextView tvcol1 = (TextView) convertView.findViewById(R.id.tvcol1);
        TextView tvcol2 = (TextView) convertView.findViewById(R.id.tvcol2);
        TextView tvcol3 = (TextView) convertView.findViewById(R.id.tvcol3);
        TextView tvcol4 = (TextView) convertView.findViewById(R.id.tvcol4);
        TextView tvcol5 = (TextView) convertView.findViewById(R.id.tvcol5);
        tvcol1.setText(String.valueOf(childPosition + 1));
        tvcol2.setText(obj.optString("name", ""));
        // A missing "val" is passed as an empty string; present values use the #0.0 pattern, which
        // gives one fractional digit.
        tvcol3.setText(NumberUtil.format(obj.optString("val", ""), "#0.0"));
        tvcol4.setText(mContext.getString(R.string.yqfw_jzyl_time, begin_time, end_time));
        tvcol5.setText(OtherData.getArea(city_name, area_name));

        // ExtremeFragment.onChildClick reads this keyed tag to open the row's detail.
        convertView.setTag(R.id.item_value, obj);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

}
