/*
 * Drives the wind-station screen under Robolectric after signing in for area 350100, and checks
 * its station list, map markers, filter checkboxes, area side panel and detail screen. Expected
 * values come from calling the same server endpoints directly with the same parameters, so the
 * checks follow whatever data the server module holds. The @Before method attaches an AMapRecorder
 * between create() and the later lifecycle steps, and tests read the recorded markers through
 * map.of(Marker.class). A reload counts as finished when the list holds a new adapter instance, so
 * each query is followed by a wait on that change. Markers are told apart by the size of their
 * icon bitmap.
 */
package com.synero.fjfxt_v2.fqxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.AMapRecorder;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.common.OtherData;
import com.synero.fjfxt_v2.common.entity.FQItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FQXXTest extends StandInTestBase {
    private FQXXActivity a;
    /**
     * Records what the activity draws on its map. Tests compare its markers index by index with
     * the server's answer, so the activity must add them in the answer's order.
     */
    private AMapRecorder map;
    /**
     * The station list lvSQlist. A finished query is detected by its adapter being replaced, so
     * code here never waits on the row count.
     */
    private ListView list;

    /** Signed in for Fuzhou (350100), the wind screen opened from the menu. */
    @Before
    public void open() throws Exception {
        area("350100", "福州市", "2");
        // The activity needs the "APP" extra built by app(...) for user fzuser and module code
        // fqxx.
        Intent i = new Intent().putExtra("APP", app("fzuser", "fz123456", "fqxx"));
        // Only create() runs here, so the recorder can wrap the activity before start, postCreate,
        // resume and visible run.
        ActivityController<FQXXActivity> c = Robolectric.buildActivity(FQXXActivity.class, i).create();
        map = new AMapRecorder(c.get());
        a = c.start().postCreate(null).resume().visible().get();
        list = (ListView) a.findViewById(R.id.lvSQlist);
        // The first query completes asynchronously, so no test starts until the list has an
        // adapter.
        waitUntil(() -> list.getAdapter() != null);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a JSONObject. optString returns "" for a missing name instead
            // of throwing.
            names.add(((JSONObject) list.getAdapter().getItem(i)).optString("name"));
        }
        return names;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the list that replaces the current one. */
    private void reloaded(Runnable action) throws Exception {
        // The old adapter is captured before the action runs. Capturing it afterwards could pick
        // up the new adapter, and the wait would then never end.
        final ListAdapter old = list.getAdapter();
        action.run();
        waitUntil(() -> list.getAdapter() != old);
    }

    /** A marker's picture: the simple arrow is a 15dp square, the feather one carries a label. */
    private static boolean simple(Marker m) {
        // Only the marker's first icon is examined.
        Bitmap b = m.getIcons().get(0).getBitmap();
        // For example, a 15×15 bitmap counts as simple, and a 40×15 one does not.
        return b.getWidth() == 15 && b.getHeight() == 15;
    }

    @Test
    public void listAndMarkers() throws Exception {
        // Fuzhou's code goes as 3501*; weather (tag 18) and warning stations are checked by default
        assertEquals(Arrays.asList("鼓山", "闽侯", "黄岐"), names());
        // The begin and end fields have their space turned into T and ":00" appended, which gives
        // the st and et values for the direct request.
        String st = ((TextView) a.findViewById(R.id.editBegin)).getText().toString().replace(' ', 'T');
        String et = ((TextView) a.findViewById(R.id.editEnd)).getText().toString().replace(' ', 'T');
        JSONArray answer = new JSONObject(get(server.base() + "/m/fqxx/list?st=" + st + ":00&et=" + et
                + ":00&areacode=3501*&atcunit=18,ACTUNIT_YJ")).getJSONArray("data");
        // The recorder holds exactly one marker per station, so a skipped or duplicated station
        // fails here.
        List<Marker> markers = map.of(Marker.class);
        assertEquals(3, markers.size());
        for (int i = 0; i < 3; i++) {
            JSONObject o = answer.getJSONObject(i);
            // A null convertView makes the adapter inflate a fresh row for each check.
            View row = list.getAdapter().getView(i, null, list);
            // The area column is compared with OtherData.getArea's output for the same fields, so
            // the test checks how the fields are wired, not how they are formatted.
            assertEquals(OtherData.getArea(o.getString("city_name"), o.getString("area_name")), text(row, R.id.tvcol2));
            assertEquals(String.valueOf(o.getDouble("wind_speed")), text(row, R.id.tvcol4));
            assertEquals(String.valueOf(o.getInt("wind_power")), text(row, R.id.tvcol5));
            assertEquals(FQItem.getWindDir(o.getString("wind_dir")), text(row, R.id.tvcol6));
            Marker m = markers.get(i);
            assertEquals(o.getDouble("latitude"), m.getPosition().latitude, 1e-9);
            // The marker carries an FQItem whose wind_power is a string, so it is compared with
            // getString.
            assertEquals(o.getString("wind_power"), ((FQItem) m.getObject()).wind_power);
            // weather stations without the representative check get the simple arrow
            assertEquals(true, simple(m));
        }
        // Only the part after the first comma of tvTime is checked, and its count must match the
        // three rows.
        assertEquals("共3个风力站", ((TextView) a.findViewById(R.id.tvTime)).getText().toString().split(",")[1]);
    }

    @Test
    public void aStationWithoutWindValuesLeavesTheOthersOnTheMap() throws Exception {
        // The first station lacks wind_power and wind_speed, and the second has both.
        JSONArray data = new JSONArray()
                .put(new JSONObject().put("name", "鼓山").put("latitude", 26.05).put("longitude", 119.38).put("wind_dir", "A"))
                .put(new JSONObject().put("name", "闽侯").put("latitude", 26.15).put("longitude", 119.13).put("wind_dir", "B")
                        .put("wind_power", 3).put("wind_speed", 4.2));
        // buildMark is called directly with a hand-built array and a null second argument, so no
        // server request is involved.
        a.buildMark(data, null);
        // Exactly one marker results and it belongs to 闽侯, so the incomplete first entry is
        // dropped without stopping the second.
        assertEquals(1, map.of(Marker.class).size());
        assertEquals("闽侯", ((FQItem) map.of(Marker.class).get(0).getObject()).name);
    }

    @Test
    public void representativeAndArea() throws Exception {
        CheckBox qx = (CheckBox) a.findViewById(R.id.chb_qx), yj = (CheckBox) a.findViewById(R.id.chb_yj);
        a.findViewById(R.id.ibRightButton).performClick();
        a.findViewById(R.id.chb_qxdb).performClick();
        // the representative box clears the other two
        assertFalse(qx.isChecked() || yj.isChecked());
        // btnCx runs the query with the current boxes.
        reloaded(() -> a.findViewById(R.id.btnCx).performClick());
        assertEquals(Arrays.asList("鼓山"), names());
        // The representative station's marker is not the 15-pixel arrow.
        assertFalse(simple(map.of(Marker.class).get(0)));

        // the side panel: Xiamen as a whole (3502*), weather stations only
        a.findViewById(R.id.ibRightButton).performClick();
        // The representative click had cleared the weather box, so this click checks it again.
        qx.performClick();
        reloaded(() -> a.findViewById(R.id.btnCx).performClick());
        // The area list lives in the sliding menu rather than the activity's main layout.
        final ExpandableListView areas = (ExpandableListView) a.getSlidingMenu().findViewById(R.id.lvDishilist);
        waitUntil(() -> areas.getExpandableListAdapter() != null);
        // Group 1 is expanded before its first child is fetched and clicked.
        areas.expandGroup(1);
        final View xiamen = areas.getExpandableListAdapter().getChildView(1, 0, false, null, areas);
        // Flat position 2 is group 1's first child when group 0 is collapsed and group 1 expanded,
        // which matches the view from getChildView(1, 0).
        reloaded(() -> areas.performItemClick(xiamen, 2, 0));
        assertEquals(Arrays.asList("鼓浪屿"), names());
        assertEquals(true, simple(map.of(Marker.class).get(0)));
    }

    @Test
    public void detail() throws Exception {
        // Row 1 is 闽侯, the second station in the list.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        FQXXDetailActivity d = started(a, FQXXDetailActivity.class);
        final ListView rows = (ListView) d.findViewById(R.id.lvList);
        waitUntil(() -> rows.getAdapter() != null);
        assertEquals("闽侯", text(d.findViewById(android.R.id.content), R.id.tvTitle));
        // one reading an hour from the list's start to its end, newest first
        String st = ((TextView) a.findViewById(R.id.editBegin)).getText().toString();
        String et = ((TextView) a.findViewById(R.id.editEnd)).getText().toString();
        // The detail endpoint returns an array whose first object holds the readings under "data".
        JSONArray answer = new JSONArray(get(server.base() + "/m/fqxx/detail?id=FQ002&st="
                + st.replace(' ', 'T') + ":00&et=" + et.replace(' ', 'T') + ":00"))
                .getJSONObject(0).getJSONArray("data");
        int n = answer.length();
        assertEquals(n, rows.getAdapter().getCount());
        // The answer's last reading must show on the top row, so the screen lists the server's
        // order reversed.
        JSONObject last = answer.getJSONObject(n - 1);
        View top = rows.getAdapter().getView(0, null, rows);
        // The time loses its T and is cut to 16 characters, which keeps the minutes but drops the
        // seconds.
        assertEquals(last.getString("time").replace('T', ' ').substring(0, 16), text(top, R.id.tvcol1));
        // The header shows Java's double-to-string form of the speed with "m/s" appended.
        assertEquals(last.getDouble("wind_speed") + "m/s",
                ((TextView) d.findViewById(R.id.tvNewFengsu)).getText().toString());
        assertEquals(FQItem.getWindDir(last.getString("wind_dir")),
                ((TextView) d.findViewById(R.id.tvNewFengxiang)).getText().toString());

        // the day before, 08:00 to 08:00: 25 readings
        final ListAdapter old = rows.getAdapter();
        d.findViewById(R.id.ibTimeBefore).performClick();
        waitUntil(() -> rows.getAdapter() != old);
        assertEquals(25, rows.getAdapter().getCount());
        // After stepping back a day, the top row no longer holds the earlier newest reading.
        assertNotEquals(last.getString("time"), ((JSONObject) rows.getAdapter().getItem(0)).getString("time"));
    }
}
