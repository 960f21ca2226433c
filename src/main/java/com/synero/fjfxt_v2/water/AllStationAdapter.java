/*
 * Lists every station in a five-column table and filters it by name. Rows come either from a JSON
 * array, turned into SQItem objects and sorted with SQAllStationCompare, or from a list handed in
 * as is. getView fills each row and tags it with a small JSON object that the fragment reads on a
 * click. SimpleFilter keeps a copy of the full list taken on its first run, always filters that
 * copy, and swaps the matches into mData, so clearing the search text brings the whole list back.
 */
package com.synero.fjfxt_v2.water;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.OtherData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.entity.RLBaseItem;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.water.base.SQAllStationCompare;

import java.util.ArrayList;
import java.util.Collections;

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部站Adapter
 */
class AllStationAdapter extends BaseAdapter {

    /**
     * Caches the five column views in the row's default tag, so a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        TextView tvNumber;
        TextView tvStnm;
        TextView tvWater;
        TextView tvValue;
        TextView tvArea;
    }

    /**
     * The rows being shown now; publishResults replaces this list with each filter result.
     */
    private ArrayList<SQItem> mData;
    private SimpleFilter mFilter;
    /**
     * Set only by the first filter pass, as a copy of mData at that moment, and never changed
     * after that.
     */
    private ArrayList<? extends RLBaseItem> mUnfilteredData;
    private Context mContext;

    /**
     * Uses the application context because no context is passed in; getView inflates rows with it.
     */
    public AllStationAdapter(JSONArray ary) {
        mContext = BaseApplication.getApplication();
        createSQItemData(ary);
    }

    /**
     * The list is stored as given, not copied or sorted, and may be null, which getCount treats as
     * zero rows.
     */
    public AllStationAdapter(Context context, ArrayList<SQItem> data) {
        mContext = context;
        mData = data;
    }

    /**
     * A null or empty array leaves an empty list and zero rows, and the sort runs once, after
     * every item has been added.
     */
    private void createSQItemData(JSONArray ary) {
        if (mData == null)
            mData = new ArrayList<SQItem>();
        int length = 0;
        if (ary != null)
            length = ary.length();
        SQItem item = null;
        if (length > 0) {
            for (int i = 0; i < ary.length(); i++) {
                item = new SQItem(ary.optJSONObject(i));
                mData.add(item);
            }
        }
        Collections.sort(mData, new SQAllStationCompare());
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_son_item,
                    null);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tvcol1);
            holder.tvArea = (TextView) convertView.findViewById(R.id.tvcol5);
            holder.tvStnm = (TextView) convertView.findViewById(R.id.tvcol2);
            holder.tvWater = (TextView) convertView.findViewById(R.id.tvcol3);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tvcol4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SQItem item = (SQItem) getItem(position);
        // The number column counts visible rows, so after filtering the matches are renumbered
        // from 1.
        holder.tvNumber.setText(String.valueOf(position + 1));
        holder.tvArea.setText(OtherData.getArea(item.city_name, item.area_name));
        holder.tvStnm.setText(item.name);
        // Double.MAX_VALUE marks a missing reading: a missing warning value shows "-", a missing
        // level shows an empty cell, and other values use the pattern #0.00.
        holder.tvValue.setText(item.warn_val == Double.MAX_VALUE ? "-"
                : NumberUtil.format(Double.valueOf(item.warn_val), "#0.00"));
        holder.tvWater.setText(item.val == Double.MAX_VALUE ? "" : OtherData
                .getWptnString(item.wptn)
                + NumberUtil.format(Double.valueOf(item.val), "#0.00"));
        // The id, name, address and type go into the item_value tag that
        // AllStationFragment.onItemClick reads to open the detail screen.
        JSONObject obj = new JSONObject();
        try {
            obj.put("_id", item.id);
            obj.put("type", item.type);
            obj.put("name", item.name);
            obj.put("address", item.address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A keyed tag is used so the ViewHolder kept in the default tag is not overwritten.
        convertView.setTag(R.id.item_value, obj);
        return convertView;
    }

    public Filter getFilter() {
        // Built once and reused, so every search shares the same unfiltered copy.
        if (mFilter == null) {
            mFilter = new SimpleFilter();
        }
        return mFilter;
    }

    private class SimpleFilter extends Filter {

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The copy is taken on the first filter run, after which mData may hold only a
            // filtered subset.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<SQItem>(mData);
            }

            // An empty search returns the full copy itself as the new mData.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<SQItem> list = (ArrayList<SQItem>) mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // Matching ignores case and looks anywhere in the name, so "ab" matches a station
                // named "Lab Station".
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<SQItem> unfilteredValues = (ArrayList<SQItem>) mUnfilteredData;
                int count = unfilteredValues.size();
                ArrayList<SQItem> newValues = new ArrayList<SQItem>(count);
                for (int i = 0; i < count; i++) {
                    SQItem item = unfilteredValues.get(i);
                    // the search text is lower-cased, so compare against the lower-cased name
                    if (item != null && item.name.toLowerCase().contains(prefixString))
                        newValues.add(item);
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // With no matches the list is invalidated rather than just refreshed, which lets a
            // list's empty view take over.
            mData = (ArrayList<SQItem>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
