/*
 * Reuses the parent adapter's rows and tag and replaces only the row text with four labelled lines
 * of a danger record.
 */
package com.synero.fjfxt_v2.county.dangerreport;

import android.content.Context;

import com.synero.fjfxt_v2.county.disaster.DisasterRecordAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 险情记录列表Adapter：每行显示出险时间、位置、类别和备注，行视图在 R.id.danger_item_value 下带该记录的
 * JSONObject。
 */
public class DangerRecordAdapter extends DisasterRecordAdapter {

    public DangerRecordAdapter(Context context, JSONArray array) {
        super(context, array);
    }

    @Override
    protected String rowText(JSONObject obj) {
        // A missing key reads as "" through optString, so its label still shows with an empty
        // value; the last line has no trailing newline.
        StringBuilder sb = new StringBuilder();
        sb.append("出险时间:").append(obj.optString("CXTM")).append("\n");
        sb.append("出险位置:").append(obj.optString("CXNM")).append("\n");
        sb.append("险情类别:").append(obj.optString("XqType")).append("\n");
        sb.append("备注:").append(obj.optString("Remark"));
        return sb.toString();
    }
}
