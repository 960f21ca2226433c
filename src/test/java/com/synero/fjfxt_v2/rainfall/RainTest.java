/*
 * Drives RainActivity end to end under Robolectric, with AMap shadowed so that the markers and
 * lines the tabs draw can be read back. launch() builds the activity with an area, location
 * permissions and the APP extra, and waits for the first tab's list. window() types the ST to ET
 * range and presses the query button, and open() does that before switching tabs. Tests then read
 * fragment adapters, the header text, the recorded markers, and the requests that lastRequest()
 * digs out of the RainData module's log, to check both what is shown and which query parameters
 * were sent.
 */
package com.synero.fjfxt_v2.rainfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.YQItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import standin.RainData;

/**
 * Rainfall (yqfw) from the menu's launch: its five tabs, the detail screen, the side panel and the
 * markers the tabs put on the map. A fixed 24-hour window holds every station's whole storm, so
 * the sums are known: 开元 301, 洋口 258, 甘蔗 236.8 ...
 */
@Config(shadows = RainTest.ShadowAMap.class, instrumentedPackages = "com.amap.api.maps2d")
public class RainTest extends StandInTestBase {

    /** Keeps the markers and lines that the code adds to the map (AMap 2D draws nothing here). */
    @Implements(AMap.class)
    public static class ShadowAMap {
        /**
         * Static, so the list outlives a single activity; it is emptied only when the code under
         * test calls AMap.clear(), which each reload of a tab's map is expected to do.
         */
        static final List<Marker> MARKERS = new ArrayList<>();
        /**
         * Holds the options rather than the returned Polyline, because the tests read the boundary
         * points from them.
         */
        static final List<PolylineOptions> LINES = new ArrayList<>();
        /**
         * The AMap instance this shadow stands behind, needed to reach its real methods.
         */
        @RealObject
        private AMap real;

        @Implementation
        protected Marker addMarker(MarkerOptions o) {
            // The reflector's @Direct call runs AMap's own addMarker; calling real.addMarker would
            // route back into this shadow. The real Marker is kept because tests read its
            // getObject() and getPosition().
            Marker m = reflector(AMapReflector.class, real).addMarker(o);
            MARKERS.add(m);
            return m;
        }

        @Implementation
        protected Polyline addPolyline(PolylineOptions o) {
            // Records the options before delegating, so a line is counted even if the real call
            // does nothing visible.
            LINES.add(o);
            return reflector(AMapReflector.class, real).addPolyline(o);
        }

        @Implementation
        protected void clear() {
            // Empties both lists before the real clear, so after a reload they hold only what the
            // new data drew.
            MARKERS.clear();
            LINES.clear();
            reflector(AMapReflector.class, real).clear();
        }
    }

    @ForType(AMap.class)
    interface AMapReflector {
        @Direct
        Marker addMarker(MarkerOptions o);

        @Direct
        Polyline addPolyline(PolylineOptions o);

        @Direct
        void clear();
    }

    /**
     * Typed into the time panel as "yyyy-MM-dd HH:mm"; the requests carry them as
     * "yyyy-MM-ddTHH:mm:ss", which the assertions on st and et rely on.
     */
    private static final String ST = "2024-07-01 08:00", ET = "2024-07-02 08:00";

    private RainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The header names this area (福建省) whenever no side-panel filter is chosen.
        area("350000", "福建省", "1");
        // Granted before the activity starts, since the side-panel test feeds it a simulated
        // location fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent it = new Intent(app, RainActivity.class)
                .putExtra("APP", app("province_admin", "PASSWORD_PLACEHOLDER", "yqfw"));
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // first tab's load begins here.
        final RainActivity a = Robolectric.buildActivity(RainActivity.class, it).setup().get();
        // The first tab loads by itself: hide(x).show(x) of the same fragment reaches onHiddenChanged.
        waitUntil(() -> list(a, MagnitudeFragment.class).getAdapter() != null);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T frag(RainActivity a, Class<T> c) {
        // Returns the first fragment of the class in the support manager; an AssertionError is
        // thrown when none is attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + c);
    }

    private static ListView list(RainActivity a, Class<? extends Fragment> c) {
        // Every tab but the distribution tab keeps its main list under lvYQlist (see loaded()).
        return (ListView) frag(a, c).getView().findViewById(R.id.lvYQlist);
    }

