/*
 * Backs a list view with the caller's TQModel list, filling each row with the city name, a weather
 * icon resource, the weather text and the temperature.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import java.util.ArrayList;

/**
 * 已保存城市列表，每个城市一行：城市名、天气图标、天气、温度。
 */
public class TQYBCityListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is held by reference, so its later changes appear once the adapter is
     * notified.
     */
    private ArrayList<TQModel> mList;

    public TQYBCityListAdapter(Context context, ArrayList<TQModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public TQModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no view to recycle, and every field is set
            // again below, so a recycled row never keeps another city's values.
            convertView = View.inflate(mContext, R.layout.tqyb_citylist_item, null);
        }
        TQModel model = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvcity)).setText(model.city);
        // 昼夜天气相同时只有 night_weather_pic 有图
        ((ImageView) convertView.findViewById(R.id.ivPic1)).setImageResource(model.night_weather_pic);
        ((TextView) convertView.findViewById(R.id.tvweather)).setText(model.weather);
        ((TextView) convertView.findViewById(R.id.tvtemp)).setText(model.temp);
        return convertView;
    }
}
