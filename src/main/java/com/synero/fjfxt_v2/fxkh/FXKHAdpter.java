/*
 * Adapts a JSONArray of records into list rows that show a formatted time and a title. getView
 * fills each row and tags it with its JSONObject, which FXKHActivity reads back on click to open
 * the record.
 */
package com.synero.fjfxt_v2.fxkh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FXKHAdpter extends BaseAdapter {

    private JSONArray mData;
    private LayoutInflater mLayoutInflater = LayoutInflater.from(BaseApplication.getApplication());

    public FXKHAdpter(JSONArray data) {
        mData = data;
    }

    public int getCount() {
        return mData == null ? 0 : mData.length();
    }

    public JSONObject getItem(int position) {
        return mData.optJSONObject(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0; the click handler relies on the view tag instead.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fxkh_item, parent, false);
        }
        JSONObject obj = getItem(position);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        String time = ObjectUtils.toString(obj.optString("create_time"));

        // create_time is first passed through DateConfig.repalceTime, then changed from yyyy-MM-dd
        // HH:mm:ss to month, day and hour in the MM月dd日HH时 pattern.
        time = TimeUtils.changeDateFormat(
                DateConfig.repalceTime(time),
                "yyyy-MM-dd HH:mm:ss", "MM月dd日HH时");
        String areaname = ObjectUtils.toString(obj.optString("area_name"));
        String title = ObjectUtils.toString(obj.optString("title"));
        // A blank title falls back to news_title, and a non-blank area_name is then put in front;
        // for example, area X and title T give [X]T.
        if (!StringUtils.isNotBlank(title)) {
            title = ObjectUtils.toString(obj.optString("news_title"));
        }
        if (StringUtils.isNotBlank(areaname)) {
            title = String.format("[%s]%s", areaname, title);
        }
        tvTime.setText(time);
        tvTitle.setText(title);
        convertView.setTag(obj);
        return convertView;
    }
}
