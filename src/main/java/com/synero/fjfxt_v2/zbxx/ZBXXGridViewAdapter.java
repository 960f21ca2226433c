/*
 * Turns the "data" array of a JSON object into duty-roster rows for a list or grid, one row per
 * array entry. Each row shows a weekday label picked by position, the day of month taken from the
 * entry's "time", and the leader, three day-duty, three night-duty and driver names, with "-" for
 * blank values. Each name cell also stores the matching person id as its view tag. One shared
 * click handler reads that tag and the cell's text and passes both to the listener given to the
 * constructor.
 */
package com.synero.fjfxt_v2.zbxx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZBXXGridViewAdapter extends BaseAdapter{

    /**
     * obj must not be null because optJSONArray is called on it directly. If "data" is absent or
     * is not an array, mArray stays null and getCount reports zero rows.
     */
    public ZBXXGridViewAdapter(Context context,JSONObject obj, onGridViewItemClickListener l){
        mContext = context;
        mArray = obj.optJSONArray("data");
        this.girdViewItemClickListener = l;
    }

    private Context mContext;
    private JSONArray mArray;
    /**
     * Row labels by position: index 0 is "一" (Monday) and index 6 is "日" (Sunday). getView labels
     * row i with week[i], so there are labels for positions 0 to 6.
     */
    private String[] week = {"一","二","三","四","五","六", "日"};
    private onGridViewItemClickListener girdViewItemClickListener;

    /**
     * Called with the person id stored in the clicked cell's tag and the name text shown in that
     * cell.
     */
    public interface onGridViewItemClickListener{
        void onViewItemClickListener(String PersonID, String EditStr);
    }
    /**
     * Holds the ten TextViews of one row so that a recycled row view can skip findViewById.
     */
    private class ViewHolder{
        TextView tvWeek;
        TextView tvTime;
        TextView tvLeader;
        TextView tvDayFirst;
        TextView tvDaySecond;
        TextView tvDayThird;
        TextView tvNightFirst;
        TextView tvNightSecond;
        TextView tvNightThird;
        TextView tvDriver;
    }

    @Override
    public int getCount() {
        return mArray != null ? mArray.length() : 0;
    }

    @Override
    public JSONObject getItem(int i) {
        // optJSONObject returns null when the entry at i is not a JSON object.
        return mArray.optJSONObject(i);
    }

    // 取时间串中的日（"T" 分隔的日期时间）
    private String dealData(String TimeStr){
        // Swapping "T" for a space lets a "yyyy-MM-ddTHH:mm:ss" string match the parse pattern,
        // and only the two-digit day is returned.
        return TimeUtils.changeDateFormat(TimeStr.replace("T"," ") , "yyyy-MM-dd HH:mm:ss", "dd");
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when the list has no recycled view to hand over. The holder
        // goes into the row's tag so later calls can find the cached TextViews again.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.zbxx_gridview_item,null);
            holder.tvWeek = (TextView) convertView.findViewById(R.id.zbxx_table_row1);
            holder.tvTime = (TextView) convertView.findViewById(R.id.zbxx_table_row2);
            holder.tvLeader = (TextView) convertView.findViewById(R.id.zbxx_table_row3);
            holder.tvDayFirst = (TextView) convertView.findViewById(R.id.zbxx_table_row4);
            holder.tvDaySecond = (TextView) convertView.findViewById(R.id.zbxx_table_row5);
            holder.tvDayThird = (TextView) convertView.findViewById(R.id.zbxx_table_row6);
            holder.tvNightFirst = (TextView) convertView.findViewById(R.id.zbxx_table_row7);
            holder.tvNightSecond = (TextView) convertView.findViewById(R.id.zbxx_table_row8);
            holder.tvNightThird = (TextView) convertView.findViewById(R.id.zbxx_table_row9);
            holder.tvDriver = (TextView) convertView.findViewById(R.id.zbxx_table_row10);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject obj = getItem(i);
        String time = dealData(obj.optString("time"));
        String dayFirst = obj.optString("day_duty_first");
        String daySecond = obj.optString("day_duty_second");
        String dayThird = obj.optString("day_duty_third");
        String nightFirst = obj.optString("night_duty_first");
        String nightSecond = obj.optString("night_duty_second");
        String nightThird = obj.optString("night_duty_third");
        String leader = obj.optString("leader_name");
        String driver = obj.optString("driver_name");
        // The label depends only on the row position, not on the entry's time.
        holder.tvWeek.setText(week[i]);
        // isNull maps an empty string or the text "null" to "-". optString without a fallback
        // gives "" for a missing key.
        holder.tvTime.setText(isNull(time) ? "-" : time);
        holder.tvLeader.setText(isNull(leader) ? "-" : leader);
        holder.tvDayFirst.setText(isNull(dayFirst) ? "-" : dayFirst);
        holder.tvDaySecond.setText(isNull(daySecond) ? "-" : daySecond);
        holder.tvDayThird.setText(isNull(dayThird) ? "-" : dayThird);
        holder.tvNightFirst.setText(isNull(nightFirst) ? "-" : nightFirst);
        holder.tvNightSecond.setText(isNull(nightSecond) ? "-" : nightSecond);
        holder.tvNightThird.setText(isNull(nightThird) ? "-" : nightThird);
        holder.tvDriver.setText(isNull(driver) ? "-" : driver);
        // The ids go into each cell's own tag, separate from the holder tag on the row. "-" is
        // used when the id key is absent, and the click handler passes that value through
        // unchanged.
        holder.tvLeader.setTag(obj.optString("leader_id", "-"));//领导
        holder.tvDayFirst.setTag(obj.optString("day_duty_first_id", "-"));//值班
        holder.tvDaySecond.setTag(obj.optString("day_duty_second_id", "-"));//值班
        holder.tvDayThird.setTag(obj.optString("day_duty_third_id", "-"));//值班
        holder.tvNightFirst.setTag(obj.optString("night_duty_first_id", "-"));//值班
        holder.tvNightSecond.setTag(obj.optString("night_duty_second_id", "-"));//值班
        holder.tvNightThird.setTag(obj.optString("night_duty_third_id", "-"));//值班
        holder.tvDriver.setTag(obj.optString("driver_id", "-"));//司机

        // Listeners are set again on every bind, so recycled cells always use the shared handler.
        holder.tvDayFirst.setOnClickListener(clickListner);
        holder.tvLeader.setOnClickListener(clickListner);
        holder.tvDayFirst.setOnClickListener(clickListner);
        holder.tvDaySecond.setOnClickListener(clickListner);
        holder.tvDayThird.setOnClickListener(clickListner);
        holder.tvNightFirst.setOnClickListener(clickListner);
        holder.tvNightSecond.setOnClickListener(clickListner);
        holder.tvNightThird.setOnClickListener(clickListner);
        holder.tvDriver.setOnClickListener(clickListner);

        return convertView;

    }

    /**
     * The tag read here is the id string that getView set on this same cell. The text is whatever
     * getView displayed, including a "-" placeholder.
     */
    private View.OnClickListener clickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String personID = view.getTag().toString();
            String editName = ((TextView) view).getText().toString();
            girdViewItemClickListener.onViewItemClickListener(personID,editName);
        }
    };

    /**
     * True for empty text or the word "null" in any letter case. Both are shown as "-".
     */
    private boolean isNull(String str){
        if(StringUtils.isEmpty(str) || "null".equalsIgnoreCase(str)){
            return true;
        }
        return false;
    }

}
