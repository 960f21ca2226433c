/*
 * Exercises the picture player for several APPCODEs. open() builds the series URL from the menu
 * entry's APPEXT PIC template, fetches that series into the series field itself, then builds the
 * activity and waits for the first time label. Later assertions therefore compare the screen's
 * labels with label(i) of the same series. The player is driven by clicking its left, middle and
 * right buttons and letting run() step the main looper, while list() picks whichever list view the
 * module's layout has.
 */
package com.synero.fjfxt_v2.wxyt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.senab.photoview.PhotoView;

public class WXYTTest extends StandInTestBase {

    /**
     * Set by open() and replaced in the last test after the type changes; label() reads it.
     */
    private JSONArray series;

    /** Opens the module from the menu and waits for its player to show a picture. */
    private ActivityController<WXYTActivity> open(String code, String type) throws Exception {
        String app = app("fzuser", "fz123456", code);
        // optString falls back to the bare placeholder, so when there is no PIC entry the type
        // argument itself becomes the URL.
        String pic = new JSONObject(app).getJSONObject("APPEXT").optString("PIC", "@url@");
        series = new JSONArray(get(pic.replace("@url@", type)));
        ActivityController<WXYTActivity> c = Robolectric.buildActivity(WXYTActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXYTActivity.class).putExtra("APP", app)).setup();
        // Waits until tvTime shows any text, which marks the first picture as shown.
        waitUntil(() -> time(c).length() > 0);
        return c;
    }

    private static String time(ActivityController<WXYTActivity> c) {
        return ((TextView) c.get().findViewById(R.id.tvTime)).getText().toString();
    }

    private static AbsListView list(ActivityController<WXYTActivity> c) {
        // Uses lvPicList when the layout has it, otherwise gridview. The result is null if neither
        // exists yet, which the callers' waits allow for.
        return (AbsListView) c.get().findViewById(c.get().findViewById(R.id.lvPicList) != null ? R.id.lvPicList : R.id.gridview);
    }

    /** Lets the player run (pictures load on their own threads, frames follow 500 ms apart). */
    private static void run(ActivityController<WXYTActivity> c, String until) throws Exception {
        // An empty until runs a fixed 30 steps (3 s of looper time). Otherwise it runs up to 300
        // steps and stops as soon as tvTime shows until. Each step also sleeps 10 ms of real time
        // so picture-loading threads can finish.
        for (int i = 0; i < (until.isEmpty() ? 30 : 300) && !time(c).equals(until); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The time that a picture of the series is labelled with. */
    private String label(int i) {
        // The name must start with 12 digits. Characters 0-3, 4-5, 6-7, 8-9 and 10-11 become
        // yyyy-MM-dd HH:mm.
        String n = series.optJSONObject(i).optString("name");
        return n.substring(0, 4) + "-" + n.substring(4, 6) + "-" + n.substring(6, 8) + " "
                + n.substring(8, 10) + ":" + n.substring(10, 12);
    }

    @Test
    public void playerStepsPlaysAndLists() throws Exception {
        ActivityController<WXYTActivity> c = open("wxyt", "satellite_ir");
        int last = series.length() - 1;
        assertEquals(label(last), time(c));
        // The player opens on the last picture. Right wraps from the last to index 0, and left
        // wraps from 0 back to the last.
        c.get().findViewById(R.id.ibPicRight).performClick();
        assertEquals(label(0), time(c));
        c.get().findViewById(R.id.ibPicRight).performClick();
        assertEquals(label(1), time(c));
        c.get().findViewById(R.id.ibPicLeft).performClick();
        assertEquals(label(0), time(c));
        c.get().findViewById(R.id.ibPicLeft).performClick();
        assertEquals(label(last), time(c));
        c.get().findViewById(R.id.ibPicRight).performClick();
        assertEquals(label(0), time(c));
        // Runs briefly so picture 0 loads before its display rect is measured.
        run(c, "");
        // the picture covers the view (the square one as wide as the wider side), aligned LEFT
        PhotoView photo = (PhotoView) c.get().findViewById(R.id.pvPhoto);
        // A tolerance of half a pixel absorbs float rounding in the display rect.
        assertEquals(Math.max(photo.getWidth(), photo.getHeight()), photo.getDisplayRect().width(), 0.5);
        assertEquals(0, photo.getDisplayRect().left, 0.5);
        // play runs frame by frame (each after its picture has loaded), pauses, and stops at the last
        c.get().findViewById(R.id.ibPicMiddle).performClick();
        run(c, label(2));
        // The second click pauses. The fixed run that follows must leave the label on picture 2.
        c.get().findViewById(R.id.ibPicMiddle).performClick();
        run(c, "");
        assertEquals(label(2), time(c));
        // Resuming plays to the last picture, and further running leaves it there rather than
        // wrapping to 0.
        c.get().findViewById(R.id.ibPicMiddle).performClick();
        run(c, label(last));
        assertEquals(label(last), time(c));
        run(c, "");
        assertEquals(label(last), time(c));

        c.get().findViewById(R.id.btnList).performClick();
        waitUntil(() -> list(c) != null && list(c).getAdapter() != null);
        // The list has one row per picture in the series.
        assertEquals(series.length(), list(c).getAdapter().getCount());
        View row = list(c).getAdapter().getView(0, null, list(c));
        assertEquals(label(0), ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        // the row's spinner goes once its picture has come from the server
        waitUntil(() -> row.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        c.destroy();
    }

    @Test
    public void smallImageListNewestFirst() throws Exception {
        // Radar pictures are listed in a GridView, and the first cell is the newest, label(length
        // - 1). The satellite list above starts at label(0).
        ActivityController<WXYTActivity> c = open("qxld", "radar");
        c.get().findViewById(R.id.btnList).performClick();
        waitUntil(() -> list(c) instanceof GridView && list(c).getAdapter() != null);
        assertEquals(series.length(), list(c).getAdapter().getCount());
        View first = list(c).getAdapter().getView(0, null, list(c));
        assertEquals(label(series.length() - 1), ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
        c.destroy();
    }

    @Test
    public void forecastChartsAndListNewTypes() throws Exception {
        ActivityController<WXYTActivity> c = open("szyb", "nwp_rain");
        // This type opens on the first picture, label(0), not the last.
        assertEquals(label(0), time(c));
        c.destroy();
        // weather charts: a day's 08:00 and 20:00
        c = open("tqt", "weather_ground");
        // The second entry is the first day's 20:00 chart, and the player opens on it.
        assertEquals(label(0).substring(0, 10) + " 20:00", time(c));
        assertEquals(label(0).substring(0, 10) + " 20:00", label(1));
        c.destroy();

        // The full URL is passed as the type, so it is substituted into the PIC template or used
        // whole.
        c = open("jsybt", server.base() + "/m/wxyt/pic?type=rain24");
        assertEquals(label(series.length() - 1), time(c));
        c.get().findViewById(R.id.ibRightButton).performClick();
        ListView types = (ListView) c.get().findViewById(R.id.listType);
        // The type list is measured and laid out by hand so getChildAt(1) returns a real row to
        // click.
        types.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 480, 800);
        types.performItemClick(types.getChildAt(1), 1, 0);
        c.get().findViewById(R.id.btnSearch).performClick();
        // After choosing row 1 and searching, the screen is expected to show the rain48 series, so
        // the expected series is fetched again.
        series = new JSONArray(get(server.base() + "/m/wxyt/pic?type=rain48"));
        // The copy is effectively final so the lambda can use it, since c itself was reassigned
        // above.
        ActivityController<WXYTActivity> d = c;
        waitUntil(() -> time(d).equals(label(series.length() - 1)));
        // After the search, the list frame stays hidden.
        assertEquals(View.GONE, c.get().findViewById(R.id.flList).getVisibility());
        c.destroy();
    }
}
