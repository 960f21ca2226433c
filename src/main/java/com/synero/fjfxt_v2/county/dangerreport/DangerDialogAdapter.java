/*
 * Adapter for a selection dialog over a JSONArray. Each row is a plain TextView, created in code
 * and reused when recycled, that shows the item's mTextKey field. Its tag holds the item, so a
 * click handler can read the chosen object and use getListType to tell which list it came from.
 */
package com.synero.fjfxt_v2.county.dangerreport;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择列表对话框的Adapter：每行显示一项的 textKey 字段，行视图的 tag 为该项的 JSONObject。
 */
public class DangerDialogAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mArray;
    private String mTextKey;
    /**
     * 列表类型，同一个点击事件用它区分不同的列表
     */
    private String mListType;

    public DangerDialogAdapter(Context context, JSONArray array, String textKey) {
        mContext = context;
        mArray = array;
        mTextKey = textKey;
    }

    public String getListType() {
        return mListType;
    }

    public void setListType(String listType) {
        mListType = listType;
    }

    @Override
    public int getCount() {
        return mArray == null ? 0 : mArray.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null for an index out of range or for an element that is not an
        // object.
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
            // Converts 12 dp to pixels; at density 2.0 the padding is 24 px.
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(0xff333333);
        }
        JSONObject obj = (JSONObject) getItem(position);
        tv.setText(obj.optString(mTextKey));
        // Set on every bind, recycled views included, so the tag always matches the text shown.
        tv.setTag(obj);
        return tv;
    }
}