    private static ExpandableListAdapter groups(RainActivity a, Class<? extends Fragment> c) {
        // Only valid for tabs whose lvYQlist is an ExpandableListView; the all-stations tab is
        // read through list() instead.
        return ((ExpandableListView) list(a, c)).getExpandableListAdapter();
    }

    private static void tab(RainActivity a, String code) {
        RadioGroup g = (RadioGroup) a.findViewById(R.id.rgfooter);
        // The footer's radio buttons are tagged with their menu codes, for example "yqfw$dsqy", so
        // the tab is found by tag, not by position.
        g.findViewWithTag(code).performClick();
    }

    /** Picks the window ST to ET in the time panel and presses OK, which reloads the current tab. */
    private static void window(RainActivity a) {
        ((EditText) a.findViewById(R.id.editBegin)).setText(ST);
        ((EditText) a.findViewById(R.id.editEnd)).setText(ET);
        // Only this press reloads; the radio choices and typed times made before it are read at
        // that moment.
        a.findViewById(R.id.btnCx).performClick();
    }

    private static String header(RainActivity a) {
        // Two lines: the time range, then the place and the count of rainy towns, stations or
        // warned stations.
        return ((TextView) a.findViewById(R.id.tvTime)).getText().toString();
    }

    private static String lastRequest(String op) {
        List<String> r = server.module(RainData.class).requests();
        // Scans from the newest entry so the latest request of the operation wins. The "?" after
        // the name keeps "avg" from matching "avg_max3". An empty string is returned when nothing
        // matches, so contains() checks fail instead of throwing.
        for (int i = r.size() - 1; i >= 0; i--) {
            if (r.get(i).startsWith("/m/yqfw/" + op + "?")) {
                return r.get(i);
            }
        }
        return "";
    }

    private static int children(ExpandableListAdapter ad) {
        // Counts the rows of all groups together; each row is a station, and a station may appear
        // in several groups.
        int n = 0;
        for (int i = 0; i < ad.getGroupCount(); i++) {
            n += ad.getChildrenCount(i);
        }
        return n;
    }

