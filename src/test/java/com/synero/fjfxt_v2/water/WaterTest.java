/*
 * Drives the water-situation screen under Robolectric. Each test opens WaterActivity with an APP
 * extra built by app(), after area() has recorded the sign-in area. It then taps a footer tab to
 * bring up one of the fragments, waits for that fragment's list, and checks the rows, the summary
 * line in tvTime and, in some tests, the screen a row opens. The static helpers do the shared
 * work: tab finds a tab by the APPCODE kept in each footer button's tag, row and noData walk a
 * view tree recursively, and tapChild and detailList carry a tap through to the next activity and
 * its readings list.
 */
package com.synero.fjfxt_v2.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.gqxx.GQDetailActivity;
import com.synero.fjfxt_v2.rainfall.mvp.config.QuYuJiangYuConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WaterTest extends StandInTestBase {

    /** WaterActivity as the menu opens it, for the area that the sign-in saved. */
    static WaterActivity open(String uid, String pwd, String code, String area, String areaName) throws Exception {
        // The area is recorded first so it is already in place when setup() below creates the
        // activity.
        area(area, areaName, null);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WaterActivity.class)
                .putExtra("APP", app(uid, pwd, code));
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(WaterActivity.class, it).setup().get();
    }

    /**
     * Shorthand for the province-level account at area 350000, so only the APPCODE varies between
     * tests.
     */
    static WaterActivity open(String code) throws Exception {
        return open("fjadmin", "<PROVINCE_PASSWORD>", code, "350000", "福建省");
    }

    /** Taps the footer tab of the APPCODE and waits for its list; null if it has no such tab. */
    @SuppressWarnings("unchecked")
    static <T extends AbsListView> T tab(WaterActivity a, String code, Class<? extends Fragment> c) throws Exception {
        RadioGroup footer = (RadioGroup) a.findViewById(R.id.rgfooter);
        // Every footer child whose tag equals the code is clicked, with no break. When none
        // matches, nothing is clicked and the fragment search below decides the result.
        for (int i = 0; i < footer.getChildCount(); i++) {
            if (code.equals(footer.getChildAt(i).getTag())) {
                footer.getChildAt(i).performClick();
            }
        }
        // Searches every fragment the manager holds, not only the one on screen, and the first
        // instance of class c wins.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                // AllStationFragment keeps its list under lvYQlist, and every other fragment is
                // looked up under lvSQlist.
                final AbsListView list = (AbsListView) f.getView().findViewById(
                        f instanceof AllStationFragment ? R.id.lvYQlist : R.id.lvSQlist);
                // The wait ends once an adapter is set or the no-data text shows, so an area with
                // no rows does not hang. The list is returned in both cases, possibly with a null
                // adapter.
                waitUntil(() -> list.getAdapter() != null || noData(f.getView()));
                // Unchecked cast to the caller's T, so a wrong T fails with ClassCastException at
                // the caller's assignment.
                return (T) list;
            }
        }
        // Null when no fragment of class c exists; cityAndAreaMenusOpenTheirTabs relies on this
        // for the tab that the qytj menu lacks.
        return null;
    }

    /** The texts under the view, in layout order. */
    public static List<String> row(View v) {
        // Pre-order walk: a TextView's own text comes before its children's, so get(1) in the
        // tests picks a row's second text. Buttons and EditTexts count too, since they are
        // TextViews.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(row(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Whether the view shows the no-data message. */
    static boolean noData(View v) {
        // Only a shown TextView counts: isShown requires the view and all its ancestors to be
        // VISIBLE, so a hidden placeholder with the same text gives false.
        boolean shown = v instanceof TextView && v.isShown() && "暂无数据".contentEquals(((TextView) v).getText());
        // The |= keeps walking the whole tree after a match, so the result is true if any
        // descendant qualifies.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            shown |= noData(((ViewGroup) v).getChildAt(i));
        }
        return shown;
    }

    /** Taps a child of an expandable list and opens the screen that the tap started. */
    static <T extends Activity> T tapChild(Activity a, ExpandableListView list, int group, int child, Class<T> c) {
        // The group must be expanded first, because a child of a collapsed group has no flat
        // position to click.
        list.expandGroup(group);
        // A fresh child view is built from the adapter without a convertView, instead of being
        // looked up among the list's laid-out children.
        View v = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        // The packed group/child position is turned into the flat index that the list's item-click
        // handling uses, with id 0.
        list.performItemClick(v, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        return started(a, c);
    }

    /** Waits for a detail screen's list. */
    public static ListView detailList(Activity d) throws Exception {
        // Detail screens reuse the lvYQlist id for their readings. Unlike tab(), there is no
        // no-data escape, so the wait only ends when an adapter is set.
        final ListView list = (ListView) d.findViewById(R.id.lvYQlist);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The text of a view of the screen's content (the title bar has a tvTitle too). */
    public static String text(Activity a, int id) {
        // A missing id fails here with NullPointerException, and a view that is not a TextView
        // fails with ClassCastException.
        return ((TextView) a.findViewById(android.R.id.content).findViewById(id)).getText().toString();
    }

    @Test
    public void warnTabShowsStationsOverTheirWarningLevel() throws Exception {
        WaterActivity a = open("sqfw");
        ExpandableListView list = tab(a, "sqfw$warn", WarnFragment.class);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        // rows totals the children across all groups. group and child stay -1 unless 七里街 is found,
        // which the assertion below checks.
        int rows = 0, group = -1, child = -1;
        for (int g = 0; g < ad.getGroupCount(); g++) {
            // rows is incremented in the inner loop's update, once per child.
            for (int c = 0; c < ad.getChildrenCount(g); c++, rows++) {
                JSONObject o = (JSONObject) ad.getChild(g, c);
                // Every warning row needs val at or above warn_val, and the row's JSON is the
                // failure message.
                assertTrue(o.toString(), o.getDouble("val") >= o.getDouble("warn_val"));
                if (o.getString("name").equals("七里街")) {
                    assertEquals("南平市", ((JSONObject) ad.getGroup(g)).getString("name"));
                    group = g;
                    child = c;
                }
            }
        }
        // 七里街 never falls below its warning level
        assertTrue(group >= 0);
        // The summary count must equal the total number of children; for example, groups of 3 and
        // 2 children require the text to end in 共5个超警站点.
        assertTrue(text(a, R.id.tvTime).endsWith("共" + rows + "个超警站点"));
        // the map (opened by its button) marks it in the colour of a station over its warning level
        a.findViewById(R.id.ibmap).performClick();
        final List<SQItem> marked = new ArrayList<>();
        // Each poll first advances the main looper by 100 ms so the map can draw and place
        // markers. It then collects the on-screen markers named 七里街 and stops at the first poll
        // that finds one.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Marker m : ((MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
                if (((SQItem) m.getObject()).getName().equals("七里街")) {
                    marked.add((SQItem) m.getObject());
                }
            }
            return !marked.isEmpty();
        });
        // getBitmap holds a drawable resource id, and its resource entry name is what is checked.
        assertTrue(a.getResources().getResourceEntryName(marked.get(0).getBitmap()).endsWith("_orange"));

        // its detail: a river's levels, chart and readings
        WaterDetailActivity d = tapChild(a, list, group, child, WaterDetailActivity.class);
        ListView readings = detailList(d);
        assertEquals("七里街", text(d, R.id.tvTitle));
        assertEquals("警戒水位", text(d, R.id.tvJinjie));
        assertEquals("98.00m", text(d, R.id.tvJJValue));
        assertEquals("101.00m", text(d, R.id.tvBaozhengValue));
        // A river station's detail keeps the right-hand button hidden; the reservoir test expects
        // it visible.
        assertEquals(View.GONE, d.getBtnRight().getVisibility());
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.flchart)).getChildCount());
        assertTrue(readings.getAdapter().getCount() > 0);
        // Adapter row 0 is taken as the newest reading. Its second text is the level, which must
        // match the headline tvWaterValue with an m suffix, and its third text is the flow.
        List<String> newest = row(readings.getAdapter().getView(0, null, readings));
        assertEquals(newest.get(1) + "m", text(d, R.id.tvWaterValue));
        double level = Double.parseDouble(newest.get(1)), flow = Double.parseDouble(newest.get(2));
        assertTrue(level >= 98.2 && level <= 99.0 && flow > 0);
    }

    @Test
    public void areaWithNoStationOverWarningShowsNoData() throws Exception {
        WaterActivity a = open("sqfw");
        tab(a, "sqfw$warn", WarnFragment.class);
        // the side panel's choice of 厦门市, whose tide gauge stays below its warning level
        a.refreshData("350200", QuYuJiangYuConfig.DISHI);
        // get(0) takes the first fragment the manager holds as the warning fragment opened above.
        Fragment f = a.getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> noData(f.getView()));
        // With nothing to show, the list frame flList is hidden rather than left empty.
        assertEquals(View.GONE, f.getView().findViewById(R.id.flList).getVisibility());
    }

    @Test
    public void majorTabListsImportantStations() throws Exception {
        WaterActivity a = open("sqfw");
        ExpandableListView list = tab(a, "sqfw$major", ImportFragment.class);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                // Index 1 of a child row's texts is read as the station name, collected across all
                // groups.
                names.add(row(ad.getChildView(g, c, false, null, list)).get(1));
            }
        }
        // Four names that together contain all four expected ones means exactly those four, with
        // no duplicates.
        assertEquals(4, names.size());
        assertTrue(names.containsAll(java.util.Arrays.asList("竹岐", "七里街", "石砻", "山仔水库")));
        assertTrue(text(a, R.id.tvTime).endsWith("共4个重要站点"));
    }

    @Test
    public void reservoirRowOpensReservoirDetailAndItsWorks() throws Exception {
        WaterActivity a = open("sqfw");
        ExpandableListView list = tab(a, "sqfw$reservoir", ReservoirFragment.class);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        assertEquals(3, ad.getGroupCount());
        assertTrue(text(a, R.id.tvTime).endsWith("共3个水库"));
        int g = 0;
        // Scans groups for 宁德市. If it is absent, g runs past the last group and getGroup throws,
        // failing the test.
        while (!((JSONObject) ad.getGroup(g)).getString("name").equals("宁德市")) {
            g++;
        }
        // 东关水库 stays over its flood-limit level: its row is in the warning colour
        TextView name = (TextView) ((ViewGroup) ad.getChildView(g, 0, false, null, list)).findViewById(R.id.tvcol2);
        assertEquals("东关水库", name.getText().toString());
        // The text colour is compared as an exact opaque ARGB int.
        assertEquals(0xFFE53935, name.getCurrentTextColor());

        WaterDetailActivity d = tapChild(a, list, g, 0, WaterDetailActivity.class);
        ListView readings = detailList(d);
        assertEquals("汛限水位", text(d, R.id.tvJinjie));
        assertEquals("28.00m", text(d, R.id.tvJJValue));
        // Unlike the river station, the reservoir detail shows the right-hand button.
        assertEquals(View.VISIBLE, d.getBtnRight().getVisibility());
        assertTrue(text(d, R.id.tvOtherColumn).startsWith("库容"));
        // The third text of the newest reading, the column headed by tvOtherColumn, must parse to
        // a positive number.
        assertTrue(Double.parseDouble(row(readings.getAdapter().getView(0, null, readings)).get(2)) > 0);

        // the works of the reservoir as a table
        d.findViewById(R.id.btn_sq_detail).performClick();
        GQDetailActivity gq = started(d, GQDetailActivity.class);
        final ListView table = (ListView) gq.findViewById(R.id.gqxx_listview);
        waitUntil(() -> table.getAdapter() != null);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            // All rows' texts are flattened into one list, so each label's value is the text just
            // after it.
            cells.addAll(row(table.getAdapter().getView(i, null, table)));
        }
        assertEquals("东关水库", cells.get(cells.indexOf("水库名称") + 1));
        // The works table shows 28.0 while the detail showed 28.00m, so each screen formats the
        // value in its own way.
        assertEquals("28.0", cells.get(cells.indexOf("汛限水位(m)") + 1));
    }

    @Test
    public void tideTabOpensTideDetail() throws Exception {
        WaterActivity a = open("sqfw");
        ListView list = tab(a, "sqfw$tide", TideFragment.class);
        ListAdapter ad = list.getAdapter();
        assertEquals(3, ad.getCount());
        assertTrue(text(a, R.id.tvTime).endsWith("共3个潮位站"));
        // The first row is built outside the list, and its second text is kept to compare with the
        // detail title.
        View v = ad.getView(0, null, list);
        String name = row(v).get(1);
        // Position 0 with id 0 goes through the list's item-click listener.
        list.performItemClick(v, 0, 0);
        WaterDetailActivityTide d = started(a, WaterDetailActivityTide.class);
        ListView readings = detailList(d);
        assertEquals(name, text(d, R.id.tvTitle));
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.flchart)).getChildCount());
        assertTrue(readings.getAdapter().getCount() > 0);
        assertEquals(row(readings.getAdapter().getView(0, null, readings)).get(1) + "m", text(d, R.id.tvWaterValue));
    }

    @Test
    public void tideRefreshWithoutGaugesShowsNoCount() throws Exception {
        WaterActivity a = open("sqfw");
        ListView list = tab(a, "sqfw$tide", TideFragment.class);
        // 南平市 has no tide gauge: its answer is one group with no rows
        a.refreshData("350700", QuYuJiangYuConfig.DISHI);
        // The message is searched for from the list's parent so it is found beside the list,
        // whatever the list's own visibility.
        waitUntil(() -> noData((View) list.getParent()));
        assertTrue(text(a, R.id.tvTime).endsWith("共0个潮位站"));
    }

    @Test
    public void allTabSearchesAndOpensTheStationsType() throws Exception {
        WaterActivity a = open("sqfw");
        final ListView list = tab(a, "sqfw$all", AllStationFragment.class);
        // Eleven stations are listed before any filtering.
        assertEquals(11, list.getAdapter().getCount());
        ((EditText) ((View) list.getParent()).getRootView().findViewById(R.id.edit_seach)).setText("水库");
        // The filter may land after the text change, so the count is polled until it is three.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        View v = list.getAdapter().getView(0, null, list);
        list.performItemClick(v, 0, 0);
        // The launch is only inspected, not run: the intent's VALUE bundle carries an IntentBean
        // under PARCEL_VALUE.
        Intent next = shadowOf(a).getNextStartedActivity();
        IntentBean bean = next.getBundleExtra("VALUE").getParcelable("PARCEL_VALUE");
        assertEquals(SQItem.TYPE_RR, bean.getType());
        assertTrue(bean.getStationName().endsWith("水库"));
    }

    @Test
    public void cityAndAreaMenusOpenTheirTabs() throws Exception {
        WaterActivity q = open("qytj");
        // The qytj menu builds three footer tabs and has no tide tab, so tab() returns null for
        // it.
        assertEquals(3, ((RadioGroup) q.findViewById(R.id.rgfooter)).getChildCount());
        assertTrue(tab(q, "sqfw$tide", TideFragment.class) == null);
        // a city's account: its area filters the stations
        WaterActivity a = open("fzuser", "fz123456", "sqfw$shi", "350100", "福州市");
        ExpandableListView list = tab(a, "sqfw$reservoir", ReservoirFragment.class);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The single group header reads as the city name with its reservoir count in parentheses.
        assertEquals("福州市(1)", row(list.getExpandableListAdapter().getGroupView(0, true, null, list)).get(0));
    }
}
