/*
 * Shows each JSONObject of a record array as one padded TextView. The text comes from the
 * overridable rowText, built from three field names given to the constructor. Subclasses can
 * change the text or the field names without touching how views are made or tagged.
 */
package com.synero.fjfxt_v2.county.disaster;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 灾情记录列表Adapter：每行显示标题、上报时间和位置，行视图在 R.id.danger_item_value 下带该记录的
 * JSONObject。
 */
public class DisasterRecordAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mArray;
    private String[] mKeys;

    public DisasterRecordAdapter(Context context, JSONArray array) {
        // Default field names for county records, in the order title, time, position.
        this(context, array, "TITLE", "CREATETIME", "POSITION");
    }

    /** keys: the record's title, time and position fields. */
    protected DisasterRecordAdapter(Context context, JSONArray array, String... keys) {
        mContext = context;
        mArray = array;
        mKeys = keys;
    }

    @Override
    public int getCount() {
        return mArray == null ? 0 : mArray.length();
    }

    @Override
    public Object getItem(int position) {
        return mArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            // 10 dp in pixels, for example 20 px at density 2.0.
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextColor(0xff333333);
        }
        JSONObject obj = (JSONObject) getItem(position);
        tv.setText(rowText(obj));
        // Stored under an id key rather than as the plain tag, so callers must read it with
        // getTag(R.id.danger_item_value).
        tv.setTag(R.id.danger_item_value, obj);
        return tv;
    }

    /** The text one row shows for the record. */
    protected String rowText(JSONObject obj) {
        // Reads mKeys by index 0, 1 and 2. For example, TITLE "A", CREATETIME "B" and POSITION "C"
        // give "A\nB  C".
        return obj.optString(mKeys[0]) + "\n" + obj.optString(mKeys[1]) + "  " + obj.optString(mKeys[2]);
    }
}