    private static String names(List<Marker> markers) {
        StringBuilder b = new StringBuilder();
        for (Marker m : markers) {
            // The first line of the sum_val snippet is the station name, for example "开元\n301.0mm"
            // gives 开元; the names are joined by spaces in marker order.
            b.append(((YQItem) m.getObject()).getSnippet((YQItem) m.getObject(), "sum_val").split("\n")[0]).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void magnitudeTabByCountyOrTownAndRange() throws Exception {
        final RainActivity a = launch();
        // Before any choice in the panel, the first load asks for county statistics.
        assertTrue(lastRequest("ljtj").contains("stat_type=county"));
        ((RadioGroup) a.findViewById(R.id.radioGroupArea)).check(R.id.radioBtnTown);
        ((RadioGroup) a.findViewById(R.id.radioGroupStationRange)).check(R.id.radioBtnAll);
        // The town and all-stations choices above take effect only with this press.
        window(a);
        waitUntil(() -> header(a).contains("乡镇有降雨"));
        String req = lastRequest("ljtj");
        // The window must reach the server in ISO form, along with the town statistic and no
        // county parameter.
        assertTrue(req, req.contains("station_range=all&st=2024-07-01T08:00:00&et=2024-07-02T08:00:00")
                && req.contains("stat_type=town") && !req.contains("county"));
        // All stations but the one of unit QT (unchecked): 元坑 and 洋口 share a town, 鼓浪屿 is dry.
        assertTrue(header(a), header(a).startsWith("07月01日08:00至07月02日08:00\n福建省,共11个乡镇有降雨"));
        ExpandableListAdapter ad = groups(a, MagnitudeFragment.class);
        // Five rainfall grades, the wettest first.
        assertEquals(5, ad.getGroupCount());
        assertEquals("乡镇", ((TextView) frag(a, MagnitudeFragment.class).getView().findViewById(R.id.tvArea)).getText());
        // The wettest group first, its rows the towns' wettest stations; each one a marker.
        assertEquals("250毫米以上", ((JSONObject) ad.getGroup(0)).optString("grade"));
        // One marker per town row, in the order of the grouped list.
        assertEquals("开元 洋口 甘蔗 大湖 南山 霍童 屏山 丹阳 灌口 洪濑 牙城", names(ShadowAMap.MARKERS));
        assertEquals(24.91, ShadowAMap.MARKERS.get(0).getPosition().latitude, 1e-9);
        // The province's boundary from the assets, drawn after the markers.
        waitUntil(() -> !ShadowAMap.LINES.isEmpty());
        // The boundary arrives after the markers, so the test waits for it before checking that
        // its line has 14 points.
        assertEquals(14, ShadowAMap.LINES.get(0).getPoints().size());
        // A marker's info window opens the detail of its station.
        View info = a.getInfoWindow(ShadowAMap.MARKERS.get(0));
        // The activity's own info window is a TextView with the name and the sum in millimetres.
        assertEquals("开元\n301.0mm", ((TextView) info).getText().toString());
        info.performClick();
        // The detail screen gets an IntentBean parcelled under "PARCEL_VALUE" inside the "VALUE"
        // bundle; its start time has seconds added to ST.
        IntentBean bean = shadowOf(a).getNextStartedActivity().getBundleExtra("VALUE").getParcelable("PARCEL_VALUE");
        assertEquals("Q001 2024-07-01 08:00:00", bean.getStationID() + " " + bean.getStartTime());
        // Back to counties and province stations: 元坑 (no province station) drops out.
        ((RadioGroup) a.findViewById(R.id.radioGroupArea)).check(R.id.radioBtnCounty);
        ((RadioGroup) a.findViewById(R.id.radioGroupStationRange)).check(R.id.radioBtnProvince);
        window(a);
        // At county level the header counts stations rather than towns: still 11, since the
        // station dropped by the province range was already merged into a town.
        waitUntil(() -> header(a).contains("共11个站点有降雨"));
        assertTrue(lastRequest("ljtj").contains("station_range=province"));
    }

    /** Sets the window on the first tab, then opens the tab: its first load has the window. */
    private RainActivity open(final String code, final Class<? extends Fragment> c) throws Exception {
        // The window is set on the first tab and shown in the header before the switch, so the new
        // tab's first request already uses ST to ET.
        final RainActivity a = launch();
        window(a);
        waitUntil(() -> header(a).startsWith("07月01日08:00至07月02日08:00\n福建省,共"));
        tab(a, code);
        waitUntil(() -> loaded(a, c));
        return a;
    }

    private static boolean loaded(RainActivity a, Class<? extends Fragment> c) {
        View v = frag(a, c).getView();
        // The distribution tab has no lvYQlist; its radar list stands in for it. A tab counts as
        // loaded once its list has an adapter and the loading overlay is GONE.
        ListView l = (ListView) v.findViewById(c == DistributionFragment.class ? R.id.listFutrue : R.id.lvYQlist);
        return l.getAdapter() != null && v.findViewById(R.id.flloadingui).getVisibility() == View.GONE;
    }

    @Test
    public void extremeTabOpensTheDetail() throws Exception {
        final RainActivity a = open("yqfw$jzyl", ExtremeFragment.class);
        ExpandableListAdapter ad = groups(a, ExtremeFragment.class);
        assertEquals(5, ad.getGroupCount());
        // Groups follow the extreme durations; the fifth is the 24-hour one.
        assertEquals("24", ((JSONObject) ad.getGroup(4)).optString("extrema_hour"));
        JSONObject first = (JSONObject) ad.getChild(0, 0);
        assertEquals("开元 70.0 2024-07-01T12:00:00", first.optString("name") + " " + first.optDouble("val") + " " + first.optString("begin_time"));
        // Every row of every group gets a marker, 50 in all.
        assertEquals(50, children(ad));
        assertEquals(50, ShadowAMap.MARKERS.size());
        // A row opens the detail screen of its station over the window.
        ExpandableListView lv = (ExpandableListView) list(a, ExtremeFragment.class);
        View row = ad.getChildView(0, 0, false, null, lv);
        // performItemClick needs the flat position, worked out from the packed child position of
        // group 0, row 0.
        lv.performItemClick(row, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        final RainDetailActivity d = started(a, RainDetailActivity.class);
        final ListView rows = (ListView) d.findViewById(R.id.lvYQlist);
        // Hourly rows over the 24-hour window give 25 rows; the last one's val, 301.0, equals 开元's
        // storm total.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 25);
        View head = (View) d.findViewById(R.id.tvAddress).getParent();
        assertEquals("开元 地址：泉州市鲤城区开元街道", ((TextView) head.findViewById(R.id.tvTitle)).getText() + " "
                + ((TextView) head.findViewById(R.id.tvAddress)).getText());
        assertEquals(301.0, ((JSONObject) rows.getAdapter().getItem(24)).optDouble("val"), 1e-9);
        // The chart container holds exactly one view, the drawn chart.
        assertEquals(1, ((android.widget.LinearLayout) d.findViewById(R.id.flchart)).getChildCount());
        // Six-hour bars, then the day before (06:00 to 06:00).
        ((RadioGroup) d.findViewById(R.id.rgHours)).check(R.id.rbhour_6);
        // With six-hour bars the same window gives 5 rows, and the request carries interval=6.
        waitUntil(() -> rows.getAdapter().getCount() == 5);
        assertTrue(lastRequest("detail").endsWith("id=Q001&st=2024-07-01T08:00:00&et=2024-07-02T08:00:00&interval=6"));
        d.findViewById(R.id.ibTimeBefore).performClick();
        // One press back moves the window a day earlier on 06:00 boundaries, and the time label
        // follows the new request.
        waitUntil(() -> lastRequest("detail").contains("st=2024-06-30T06:00:00&et=2024-07-01T06:00:00&interval=6"));
        assertEquals("2024-06-30 06:00 至 2024-07-01 06:00", ((TextView) d.findViewById(R.id.tvTime)).getText());
    }

    @Test
    public void shortTimeTabGroupsByDurationAndMarksTheWarnings() throws Exception {
        final RainActivity a = open("yqfw$dsqy", ShortTimeRainfallFragment.class);
        ExpandableListAdapter ad = groups(a, ShortTimeRainfallFragment.class);
        // Groups are the durations in hours, 1 then 3, with seven warned rows in all and the same
        // count in the header.
        assertEquals("1 3", ad.getGroup(0) + " " + ad.getGroup(1));
        assertEquals(7, children(ad));
        assertTrue(header(a), header(a).endsWith("共7个站"));
        // The map gets the warned stations themselves, one marker each.
        assertEquals("甘蔗 开元 洋口 甘蔗 大湖 开元 洋口", names(ShadowAMap.MARKERS));
        assertEquals(117.90, ShadowAMap.MARKERS.get(2).getPosition().longitude, 1e-9);
    }

    @Test
    public void distributionTabShowsExtremesRadarAndAreaMeans() throws Exception {
        final RainActivity a = open("yqfw$qyjy", DistributionFragment.class);
        final View v = frag(a, DistributionFragment.class).getView();
        waitUntil(() -> ((ExpandableListView) v.findViewById(R.id.expandListAreaBain)).getExpandableListAdapter() != null
                && ((ExpandableListView) v.findViewById(R.id.expandListExtreme)).getExpandableListAdapter() != null);
        ExpandableListAdapter ex = ((ExpandableListView) v.findViewById(R.id.expandListExtreme)).getExpandableListAdapter();
        // Three groups, one per duration named in the title (1, 3 and 6 hours), with 15 rows in
        // total.
        assertEquals(3, ex.getGroupCount());
        assertEquals(15, children(ex));
        assertEquals("最大时段雨量(/1/3/6小时)", ((TextView) v.findViewById(R.id.tvCurrentRain)).getText());
        // The next hour's radar rain: five rows, then "more" shows up to ten.
        int n = JsonParser.parseString(get(server.base() + "/m/yqfw/radar?station_range=province"))
                .getAsJsonObject().getAsJsonArray("data").size();
        ListView radar = (ListView) v.findViewById(R.id.listFutrue);
        // Five data rows plus a footer; the view at position 5 is that footer, whose click expands
        // the list.
        assertEquals(5, radar.getAdapter().getCount() - radar.getFooterViewsCount());
        radar.getAdapter().getView(5, null, radar).performClick();
        // After expanding, the count is at most ten rows and never more than the server sent, with
        // no footer left.
        assertEquals(Math.min(n, 10), radar.getAdapter().getCount());
        // Cities, basins and the top stations; the province mean in the stations' title.
        ExpandableListAdapter area = ((ExpandableListView) v.findViewById(R.id.expandListAreaBain)).getExpandableListAdapter();
        assertEquals(3, area.getGroupCount());
        // Replays the last "avg" request with its brackets percent-encoded, as a URL needs, to
        // read the province mean that the title must show.
        double mean = JsonParser.parseString(get(server.base() + lastRequest("avg").replace("[", "%5B").replace("]", "%5D")))
                .getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("val").getAsDouble();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            titles.append(((JSONObject) area.getGroup(i)).optString("extrema")).append('|');
        }
        assertTrue(titles.toString(), titles.toString().contains("福建省面雨量" + mean + "毫米，站点累计雨量前三|")
                && titles.toString().contains("各市面雨量前三|") && titles.toString().contains("流域面雨量前三|"));
        // No map button here; a map left open on another tab closes at a tap on the time bar.
        assertEquals(View.GONE, a.findViewById(R.id.ibmap).getVisibility());
        tab(a, "yqfw$ljtj");
        a.findViewById(R.id.ibmap).performClick();
        tab(a, "yqfw$qyjy");
        assertEquals(View.VISIBLE, a.findViewById(R.id.flMapContent).getVisibility());
        // A tap on the time bar closes that map.
        a.findViewById(R.id.ll_time_msg).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.flMapContent).getVisibility());
    }

