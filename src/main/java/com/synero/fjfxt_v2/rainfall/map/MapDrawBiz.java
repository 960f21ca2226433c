/*
 * Draws rain-station JSON as AMap 2D markers. drwaMarker clears the map and records the type in
 * mType. For YQ_DLS it draws the array directly; otherwise it treats each element as a group and
 * draws that group's "data" array. drawMarkerList wraps each object in a YQItem, and
 * buildTextMarker adds a marker whose icon is a view inflated from map_overlay, attaching the item
 * to the marker. mType is shared state read by buildTextMarker and createTextMarkerView, so
 * drwaMarker must set it before those run.
 */
package com.synero.fjfxt_v2.rainfall.map;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.common.util.IMapDraw;
import com.synero.fjfxt_v2.rainfall.RainActivity;

import java.util.ArrayList;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapDrawBiz implements IMapDraw<YQItem> {
    private final String TAG = MapDrawBiz.class.getSimpleName();
    private AMap mAmap;
    private String mType;
    /**
     * Holds the station-name markers added by buildTextMarker(YQItem, int).
     */
    private ArrayList<Marker> mTextlist;
    private Context mContext;

    public MapDrawBiz(Context context, AMap aMap) {
        this.mContext = context;
        this.mAmap = aMap;
        this.mTextlist = new ArrayList<>();
    }

    public void drwaMarker(JSONArray dataAry, float lvl, String type) {
        // Clearing happens before the empty check, so an empty or null array still removes the
        // previous markers.
        mAmap.clear();//清除地图上所有覆盖物
        if (JsonUtil.getLength(dataAry) == 0)
            return;
        // mType is set only after the empty check, so on empty input it keeps its earlier value.
        mType = type;
        if (type.equals(YQItem.YQ_DLS)) {
            drawMarkerList(dataAry, lvl);
        } else {
            int length = dataAry.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = dataAry.optJSONObject(i);
                // A non-object entry, or one without "data", passes null, which drawMarkerList
                // treats as length zero.
                JSONArray subDataAry = obj == null ? null : obj.optJSONArray("data");
                drawMarkerList(subDataAry, lvl);
            }
        }
    }

    private void drawMarkerList(JSONArray dataAry, float lvl) {
        int length = 0;
        int markerSize = 0;
        if (dataAry != null) {
            length = dataAry.length();
        }
        for (int i = 0; i < length; i++) {
            JSONObject obj = dataAry.optJSONObject(i);
            YQItem yqItem = new YQItem(obj);
            buildTextMarker(yqItem, lvl);
            // The count includes items that buildTextMarker returns early on in YQ_ALL mode.
            markerSize++;
        }
        LogUtils.d(TAG, "地图上绘制点总个数=" + markerSize);
    }

    private void buildTextMarker(YQItem item, float lvl) {
        // Only YQ_ALL filters items here; the other types also draw zero-value items.
        if (mType.equals(YQItem.YQ_ALL) && ((item.sum_val == Double.MAX_VALUE) || (item.sum_val == 0))) {
            return;//全部类型下，雨量为最大值或为0时不绘制
        }
        // The label is shown only for types other than YQ_ALL, and only once the zoom level lvl
        // reaches RainActivity.SCALELEVEL.
        boolean showInfoWindow = mType.equals(YQItem.YQ_ALL) ? false : lvl >= RainActivity.SCALELEVEL;
        View view = createTextMarkerView(item, showInfoWindow);
        MarkerOptions markerOption = new MarkerOptions().
                draggable(true).position(item.getLatlng()).
                icon(BitmapDescriptorFactory.fromView(view)).
                title("");
        // Anchor (0.5, 1) places the bottom-centre of the view on the station position.
        markerOption.anchor(0.5f, 1f);
        Marker marker = mAmap.addMarker(markerOption);
        // The attached YQItem can be read back from the Marker with getObject.
        marker.setObject(item);
    }

    private View createTextMarkerView(YQItem item, boolean show) {
        View view = View.inflate(mContext, R.layout.map_overlay, null);
        TextView msg = (TextView) view.findViewById(R.id.tv_msg);
        ImageView img = (ImageView) view.findViewById(R.id.img_icon);

        // The QY, DLS and ALL types are labelled with the accumulated sum_val; every other type
        // uses val.
        String snippetType = mType.equals(YQItem.YQ_QY) || mType.equals(YQItem.YQ_DLS) || mType.equals(YQItem.YQ_ALL) ? "sum_val" : "val";

        msg.setText(item.getSnippet(item, snippetType));
        // The icon is chosen from both the item and the current mType.
        img.setImageResource(YQItem.getDrawableByDrp(item, mType));
        // GONE rather than INVISIBLE, so the hidden label takes up no layout space in the rendered
        // icon.
        msg.setVisibility(show ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void drawMarker(JSONArray data) {

    }

    @Override
    public void buildMarker(YQItem item) {

    }

    private void buildMarker(YQItem item, int zoom) {
        LatLng latLng = item.getLatlng();
        MarkerOptions mo = new MarkerOptions().
                position(latLng).
                icon(BitmapDescriptorFactory.fromResource(R.mipmap.yq_1)).
                title("");
        // A centre anchor, unlike the bottom anchor used for the overlay markers.
        mo.anchor(0.5f, 0.5f);
        Marker marker = mAmap.addMarker(mo);
        marker.setObject(item);
    }

    /**
     * 创建Marker上的TextView个性化气泡窗体，包括此marker所对应的站名
     *
     * @param yqItem yq item
     */
    private void buildTextMarker(YQItem yqItem, int rainVal) {
        LatLng latLng = yqItem.getLatlng();
        // Falls back to name when station_name is empty.
        String title = StringUtils.isEmpty(yqItem.station_name) ? yqItem.name : yqItem.station_name;

        TextView tv = createTextMarkerView(title);
        MarkerOptions mo = new MarkerOptions().
                draggable(false).
                position(latLng).
                icon(BitmapDescriptorFactory.fromView(tv));
        mo.anchor(0.5f, 1f);
        Marker marker = mAmap.addMarker(mo);
        mTextlist.add(marker);
    }

    @Override
    public View createView(YQItem o) {
        return null;
    }

    @Override
    public boolean isDrawValueEqualZero(YQItem o) {
        return false;
    }

    /**
     * A plain blue label at 18dp whose view becomes the marker bitmap.
     */
    private TextView createTextMarkerView(String title) {
        TextView t = new TextView(mContext);
        t.setTextColor(Color.BLUE);
        t.setText(title);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        return t;
    }

}
