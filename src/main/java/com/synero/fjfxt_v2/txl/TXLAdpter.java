/*
 * Lists the children under "sonorg" of a JSON organisation node and filters them by name across
 * the whole nested tree. mList keeps the unfiltered top-level children and mTempData holds the
 * array currently shown. DFilter builds a new array of matching people in the background, and
 * publishResults swaps it into mTempData. Entries without an "_id" count as units; all others
 * count as people.
 */
package com.synero.fjfxt_v2.txl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class TXLAdpter extends BaseAdapter {
    private Context mContext = null;
    /**
     * Source node; only its "sonorg" array is read.
     */
    private JSONObject mOriArray;
    private JSONArray mList = new JSONArray();
    private JSONArray mTempData = new JSONArray();
    private Filter mFilter;
    private String mSearchField;


    public TXLAdpter(Context c, JSONObject array) {
        this.mContext = c;
        mOriArray = array;
        mSearchField = "name";
        // 组织好数据
        filterLayout();
    }

    /**
     * mList and mTempData start as the same array. If "sonorg" is missing, both are null and
     * getCount reports 0.
     */
    private void filterLayout() {
        JSONArray org1 = mOriArray.optJSONArray("sonorg");
        mList = org1;// 组织好数据
        mTempData = mList;
    }

    @Override
    public int getCount() {
        return mTempData == null ? 0 : mTempData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return mTempData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.txl_item, null);
        }
        JSONObject obj = getItem(position);
        TextView tv = (TextView) convertView.findViewById(R.id.tvadnm);
        ImageView iv = (ImageView) convertView.findViewById(R.id.ivImage);

        // A missing "_id" reads as -99, which marks a unit shown by "unit_name". People are shown
        // by mSearchField.
        int id = obj.optInt("_id", -99);
        if (id == -99) {
            iv.setImageResource(R.mipmap.txl_department);
            tv.setText(obj.optString("unit_name"));
        } else {
            iv.setImageResource(R.mipmap.txl_person);
            tv.setText(obj.optString(mSearchField));
        }

        convertView.setTag(obj);
        return convertView;
    }

    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new DFilter();
        }
        return mFilter;
    }

    // 可过滤的基本类
    class DFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new Filter.FilterResults();
            JSONArray array = new JSONArray();
            // 过滤前 原始数据
            if (constraint.length() == 0){
                array = mList;
            }else {
                int len = mList.length();
                System.out.println("txl-->"+len);
                for (int i = 0; i < len; i++) {
                    JSONObject obj = mList.optJSONObject(i);
                    findUsers(array, obj, constraint);
                }
            }
            results.values = array;
            results.count = array.length();
            return results;
        }

        /**
         * Adds son when it is a person whose name contains the constraint, and recurses into
         * "sonorg" only for units, so units themselves never match. With constraint "an", a unit
         * holding "Dan" and a sub-unit holding "Ann" yields only "Dan", because the match is
         * case-sensitive.
         */
        private void findUsers(JSONArray result, JSONObject son, CharSequence constraint) {
            String username = son.optString(mSearchField, "");
            int id = son.optInt("_id", -99);
            if (id != -99 && username.contains(constraint)) {
                result.put(son);
            }

            if (id == -99) {
                JSONArray org1 = son.optJSONArray("sonorg");
                int count = org1 == null ? 0 : org1.length();
                for (int j = 0; j < count; j++) {
                    JSONObject one = org1.optJSONObject(j);
                    findUsers(result, one, constraint);
                }
            }
        }

        /**
         * An empty result invalidates the list instead of only notifying a change.
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {

            mTempData = (JSONArray) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
