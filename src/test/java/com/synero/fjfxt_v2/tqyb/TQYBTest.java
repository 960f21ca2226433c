/*
 * Exercises the weather forecast screens: the pager with one page per saved city, TQModel's
 * merging of day and night records, the city picker that adds cities and the city list that
 * removes them. The saved cities are kept in AppShare under tqybsavecity as comma-joined area
 * codes, such as 350100,350200. The picker and list change that one value, and the pager's page
 * count follows it. Tests that need a known start set this value before building screens, and they
 * destroy their controllers when done.
 */
package com.synero.fjfxt_v2.tqyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.sp.AppShare;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TQYBTest extends StandInTestBase {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent intent(Class<?> c) throws Exception {
        // Every screen gets the same APP extra for the tqyb module; the intent names its class, so
        // its component is explicit.
        return new Intent(ctx(), c).putExtra("APP", app("fzuser", "fz123456", "tqyb"));
    }

    private static String saved() {
        // Returns an empty string when no city has been saved yet.
        return AppShare.getValue(ctx(), "tqybsavecity", "");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lays the list out so that its rows exist. */
    private static View row(ListView list, int position) {
        // getChildAt only returns rows that have been laid out, so the list is measured and laid
        // out at exactly 480 by 800 px first; a position past the rows that fit gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    @Test
    public void forecastPagePerSavedCityWithDayAndNight() throws Exception {
        ActivityController<TQYBActivity> c = Robolectric.buildActivity(TQYBActivity.class, intent(TQYBActivity.class)).setup();
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.viewPager);
        waitUntil(() -> pager.getAdapter().getCount() == 1);
        // no saved city: the default one is saved and shown
        assertEquals("350100", saved());
        // The server returns one day record and one night record per date, so row i is built from
        // records 2i and 2i+1; for example, 14 records give 7 rows.
        JSONArray records = new JSONArray(get(server.base() + "/m/tqyb/temp?areacode=350100"));
        LinearLayout rows = (LinearLayout) pager.findViewById(R.id.ll);
        assertEquals(records.length() / 2, rows.getChildCount());
        assertEquals("福州市", text(rows.getChildAt(0), R.id.tvcity));
        for (int i = 0; i < rows.getChildCount(); i++) {
            JSONObject day = records.getJSONObject(2 * i), night = records.getJSONObject(2 * i + 1);
            View row = rows.getChildAt(i);
            String dw = day.getString("weather_situation"), nw = night.getString("weather_situation");
            // The first row shows the weather in tvweather with the city name in tvcity, while
            // later rows show the weather in tvcity. The two weathers are joined with 转 only when
            // they differ, so 小雨 by day and 多云 at night give 小雨转多云.
            assertEquals(dw.equals(nw) ? dw : dw + "转" + nw, text(row, i == 0 ? R.id.tvweather : R.id.tvcity));
            // The day temperature comes first, so 28 by day and 22 at night read 28℃~22℃.
            assertEquals(day.getInt("temperature") + "℃~" + night.getInt("temperature") + "℃", text(row, R.id.tvtemp));
            // Only the first 10 characters, the yyyy-MM-dd date, are compared, since the row may
            // format the rest differently.
            assertEquals(day.getString("forecast_time").substring(0, 10), text(row, R.id.tvdate).substring(0, 10));
            ImageView night1 = (ImageView) row.findViewById(R.id.ivPic1);
            // The mipmap none drawable means no weather icon was chosen for the night.
            assertNotEquals(R.mipmap.none, shadowOf(night1.getDrawable()).getCreatedFromResId());
            // the white text stands out from its banner (contrast at least 4.5:1)
            int bg = ((GradientDrawable) row.getBackground()).getColor().getDefaultColor();
            int fg = ((TextView) row.findViewById(R.id.tvtemp)).getCurrentTextColor();
            // The ratio is (Lfg + 0.05) / (Lbg + 0.05). White text has a luminance of 1, so the
            // banner must have a luminance of at most 1.05 / 4.5 - 0.05 ≈ 0.183.
            assertTrue((Color.luminance(fg) + 0.05) / (Color.luminance(bg) + 0.05) >= 4.5);
        }
        c.destroy();
    }

    @Test
    public void aDateAtOrBelowZeroKeepsItsForecast() throws Exception {
        // Builds one date's pair by hand, with -1 by day and -6 at night, so no server is involved
        // and only the negative temperatures are under test.
        JSONArray records = new JSONArray();
        for (int t : new int[]{-1, -6}) {
            records.put(new JSONObject().put("_id", "350700").put("name", "南平市").put("forecast_time", "2024-01-22T00:00:00")
                    .put("time_interval", t == -1 ? "白天" : "夜间").put("temperature", t).put("weather_situation", "小雪"));
        }
        // createList turns each day and night pair into one TQModel, so a single pair gives
        // exactly one model, at index 0.
        TQModel m = TQModel.createList(records, ctx()).get(0);
        assertEquals("-1℃~-6℃", m.temp);
        assertEquals("南平市", m.city);
    }

    @Test
    public void cityAddedThenRemoved() throws Exception {
        // Starting from one saved city makes the pager show exactly one page.
        AppShare.setValue(ctx(), "tqybsavecity", "350100");
        ActivityController<TQYBActivity> main = Robolectric.buildActivity(TQYBActivity.class, intent(TQYBActivity.class)).setup();
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.viewPager);
        waitUntil(() -> pager.getAdapter().getCount() == 1);

        ActivityController<TQYBCitySelectActivity> sel = Robolectric.buildActivity(TQYBCitySelectActivity.class,
                intent(TQYBCitySelectActivity.class)).setup();
        ExpandableListView groups = (ExpandableListView) sel.get().findViewById(R.id.expandablelistview);
        waitUntil(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
        // cities head their groups (the province is left out), counties join their city
        TQYBCitySelectAdapter ad = (TQYBCitySelectAdapter) groups.getExpandableListAdapter();
        // The five groups are cities; the province gets no group of its own.
        assertEquals(5, ad.getGroupCount());
        // getSelectData starts from the saved codes, so only 350100 is marked.
        assertEquals("[350100]", ad.getSelectData().toString());
        assertEquals("厦门市", ad.getGroup(1).optString("stnm"));
        assertEquals(3, ad.getGroup(1).optJSONArray("item").length());
        // A group's only child is a grid of its items; item 0 of 厦门市's grid is tapped, and the
        // right button confirms the choice.
        GridView grid = (GridView) ((ViewGroup) ad.getChildView(1, 0, true, null, groups)).findViewById(R.id.exGridView);
        View xiamen = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(xiamen, 0, 0);
        sel.get().findViewById(R.id.ibRightButton).performClick();
        // The new code is saved after the existing one, in the order the cities were picked.
        assertEquals("350100,350200", saved());
        // The pager is never resumed here, yet it reaches two pages, so the added city reaches it
        // while it stays in the background.
        waitUntil(() -> pager.getAdapter().getCount() == 2);

        ActivityController<TQYBCityListActivity> list = Robolectric.buildActivity(TQYBCityListActivity.class,
                intent(TQYBCityListActivity.class)).setup();
        ListView lv = (ListView) list.get().findViewById(R.id.list);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("厦门市", text(row(lv, 1), R.id.tvcity));
        // a swipe (or long press) opens the row's delete button
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        // Deleting updates the saved value, the list and the pager at once; none of the three
        // checks needs a wait.
        assertEquals("350200", saved());
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("厦门市", text(row(lv, 0), R.id.tvcity));
        assertEquals(1, pager.getAdapter().getCount());
        // tapping a row hands its page back
        lv.performItemClick(row(lv, 0), 0, 0);
        // Tapping a row sets RESULT_CODE_OK with CURRENTPAGE set to that city's page index, 0
        // here; a missing extra would read as -1.
        assertEquals(TQYBActivity.RESULT_CODE_OK, shadowOf(list.get()).getResultCode());
        assertEquals(0, shadowOf(list.get()).getResultIntent().getIntExtra("CURRENTPAGE", -1));
        list.destroy();
        sel.destroy();
        main.destroy();
    }

    @Test
    public void aSwipeOnlyOpensTheMenuAndTheLastDeleteLeavesAddCityReachable() throws Exception {
        AppShare.setValue(ctx(), "tqybsavecity", "350100");
        TQYBCityListActivity a = opened(Robolectric.buildActivity(TQYBCityListActivity.class,
                intent(TQYBCityListActivity.class)).setup()).get();
        ListView lv = (ListView) a.findViewById(R.id.list);
        waitUntil(() -> lv.getChildCount() == 1);
        // a quick swipe to the left across the row
        float y = lv.getChildAt(0).getTop() + lv.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, y, 0));
        // Advancing the main looper by a second lets the work posted or delayed by the gesture run
        // before the popup is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The activity must still be running, which shows the swipe was not also taken as a row
        // tap that hands a page back.
        assertFalse(a.isFinishing());
        // deleting the last city shows the message over the list only
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        // Lets the delete's posted work run so the empty-list message is showing before its bounds
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        View msg = a.findViewById(R.id.flloadingui);
        assertEquals(View.VISIBLE, msg.getVisibility());
        Rect m = new Rect(), b = new Rect();
        msg.getGlobalVisibleRect(m);
        assertTrue(a.findViewById(R.id.btnAddCity).getGlobalVisibleRect(b));
        // getGlobalVisibleRect returns true only if part of the button is on screen; the message's
        // rectangle must not overlap it, so 添加城市 stays reachable.
        assertFalse(Rect.intersects(m, b));
    }
}
