/*
 * Passes lowercase field names to the county adapter, so view creation, tags and row format stay
 * shared.
 */
package com.synero.fjfxt_v2.province.disaster;

import android.content.Context;

import org.json.JSONArray;

/**
 * 省级灾情记录列表Adapter：与县级的相同，记录的字段名为小写。
 */
public class DisasterRecordAdapter extends com.synero.fjfxt_v2.county.disaster.DisasterRecordAdapter {

    public DisasterRecordAdapter(Context context, JSONArray array) {
        super(context, array, "title", "createtime", "position");
    }
}
