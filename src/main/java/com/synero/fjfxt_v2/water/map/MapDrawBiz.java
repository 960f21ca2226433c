/*
 * Draws station markers on an AMap. drawMarker clears the map, wraps each JSON element in an
 * SQItem tagged with the current marker type, and passes each item the filter keeps to
 * buildMarker. buildMarker renders the layout from createView into the marker icon and attaches
 * the item to the marker. setMarkerType has to be called before drawMarker, because the filter
 * calls equals on that field.
 */
package com.synero.fjfxt_v2.water.map;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.common.util.IMapDraw;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;

/**地图上绘制站点*/
public class MapDrawBiz implements IMapDraw<SQItem> {
    
    private final String TAG = MapDrawBiz.class.getSimpleName();
    private Context mContext;
    private AMap mAmap;
    private boolean isTextMarker = false;
    private boolean isShowInfoWindow = false;
    private String mMarkerType;
    
	public MapDrawBiz(Context mContext, AMap mAmap) {
		super();
		this.mContext = mContext;
		this.mAmap = mAmap;
	}
	
    @Override
    public void drawMarker(JSONArray jsaRaw) {
        // Each call removes everything already on this map, not only markers drawn by an earlier
        // call, so the new set replaces the old one.
        mAmap.clear();
        int count = JsonUtil.getLength(jsaRaw);
        SQItem item;
        for (int i = 0;i<count;i++){
			item = new SQItem(jsaRaw.optJSONObject(i));
			item.setPageType(mMarkerType);
			if (!isDrawValueEqualZero(item)) 
			    buildMarker(item);
        }
        // The count logged is the number of JSON elements, including items the filter skipped.
        LogUtils.d(TAG, "地图上绘制点总个数="+count);
    }
    
    @Override
    public void buildMarker(SQItem item) {
        MarkerOptions mo = new MarkerOptions().draggable(true)
                .position(item.getLatLng())
                .icon(BitmapDescriptorFactory.fromView(createView(item))).title("");
        Marker mk = null;
        // Anchor (0.5, 1) places the bottom-centre of the icon on the station coordinate, so the
        // icon sits above the point.
        mo.anchor(0.5f, 1);
        mk = mAmap.addMarker(mo);
        // The SQItem is stored on the marker so the station can be read back from the Marker with
        // getObject.
        mk.setObject(item);
    }
    
    @Override
    public View createView(SQItem item) {
        View view = View.inflate(mContext.getApplicationContext(), R.layout.map_overlay, null);
        TextView msgShow = (TextView) view.findViewById(R.id.tv_msg);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);

        msgShow.setText(item.showPopString().toString());
        imgIcon.setImageResource(item.getBitmap());
        // The view is turned into a bitmap when the marker is built, so changing isShowInfoWindow
        // only affects markers drawn afterwards.
        msgShow.setVisibility(isShowInfoWindow ? View.VISIBLE : View.GONE);
        return view;
    }
    
    /**SQ_ALL类型下，值为Double.MAX_VALUE的站点不绘制*/
    @Override
    public boolean isDrawValueEqualZero(SQItem item) {
        // A true result means the item is skipped; for any type other than SQ_ALL every item is
        // drawn.
        return mMarkerType.equals(SQItem.SQ_ALL) ? (item.val==Double.MAX_VALUE) : false;
    }
    
    public void setMarkerType(String type){
        mMarkerType = type;
    }

    public void setTextMarker(boolean isTextMarker) {
        this.isTextMarker = isTextMarker;
    }

    public void setShowInfoWindow(boolean isShowInfoWindow) {
        this.isShowInfoWindow = isShowInfoWindow;
    }
}