    @Test
    public void allStationTabSearchesByName() throws Exception {
        final RainActivity a = open("yqfw$all", AllStationFragment.class);
        final ListView lv = list(a, AllStationFragment.class);
        // All 12 stations are listed, the dry ones included, while only the 11 wet ones get
        // markers.
        assertEquals(12, lv.getAdapter().getCount());
        assertTrue(header(a).endsWith("共12个站"));
        // Dry stations get no marker.
        assertEquals(11, ShadowAMap.MARKERS.size());
        ((EditText) frag(a, AllStationFragment.class).getView().findViewById(R.id.edit_seach)).setText("洋");
        // Typing in the search box filters the list by name without a reload; "洋" leaves only 洋口.
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("洋口", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvcol2)).getText());
    }

    /** Clicks a county of the side panel's area list (group: its city). */
    private static void area(RainActivity a, int group, int child) {
        // Expanding the group first gives its child a place in the flat list, which
        // getFlatListPosition needs.
        ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.lvDishilist);
        lv.expandGroup(group);
        View row = lv.getExpandableListAdapter().getChildView(group, child, false, null, lv);
        // The click goes through the ExpandableListView, so the activity's child-click handling
        // runs as for a user tap.
        lv.performItemClick(row, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** Clicks the row of the side panel's basin list that shows the name. */
    private static void basin(RainActivity a, String name) {
        // Rows are TextViews matched on their exact text; the first match is clicked and an
        // AssertionError is thrown if none matches.
        ListView lv = (ListView) a.findViewById(R.id.lvLiuyulist);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (name.equals(((TextView) row).getText().toString())) {
                lv.performItemClick(row, i, 0);
                return;
            }
        }
        throw new AssertionError("no basin " + name);
    }

    /**
     * Builds "title:first row|" for each group, for example "各县面雨量前三:闽侯县|", so one string shows
     * both titles and top entries.
     */
    private static String titles(ExpandableListAdapter area) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < area.getGroupCount(); i++) {
            JSONObject g = (JSONObject) area.getGroup(i);
            b.append(g.optString("extrema")).append(':').append(((JSONObject) area.getChild(i, 0)).optString("name")).append('|');
        }
        return b.toString();
    }

    @Test
    public void distributionByCityAndBasinLevel() throws Exception {
        final RainActivity a = open("yqfw$qyjy", DistributionFragment.class);
        final ExpandableListView lv = (ExpandableListView) frag(a, DistributionFragment.class).getView()
                .findViewById(R.id.expandListAreaBain);
        waitUntil(() -> ((ExpandableListView) a.findViewById(R.id.lvDishilist)).getExpandableListAdapter() != null
                && ((ListView) a.findViewById(R.id.lvLiuyulist)).getAdapter() != null);
        // A city: its counties' means and its wettest stations.
        area(a, 0, 0);
        waitUntil(() -> lv.getExpandableListAdapter() != null && titles(lv.getExpandableListAdapter()).contains("福州市全市面雨量"));
        String t = titles(lv.getExpandableListAdapter());
        assertTrue(t, t.contains("各县面雨量前三:闽侯县|") && t.contains("站点累计雨量前三:闽侯县|"));
        assertEquals(2, lv.getExpandableListAdapter().getGroupCount());
        assertTrue(lastRequest("avg_max3").contains("t=county&code=350100"));
        // A first-level basin (its whole-basin row): the second-level basins and its stations.
        basin(a, "闽江");
        // The first click lists 闽江's rows; the whole-basin row then asks for second-level basins
        // (t=basin2) and filters stations by first_basin.
        basin(a, "闽江全流域");
        waitUntil(() -> titles(lv.getExpandableListAdapter()).contains("闽江全流域面雨量"));
        t = titles(lv.getExpandableListAdapter());
        assertTrue(t, t.contains("流域面雨量前三:富屯溪|") && t.contains("站点累计雨量前三:顺昌县|"));
        assertTrue(lastRequest("avg_max3").contains("t=basin2&code=010000000000")
                && lastRequest("max").contains("filter=first_basin[010000000000]"));
    }

    @Test
    public void sidePanelFiltersByAreaBasinAndLocation() throws Exception {
        final RainActivity a = launch();
        window(a);
        final ExpandableListView areas = (ExpandableListView) a.findViewById(R.id.lvDishilist);
        final ListView basins = (ListView) a.findViewById(R.id.lvLiuyulist);
        waitUntil(() -> areas.getExpandableListAdapter() != null && basins.getAdapter() != null);
        // Five cities in the area list; child 2 of the first is 闽侯县, sent as area_code[350121].
        assertEquals(5, areas.getExpandableListAdapter().getGroupCount());
        area(a, 0, 2);
        waitUntil(() -> header(a).endsWith("\n闽侯县,共2个站点有降雨"));
        assertTrue(lastRequest("ljtj").contains("filter=area_code[350121]"));
        // A basin without sub-basins is chosen at a click.
        basin(a, "晋江");
        waitUntil(() -> header(a).endsWith("\n晋江,共2个站点有降雨"));
        assertTrue(lastRequest("ljtj").contains("filter=basin_code[030000000000]"));
        // The location button offers the county of the fix.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(26.09);
        fix.setLongitude(119.30);
        Bundle names = new Bundle();
        names.putString("district", "鼓楼区");
        names.putString("adcode", "350102");
        fix.setExtras(names);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        final TextView loc = (TextView) a.findViewById(R.id.btnCurLoc);
        waitUntil(() -> loc.getText().toString().equals("当前位置：鼓楼区"));
        loc.performClick();
        waitUntil(() -> header(a).endsWith("\n鼓楼区,共1个站点有降雨"));
        assertTrue(lastRequest("ljtj").contains("filter=area_code[350102]"));
    }

    @Test
    public void emptyAnswerShowsTheEmptyView() throws Exception {
        final RainActivity a = launch();
        window(a);
        final ExpandableListView areas = (ExpandableListView) a.findViewById(R.id.lvDishilist);
        waitUntil(() -> areas.getExpandableListAdapter() != null);
        // 思明区 holds one station, dry all the window.
        area(a, 1, 1);
        final View loading = frag(a, MagnitudeFragment.class).getView().findViewById(R.id.flloadingui);
        waitUntil(() -> header(a).endsWith("\n思明区,共0个站点有降雨"));
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(0, groups(a, MagnitudeFragment.class).getGroupCount());
        tab(a, "yqfw$dsqy");
        waitUntil(() -> header(a).endsWith("思明区,共0个站"));
        // The short-time request, replayed with encoded brackets, really returns an empty data
        // array, so the empty view and the lack of markers come from that answer.
        assertEquals("{\"data\":[]}", get(server.base() + "/m/yqfw/dlsjy?" + lastRequest("dlsjy").split("\\?")[1]
                .replace("[", "%5B").replace("]", "%5D")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.inc_empty).getVisibility());
        assertTrue(ShadowAMap.MARKERS.isEmpty());
        // Gone with its tab: not over the rows of the next one.
        tab(a, "yqfw$all");
        // After the all-stations tab loads, the empty view must be GONE, not left over the new
        // rows.
        waitUntil(() -> loaded(a, AllStationFragment.class));
        assertEquals(View.GONE, a.findViewById(R.id.inc_empty).getVisibility());
    }
}
