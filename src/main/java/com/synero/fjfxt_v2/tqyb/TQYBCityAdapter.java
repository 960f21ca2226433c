/*
 * Supplies a wheel picker with city rows from a JSON array: each row shows the object's stnm and
 * getItemValue returns its areacode. getItem tags each row view with its whole JSON object, so the
 * city can be read back from the view, and a null array gives zero rows.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.synero.fjfxt_v2.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class TQYBCityAdapter extends AbstractWheelTextAdapter {
    private JSONArray mSon;

    protected TQYBCityAdapter(Context context, JSONArray city) {
        super(context, R.layout.tqyb_city_item, R.id.tvCity);
        mSon = city;
    }

    @Override
    public int getItemsCount() {
        return (mSon == null ? 0 : mSon.length());
    }

    public String getItemValue(int index) {
        // Returns an empty string when the entry has no areacode.
        return mSon.optJSONObject(index).optString("areacode", "");
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View item = super.getItem(index, convertView, parent);

        JSONObject city = mSon.optJSONObject(index);

        item.setTag(city);

        return item;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return mSon.optJSONObject(index).optString("stnm", "");
    }
}
