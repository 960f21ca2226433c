/*
 * Draws one typhoon onto an AMap. drawTF turns each track point into a TFItem marker and joins the
 * points with a solid line. It then draws the last point's wind radii as filled polygons and each
 * forecast from that point as a dotted line with its own markers. Each call adds overlays without
 * removing earlier ones.
 */
package com.synero.fjfxt_v2.tflj;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.synero.fjfxt_v2.tflj.util.GeographicPoint;
import com.synero.fjfxt_v2.tflj.util.GeographyHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在地图上画台风：路径点与路径线，最新点的 7/10/12 级风圈，以及各家的预报路径。
 * 每个点的 marker 以 setObject 带上它的 TFItem，供弹出窗口使用。
 */
public class MarkerTF {
    private static final int COLOR_PATH = Color.parseColor("#FF0000FF");
    private static final int COLOR_RADIUS7 = Color.parseColor("#FFFFA500");
    private static final int COLOR_RADIUS10 = Color.parseColor("#FFFF4500");
    private static final int COLOR_RADIUS12 = Color.parseColor("#FFB22222");

    private AMap mAmap;

    /**
     * 最近画出的台风的最新（当前）点
     */
    public TFItem lastItem;

    public MarkerTF(Context context, AMap amap) {
        mAmap = amap;
    }

    /**
     * 画一个台风 {tfbh, name, points:[...]}
     */
    public void drawTF(JSONObject tf) {
        // Falls back to "ename", then to "" when neither key exists.
        String name = tf.optString("name", tf.optString("ename", ""));
        String tfbh = tf.optString("tfbh", "");
        JSONArray points = tf.optJSONArray("points");
        int length = points == null ? 0 : points.length();
        if (length == 0) {
            return;
        }

        PolylineOptions path = new PolylineOptions().color(COLOR_PATH).width(3);
        TFItem item = null;
        for (int i = 0; i < length; i++) {
            // Only the final point is flagged as last. After the loop, item holds that final
            // point, which the wind radii and forecasts start from.
            item = new TFItem(points.optJSONObject(i), name, tfbh, i == length - 1);
            path.add(item.getLatLng());
            addPoint(item);
        }
        mAmap.addPolyline(path);

        // 风圈
        drawWindCircle(item, item.radius7, COLOR_RADIUS7);
        // Each wind level is drawn separately, so a level whose four radii are all zero is skipped
        // on its own.
        drawWindCircle(item, item.radius10, COLOR_RADIUS10);
        drawWindCircle(item, item.radius12, COLOR_RADIUS12);

        // 预报路径，从当前点出发
        JSONArray forecasts = points.optJSONObject(length - 1).optJSONArray("forecast");
        int count = forecasts == null ? 0 : forecasts.length();
        for (int i = 0; i < count; i++) {
            // Forecasts come only from the last point's "forecast" array; each becomes a dotted
            // line that begins at the current position.
            TFItem.TFForecast forecast = item.createForecastPoint(i);
            // The line color is picked from the forecast's sets value; unmatched values draw
            // black.
            PolylineOptions line = new PolylineOptions().add(item.getLatLng())
                    .color(getForecastColor(forecast.sets)).width(3).setDottedLine(true);
            for (TFItem point : forecast.points) {
                line.add(point.getLatLng());
                addPoint(point);
            }
            mAmap.addPolyline(line);
        }

        // Set only after everything is drawn. An empty track returns earlier and leaves the
        // previous value, which is null before any drawing.
        lastItem = item;
    }

    private void addPoint(TFItem item) {
        MarkerOptions options = new MarkerOptions().position(item.getLatLng())
                .icon(BitmapDescriptorFactory.fromResource(item.getBitmap()))
                .anchor(0.5f, 0.5f);
        Marker marker = mAmap.addMarker(options);
        marker.setObject(item);
    }

    /**
     * 四个象限按各自半径（公里）画成一个多边形：东北 0~90 度，东南 90~180，西南 180~270，西北 270~360
     */
    private void drawWindCircle(TFItem item, TFItem.WindScope scope, int color) {
        int[] radius = {scope.ne, scope.se, scope.sw, scope.nw};
        // When all four radii are zero, no polygon is added.
        if (radius[0] + radius[1] + radius[2] + radius[3] == 0) {
            return;
        }
        LatLng c = item.getLatLng();
        GeographicPoint center = new GeographicPoint(c.latitude, c.longitude);
        // The fill keeps the stroke color's RGB and sets alpha to 0x40, which is 64 of 255, so the
        // fill is about a quarter opaque.
        PolygonOptions polygon = new PolygonOptions().strokeColor(color).strokeWidth(2)
                .fillColor((color & 0x00FFFFFF) | 0x40000000);
        for (int q = 0; q < 4; q++) {
            // Each quadrant takes 10 points at angles q*90 to q*90+90 in steps of 10 (0, 10, ...,
            // 90 for the first), so 40 points in all. Neighboring quadrants both include the
            // shared angle with their own radius, which joins unequal radii with a radial step.
            for (int angle = q * 90; angle <= q * 90 + 90; angle += 10) {
                GeographicPoint p = GeographyHelper.GetGeographicPoint(center, radius[q], angle);
                polygon.add(new LatLng(p.latitude, p.longitude));
            }
        }
        mAmap.addPolygon(polygon);
    }

    private int getForecastColor(String sets) {
        // equals is called on the constants, so a null sets value falls through to black.
        if (TFItem.TYPE_China.equals(sets)) {
            return Color.RED;
        } else if (TFItem.TYPE_American.equals(sets)) {
            return Color.parseColor("#FF8A2BE2");
        } else if (TFItem.TYPE_Japan.equals(sets)) {
            return Color.parseColor("#FF008000");
        } else if (TFItem.TYPE_Hongkong.equals(sets)) {
            return Color.parseColor("#FFFF00FF");
        } else if (TFItem.TYPE_Taiwan.equals(sets)) {
            return Color.parseColor("#FFFFA500");
        } else if (TFItem.TYPE_Hanguo.equals(sets)) {
            return Color.parseColor("#FF00CED1");
        }
        return Color.BLACK;
    }
}
