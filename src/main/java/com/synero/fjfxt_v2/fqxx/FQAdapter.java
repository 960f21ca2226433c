/*
 * Feeds a ListView with one row per JSON object in the array. Each row shows a 1-based index, an
 * area label, the station name, the wind speed, the wind power, and a wind direction converted by
 * FQItem.getWindDir. Recycled rows reuse their views through a ViewHolder kept in the view's plain
 * tag, and every row gets the fixed height R.dimen.group_height. The row's JSON object is also
 * stored under R.id.item_value so a click handler can read it back from the clicked view.
 */
package com.synero.fjfxt_v2.fqxx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.OtherData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.entity.FQItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 站点风况列表适配器
 */
public class FQAdapter extends BaseAdapter {
    /**
     * The application context, not an activity, is used for inflating rows and reading resources.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private JSONArray mData;
    /**
     * This is built once and shared by every row, so all rows have the same height.
     */
    private AbsListView.LayoutParams abs_son;

    public FQAdapter(JSONArray data) {
        mContext = BaseApplication.getApplication();
        this.mData = data;
        mLayoutInflater = LayoutInflater.from(mContext);
        abs_son = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(
                        R.dimen.group_height));
    }

    @Override
    public int getCount() {
        // 返回个listview里面的条数
        int count = 0;
        // A null array gives zero rows instead of failing.
        if (mData != null)
            count = mData.length();
        return count;
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject returns null for an index that is out of range or an element that is not
        // an object.
        return mData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.fqxx_list_item,
                    parent, false);
            holder.col1 = (TextView) convertView.findViewById(R.id.tvcol1);
            holder.col2 = (TextView) convertView.findViewById(R.id.tvcol2);
            holder.col3 = (TextView) convertView.findViewById(R.id.tvcol3);
            holder.col4 = (TextView) convertView.findViewById(R.id.tvcol4);
            holder.col5 = (TextView) convertView.findViewById(R.id.tvcol5);
            holder.col6 = (TextView) convertView.findViewById(R.id.tvcol6);
            // The layout params and the holder are set only when a view is first inflated, because
            // recycled views already carry both.
            convertView.setLayoutParams(abs_son);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject obj = getItem(position);

        // Missing fields fall back to an empty string or zero, so a row shows "0" or "0.0" instead
        // of failing.
        String area_name = obj.optString("area_name", "");
        String city_name = obj.optString("city_name", "");
        String windDir = FQItem.getWindDir(obj.optString("wind_dir", ""));
        int windPower = obj.optInt("wind_power", 0);
        double windSpeed = obj.optDouble("wind_speed", 0);
        // The index is 1-based: the first row shows "1".
        holder.col1.setText(String.valueOf(position + 1));
        holder.col2.setText(OtherData.getArea(city_name, area_name));
        holder.col3.setText(obj.optString("name", ""));
        holder.col4.setText(String.valueOf(windSpeed));
        holder.col5.setText(String.valueOf(windPower));
        holder.col6.setText(String.valueOf(windDir));
        // 用于监听点击事件的
        convertView.setTag(R.id.item_value, obj);
        return convertView;
    }

    // 缓存列表项控件，避免重复查找
    public class ViewHolder {
        private TextView col1;
        private TextView col2;
        private TextView col3;
        private TextView col4;
        private TextView col5;
        private TextView col6;
    }
}
