/*
 * Shows a JSON array as a five-column table whose rows carry a 1-based rank, county, town,
 * rainfall value and description taken from each object, with the row total limited by count.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributionRadarAdapter extends BaseAdapter {

    private JSONArray mArray;
    private Context mContext = BaseApplication.getApplication();
    private AbsListView.LayoutParams param;
    /**
     * Row limit applied only when the array holds more than five entries; getCount never exceeds
     * the array length.
     */
    int count = 5;

    public DistributionRadarAdapter(JSONArray array) {
        this.mArray = array;
        param = new AbsListView.LayoutParams(-1, (int) mContext.getResources().getDimension(R.dimen.group_height));
    }

    @Override
    public int getCount() {
        // Above five entries, `count` (at most the entry total) decides the row total. Otherwise
        // all entries show. For example, 8 entries with the default give 5 rows, and 3 entries
        // give 3.
        return mArray==null ? 0 : mArray.length()>5? Math.min(count, mArray.length()): mArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // With a null array getCount is 0, so the list does not ask for items.
        return mArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated against parent without attaching, then given the fixed group_height so
        // every row has the same height; recycled rows reuse the ViewHolder kept in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.yqfw_qyjy_tablebody_futurerain, parent, false);
            convertView.setLayoutParams(param);
            holder.tvCol1 = (TextView) convertView.findViewById(R.id.tvCol1);
            holder.tvCol2 = (TextView) convertView.findViewById(R.id.tvCol2);
            holder.tvCol3 = (TextView) convertView.findViewById(R.id.tvCol3);
            holder.tvCol4 = (TextView) convertView.findViewById(R.id.tvCol4);
            holder.tvCol5 = (TextView) convertView.findViewById(R.id.tvCol5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject obj = getItem(position);
        holder.tvCol1.setText(String.valueOf(position+1));
        // optString without a default shows an empty string for a missing key.
        holder.tvCol2.setText(obj.optString("county_name"));
        holder.tvCol3.setText(obj.optString("town_name"));
        holder.tvCol4.setText(obj.optString("rain_val"));
        holder.tvCol5.setText(obj.optString("rain_description"));

        return convertView;
    }

    private class ViewHolder {
        TextView tvCol1;
        TextView tvCol2;
        TextView tvCol3;
        TextView tvCol4;
        TextView tvCol5;

    }

    /**
     * Setting the limit does not notify the list; the new value is seen the next time the list
     * calls getCount.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
