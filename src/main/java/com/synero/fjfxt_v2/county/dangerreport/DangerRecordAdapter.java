package com.synero.fjfxt_v2.county.dangerreport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 险情记录列表Adapter：每行显示出险时间、位置、类别和备注，行视图在 R.id.danger_item_value 下带该记录的
 * JSONObject。
 */
public class DangerRecordAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mArray;

    public DangerRecordAdapter(Context context, JSONArray array) {
        mContext = context;
        mArray = array;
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
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextColor(0xff333333);
        }
        JSONObject obj = (JSONObject) getItem(position);
        StringBuilder sb = new StringBuilder();
        sb.append("出险时间:").append(obj.optString("CXTM")).append("\n");
        sb.append("出险位置:").append(obj.optString("CXNM")).append("\n");
        sb.append("险情类别:").append(obj.optString("XqType")).append("\n");
        sb.append("备注:").append(obj.optString("Remark"));
        tv.setText(sb.toString());
        tv.setTag(R.id.danger_item_value, obj);
        return tv;
    }
}
