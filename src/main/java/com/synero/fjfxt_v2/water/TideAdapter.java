/*
 * Shows tide station rows as a flat list sorted with SQCompare, one row per JSON object. The
 * constructor copies and sorts the array into mList once. getView fills five columns per row and
 * stores the row JSON on the view, so TideFragment.onItemClick can open its detail.
 */
package com.synero.fjfxt_v2.water;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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

public class TideAdapter extends BaseAdapter {

    private JSONArray mData;

    private List<JSONObject> mList;

    /**
     * Shared by every row, so each row gets the group_height dimension as its height.
     */
    private AbsListView.LayoutParams abs_son;

    /**
     * Application context, used to inflate rows and to read the row height dimension.
     */
    private Context mContext = BaseApplication.getApplication();

    public TideAdapter(JSONArray data) {
        mData = data;
        // 给子项指定统一高度
        abs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext
                .getResources().getDimension(R.dimen.group_height));

        // Sorting happens once here; getItem and getView read the sorted list, so position 0 is
        // the first row in SQCompare order.
        mList = dealData(mData);
    }

    private List<JSONObject> dealData(JSONArray array) {
        List<JSONObject> mList = new ArrayList<JSONObject>();
        // A null or empty array gives an empty list, so getCount returns 0 instead of failing.
        if (array == null || array.length() == 0) {
            return mList;
        }

        int len = array.length();
        for (int i = 0; i < len; i++) {
            mList.add(array.optJSONObject(i));
        }

        Collections.sort(mList, new SQCompare());

        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public JSONObject getItem(int position) {

        return mList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; clicks and lookups rely on positions instead.
        return 0;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 字项视图加载,主要赋值操作
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_son_item, null);
            // Inflating with a null parent drops the root's layout params, so the fixed height is
            // set here; it is set only on new views, because recycled views keep it.
            convertView.setLayoutParams(abs_son);
        }

        JSONObject obj = getItem(position);
        TextView col1 = (TextView) convertView.findViewById(R.id.tvcol1);
        TextView col2 = (TextView) convertView.findViewById(R.id.tvcol2);
        TextView col3 = (TextView) convertView.findViewById(R.id.tvcol3);
        TextView col4 = (TextView) convertView.findViewById(R.id.tvcol4);
        TextView col5 = (TextView) convertView.findViewById(R.id.tvcol5);
        String area_name = obj.optString("area_name", "");
        String city_name = obj.optString("city_name", "");
        // A missing "wptn" falls back to 6 before OtherData.getWptnString turns it into the prefix
        // of the value column.
        int wptn = obj.optInt("wptn", 6);
        String warn_val = obj.optString("warn_val", "");
        String val = obj.optString("val", "");
        // Numbering starts at 1 and follows the sorted order.
        col1.setText(String.valueOf(position + 1));
        col2.setText(obj.optString("name", ""));
        col3.setText(OtherData.getWptnString(wptn) + NumberUtil.format(val, "#0.00"));
        col4.setText(NumberUtil.format(warn_val, "#0.00"));
        col5.setText(OtherData.getArea(city_name,area_name));

        // Read back in TideFragment.onItemClick to pass this row to the detail screen.
        convertView.setTag(R.id.item_value, obj);

        // Compares the warn value with the current value and applies the resulting style to all
        // five columns.
        OtherData.changeWarnRowStyle(warn_val, val, col1, col2, col3, col4, col5);
        return convertView;
    }

}
