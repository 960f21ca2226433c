/*
 * Shows one value per key listed in the zbxx_key string-array resource, looked up in the given
 * JSON object, so the row count is the number of keys. A key that is absent from the object shows
 * "-".
 */
package com.synero.fjfxt_v2.zbxx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONObject;

public class ZBXXListViewAdapter extends BaseAdapter{

    private Context mContext;
    private JSONObject mDataObj;
    public ZBXXListViewAdapter(Context context, JSONObject dataObj){
        this.mContext = context;
        this.mDataObj = dataObj;
    }

    private String[] getKey(){
        return mContext.getResources().getStringArray(R.array.zbxx_key);
    }
    @Override
    public int getCount() {
        // The key array is read from resources again on every call.
        return getKey().length;
    }

    @Override
    public Object getItem(int i) {
        String key = getKey()[i];
        // opt returns null for an absent key, and getView displays null as "-".
        return mDataObj.opt(key);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if(convertView == null){
            // A new row is inflated only when no recycled view is passed in.
            convertView = View.inflate(mContext, R.layout.zbxx_table_title_item,null);
        }
        TextView tvValue = (TextView) convertView.findViewById(R.id.tvValue);
        Object obj = getItem(i);
        tvValue.setText((obj == null) ? "-" : obj.toString());
        return convertView;
    }
}
