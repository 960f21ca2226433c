/*
 * Checks the typhoon map screen: the track, forecast lines, point markers, wind circles, year
 * picker, legend and point details, all compared with the test server's data. open() attaches an
 * AMapRecorder to the activity after create() and before the remaining lifecycle steps, so the
 * overlays drawn for the current typhoons are recorded. It then waits for the title text, which is
 * filled once drawing is done. Tests read the recorded overlays by type, through map.of and
 * points(), in the order the activity added them.
 */
package com.synero.fjfxt_v2.tflj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.synero.fjfxt_v2.AMapRecorder;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TFLJTest extends StandInTestBase {
    private TFLJActivity a;
    private AMapRecorder map;
    private TextView message;

    /** The typhoon screen opened from the menu, the current typhoons drawn. */
    @Before
    public void open() throws Exception {
        Intent i = new Intent().putExtra("APP", app("fzuser", "fz123456", "tflj"));
        // Only create() runs here, so the recorder is hooked to the activity before start,
        // postCreate and resume begin loading and drawing; postCreate gets no saved state.
        ActivityController<TFLJActivity> c = Robolectric.buildActivity(TFLJActivity.class, i).create();
        map = new AMapRecorder(c.get());
        a = c.start().postCreate(null).resume().visible().get();
        message = (TextView) a.findViewById(R.id.tvMessage);
        // The message is empty until the current typhoon is shown, so a non-empty text signals
        // that loading has ended.
        waitUntil(() -> message.getText().length() > 0);
    }

    /** The markers that carry a track or forecast point. */
    private List<Marker> points() {
        // Markers whose attached object is not a TFItem are skipped, and the order in which the
        // rest were added is kept.
        List<Marker> points = new ArrayList<>();
        for (Marker m : map.of(Marker.class)) {
            if (m.getObject() instanceof TFItem) {
                points.add(m);
            }
        }
        return points;
    }

    /**
     * Builds a LatLng from the latitude and longitude fields of a track or forecast point.
     */
    private static LatLng at(JSONObject p) {
        return new LatLng(p.optDouble("latitude"), p.optDouble("longitude"));
    }

    @Test
    public void currentTyphoonDrawn() throws Exception {
        // Reads the same feed the activity loads and takes its first typhoon, so the expected
        // values follow the data instead of fixed numbers.
        JSONObject tf = new JSONArray(get(server.base() + "/m/tflj/current")).getJSONObject(0);
        assertEquals(tf.getString("tfbh") + " " + tf.getString("name"), message.getText().toString());
        JSONArray track = tf.getJSONArray("points");
        // The last track point is the current position; its forecast array holds one entry per
        // forecast set, each with its own points.
        JSONObject now = track.getJSONObject(track.length() - 1);
        JSONArray forecast = now.getJSONArray("forecast");
        // a marker for every track point, then for every forecast point; the last track point is "当前"
        List<Marker> points = points();
        List<LatLng> expected = new ArrayList<>();
        for (int i = 0; i < track.length(); i++) {
            expected.add(at(track.getJSONObject(i)));
        }
        List<PolylineOptions> lines = map.of(PolylineOptions.class);
        // the two warning lines and ten fishing-ground lines come first, then the track
        assertEquals(12 + 1 + forecast.length(), lines.size());
        assertEquals(expected, lines.get(12).getPoints());
        for (int f = 0; f < forecast.length(); f++) {
            JSONArray fp = forecast.getJSONObject(f).getJSONArray("points");
            // each forecast line starts from the current point
            assertEquals(at(now), lines.get(13 + f).getPoints().get(0));
            for (int i = 0; i < fp.length(); i++) {
                // The expected list grows in marker order: every track point first, then each
                // forecast's points in turn.
                expected.add(at(fp.getJSONObject(i)));
            }
        }
        assertEquals(expected.size(), points.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(expected.get(i), points.get(i).getPosition());
        }
        // Index track.length() - 1 is the last track marker, which is the current one; index
        // track.length() is the first forecast marker, and its type is that forecast's sets value.
        assertEquals(TFItem.TYPE_CURRENT, ((TFItem) points.get(track.length() - 1).getObject()).forecasttype);
        assertEquals(forecast.getJSONObject(0).getString("sets"), ((TFItem) points.get(track.length()).getObject()).forecasttype);
        // the camera centres on the current point
        LatLng centre = ((MapView) a.findViewById(R.id.tfljmap)).getMap().getCameraPosition().target;
        // The camera target may differ slightly from the point, so a 0.01 degree tolerance is
        // allowed.
        assertEquals(at(now).latitude, centre.latitude, 0.01);
        assertEquals(at(now).longitude, centre.longitude, 0.01);
        // 7, 10 and 12 force circles; the 7 one reaches radius7_quad.ne km north of the centre
        List<PolygonOptions> circles = map.of(PolygonOptions.class);
        assertEquals(3, circles.size());
        // The first vertex of the first polygon is taken as the circle's northernmost point, so
        // its latitude gap from the centre measures the radius.
        double north = circles.get(0).getPoints().get(0).latitude - at(now).latitude;
        // One degree of latitude is about 111 km, so a ne radius of 300 km should give about 300 /
        // 111 = 2.70 degrees; the 0.1 tolerance absorbs the rounding in that figure.
        assertEquals(now.getJSONObject("radius7_quad").getInt("ne") / 111.0, north, 0.1);
    }

    @Test
    public void yearListAndPick() throws Exception {
        final ListView list = (ListView) a.findViewById(R.id.listtf);
        // The adapter is set even when the year has no typhoons, so the test waits for it to exist
        // before checking its count of 0.
        waitUntil(() -> list.getAdapter() != null);
        // this year has no typhoon in the data; 2024 has three
        assertEquals(0, list.getAdapter().getCount());
        a.findViewById(R.id.ibRightButton).performClick();
        a.findViewById(R.id.tvyear).performClick();
        ((WheelView) a.findViewById(R.id.wvyear)).setCurrentItem(2024 - 1900);
        a.findViewById(R.id.btnOK).performClick();
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        // A row reads as the name followed by the number, with no space between them.
        assertEquals("格美202403", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // at most LIMIT (2) typhoons: the third check is undone
        for (int i = 0; i < 3; i++) {
            // The third click goes past LIMIT, so that check is undone and a toast explains the
            // limit.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        }
        assertEquals(2, list.getCheckedItemCount());
        assertEquals("最多只能选择2个台风", ShadowToast.getTextOfLatestToast());

        // The message is cleared so that the wait below sees the text set by this search, not the
        // earlier one.
        message.setText("");
        a.findViewById(R.id.btnSearch).performClick();
        waitUntil(() -> message.getText().length() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.flList).getVisibility());
        assertEquals("202403 格美", message.getText().toString());
        // 202401 (3 points) and 202403 (4 points and 3 forecast points)
        assertEquals(10, points().size());
        assertEquals("202401", ((TFItem) points().get(0).getObject()).tfbh);
    }

    @Test
    public void legendShowsAnImage() {
        a.findViewById(R.id.ibtl).performClick();
        ImageView legend = (ImageView) a.findViewById(R.id.ivtl);
        assertEquals(View.VISIBLE, legend.getVisibility());
        // A positive intrinsic width shows that an actual image was set, not an empty drawable.
        assertTrue(legend.getDrawable() != null && legend.getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void pointDetail() throws Exception {
        List<Marker> points = points();
        // a forecast point tells how far ahead it is
        TextView pop = (TextView) a.getInfoWindow(points.get(4));
        assertTrue(pop.getText().toString(), pop.getText().toString().startsWith("格美 中国24小时预报"));

        // Index 3 is 格美's current point, and its info window is clickable; tapping it opens the
        // detail screen for that point.
        a.getInfoWindow(points.get(3)).performClick();
        TFDetailActivity d = started(a, TFDetailActivity.class);
        String detail = ((TextView) d.findViewById(R.id.tvDetail)).getText().toString();
        for (String s : new String[]{"格美(202403)", "当前", "2024-07-25 08:00:00", "120.90°E", "24.60°N", "14级",
                "950百帕", "45米/秒", "西北", "15公里/小时", "350公里", "150公里"}) {
            assertTrue(detail, detail.contains(s));
        }
    }
}
