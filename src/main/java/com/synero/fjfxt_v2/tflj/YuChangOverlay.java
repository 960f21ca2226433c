/*
 * Draws a fixed set of boundary lines and text labels on an AMap map. The constructor fills the
 * label positions and line segments once. draw then adds every segment as a blue polyline and
 * every label as a marker whose icon is rendered from a TextView. The label markers are kept in
 * mTextlist so controlTextMakerVisible can show or hide them together while the lines stay.
 */
package com.synero.fjfxt_v2.tflj;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.synero.fjfxt_v2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class YuChangOverlay {
    /**
     * Markers added by drawYCName, in the order added; controlTextMakerVisible walks this list.
     */
    private ArrayList<Marker> mTextlist = new ArrayList<Marker>();
    private Context mContext;
    private AMap mAmap;
    /**
     * Label text mapped to the point its marker sits on.
     */
    private HashMap<String, LatLng> yuchangName;
    /**
     * Each entry is a two-point segment drawn as its own polyline, not part of a connected path.
     */
    private ArrayList<LatLng[]> pointYC;

    public YuChangOverlay(Context c, AMap amap) {
        mContext = c;
        mAmap = amap;
        initData();
    }

    private void initData() {

        yuchangName = new HashMap<String, LatLng>();
        yuchangName
                .put("闽中渔场", new LatLng(25.075117, 120.058594));
        yuchangName
                .put("闽东渔场", new LatLng(26.449223, 122.57249));
        yuchangName
                .put("闽南渔场", new LatLng(23.700424, 118.97644));
        yuchangName
                .put("闽外渔场", new LatLng(26.450223, 125.783223));
        yuchangName
                .put("台湾浅滩渔场", new LatLng(22.306107, 119.196167));

        // Ten segments, each given as {start, end} in latitude, longitude order.
        pointYC = new ArrayList<LatLng[]>();
        pointYC.add(new LatLng[]{new LatLng(27.1667, 120.395801),
                new LatLng(27.1667, 126.5)});
        pointYC.add(new LatLng[]{new LatLng(26, 126.5),
                new LatLng(27.1667, 126.5)});
        pointYC.add(new LatLng[]{new LatLng(27.1667, 125),
                new LatLng(26, 125)});
        pointYC.add(new LatLng[]{new LatLng(26, 126.5),
                new LatLng(26, 119.713007)});
        pointYC.add(new LatLng[]{new LatLng(25.283451, 121.5),
                new LatLng(26, 121.5)});
        pointYC.add(new LatLng[]{new LatLng(24.5, 120.668654),
                new LatLng(24.5, 118.058697)});
        pointYC.add(new LatLng[]{new LatLng(23.612173, 117.1667),
                new LatLng(23, 117.1667)});
        pointYC.add(new LatLng[]{new LatLng(23, 120.132462),
                new LatLng(23, 117.1667)});
        pointYC.add(new LatLng[]{new LatLng(22, 120.692261),
                new LatLng(22, 117.5)});
        pointYC.add(new LatLng[]{new LatLng(23, 117.5), new LatLng(22, 117.5)});
    }

    public void draw() {
        drawYCLine();
        drawYCName();
    }

    private void drawYCLine() {

        for (LatLng[] pointyc : pointYC) {
            PolylineOptions path = new PolylineOptions();
            // An eight-digit colour parses as alpha, red, green, blue, which here gives opaque
            // blue.
            path.color(Color.parseColor("#FF0000FF"));
            // The width comes from a dimension resource converted to whole pixels, so it scales
            // with screen density.
            path.width(mContext.getResources().getDimensionPixelSize(R.dimen.yuchang_line_width));
            path.add(pointyc[0]);
            path.add(pointyc[1]);
            mAmap.addPolyline(path);
        }
    }

    private void drawYCName() {

        // HashMap iteration order is unspecified, so markers are added in no set order; their
        // positions are unaffected.
        for (String key : yuchangName.keySet()) {
            LatLng point = yuchangName.get(key);
            MarkerOptions options = new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory
                            .fromView(createTextMarkerView(key)));
            // Horizontally centred; a vertical anchor above 1 puts the label's bottom edge a tenth
            // of its height above the point.
            options.anchor(0.5f, 1.1f);
            Marker marker = mAmap.addMarker(options);
            mTextlist.add(marker);
        }
    }

    private TextView createTextMarkerView(String text) {
        TextView tv = new TextView(mContext);
        tv.setTextColor(Color.BLUE);
        tv.setText(text);
        // Size in dip so the label keeps its physical size across densities.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        return tv;
    }

    public void controlTextMakerVisible(boolean v) {

        int size = mTextlist.size();
        for (int i = 0; i < size; i++) {
            mTextlist.get(i).setVisible(v);
        }
    }
}
