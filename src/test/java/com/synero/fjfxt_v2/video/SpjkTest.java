/*
 * Covers the video monitoring entry. OtherApkActivity lists two components: the first opens the
 * picture monitor, the second launches a separate app or downloads it. The picture path runs from
 * the site groups in PicMonitorActivity to PictureActivity, which steps through a site's pictures
 * over a time range and can show them as a list. Each screen passes the APP extra along, and the
 * test fills in the same APPEXT address template itself to fetch the data the screen should show.
 * Server errors appear in a stacked loading overlay, read through message().
 */
package com.synero.fjfxt_v2.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.picmonitor.PicMonitorActivity;
import com.synero.fjfxt_v2.picshow.PictureActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SpjkTest extends StandInTestBase {

    private static <T extends Activity> ActivityController<T> open(Class<T> c, String app) {
        // Builds the activity with an explicit component and the given APP extra, running the full
        // setup lifecycle.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("APP", app)).setup();
    }

    private static View row(ListView list, int position) {
        // getChildAt only returns laid-out rows, so the list is measured and laid out at 480 by
        // 800 px before a row is taken.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void monitorSiteOpensPicturePlayerAndList() throws Exception {
        ActivityController<OtherApkActivity> apks = open(OtherApkActivity.class, app("fjadmin", "<PROVINCE_PASSWORD>", "spjk"));
        ListView lv = (ListView) apks.get().findViewById(R.id.lvlist);
        // The two rows are the picture monitor and the separate video app.
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent it = shadowOf(apks.get()).getNextStartedActivity();
        // The started intent is reused to build PicMonitorActivity, so its APP extra carries over.
        assertEquals(PicMonitorActivity.class.getName(), it.getComponent().getClassName());

        // sites grouped by city, each group headed by the city's name and site count
        ActivityController<PicMonitorActivity> mon = Robolectric.buildActivity(PicMonitorActivity.class, it).setup();
        ExpandableListView sites = (ExpandableListView) mon.get().findViewById(R.id.list);
        waitUntil(() -> sites.getExpandableListAdapter() != null);
        assertEquals(3, sites.getExpandableListAdapter().getGroupCount());
        View group = sites.getExpandableListAdapter().getGroupView(0, true, null, sites);
        // A group header shows the city name with its site count in brackets.
        assertEquals("福州市(3)", ((TextView) group.findViewById(R.id.tvGroup)).getText().toString());
        View site = sites.getExpandableListAdapter().getChildView(0, 1, false, null, sites);
        assertEquals("闽江洪山桥", ((TextView) site.findViewById(R.id.tvName)).getText().toString());
        // onChildClick is called directly for group 0, child 1; the intent it starts carries that
        // site's id, 1002.
        mon.get().onChildClick(sites, site, 0, 1, 0);
        it = shadowOf(mon.get()).getNextStartedActivity();
        assertEquals("1002", it.getStringExtra("id"));

        // the last 24 hours by default, in the player and in the list
        ActivityController<PictureActivity> pic = Robolectric.buildActivity(PictureActivity.class, it).setup();
        PictureActivity p = pic.get();
        // The IMAGEDETAIL template has @id@, @st@ and @et@ slots. Spaces become %20, and the
        // screen's minute-precision times gain :00, so yyyy-MM-dd HH:mm is sent as
        // yyyy-MM-dd%20HH:mm:00. The test therefore asks for exactly the range the screen shows.
        String url = new JSONObject(it.getStringExtra("APP")).getJSONObject("APPEXT").getString("IMAGEDETAIL")
                .replace("@id@", "1002").replace(" ", "%20");
        JSONArray all = new JSONObject(get(url.replace("@st@", text(p, R.id.editBegin).replace(" ", "%20") + ":00")
                .replace("@et@", text(p, R.id.editEnd).replace(" ", "%20") + ":00")))
                .getJSONArray("data").getJSONObject(0).getJSONArray("data");
        int n = all.length();
        assertTrue(n >= 46);
        waitUntil(() -> text(p, R.id.tvTime).length() > 0);
        // The T is replaced by a space and the text cut to 16 characters (yyyy-MM-dd HH:mm),
        // followed by the position and total in brackets.
        String first = all.getJSONObject(0).getString("time").replace('T', ' ').substring(0, 16);
        assertEquals(first + "(1/" + n + ")", text(p, R.id.tvTime));
        p.findViewById(R.id.ibPicRight).performClick();
        assertTrue(text(p, R.id.tvTime).endsWith("(2/" + n + ")"));
        p.findViewById(R.id.ibPicLeft).performClick();
        // From picture 2, the first left press goes back to 1 and the second wraps to the last,
        // giving n/n.
        p.findViewById(R.id.ibPicLeft).performClick();
        assertTrue(text(p, R.id.tvTime).endsWith("(" + n + "/" + n + ")"));

        p.findViewById(R.id.btnList).performClick();
        ListView list = (ListView) p.findViewById(R.id.lvPicList);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(n, list.getAdapter().getCount());
        // LIST_ORDER DESC: the newest first
        assertEquals(all.getJSONObject(n - 1).getString("time"), ((JSONObject) list.getAdapter().getItem(0)).getString("time"));
        // a shorter time range
        p.findViewById(R.id.ibRightButton).performClick();
        String end = text(p, R.id.editEnd);
        ((TextView) p.findViewById(R.id.editBegin)).setText(all.getJSONObject(n - 3).getString("time").replace('T', ' ').substring(0, 16));
        ((TextView) p.findViewById(R.id.editEnd)).setText(end);
        p.findViewById(R.id.btnCx).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        pic.destroy();
        mon.destroy();
        apks.destroy();
    }

    @Test
    public void otherComponentLaunchesInstalledOrDownloads() throws Exception {
        ActivityController<OtherApkActivity> apks = open(OtherApkActivity.class, app("fjadmin", "<PROVINCE_PASSWORD>", "spjk"));
        ListView lv = (ListView) apks.get().findViewById(R.id.lvlist);
        // not installed: the package is downloaded and handed to the installer
        lv.performItemClick(row(lv, 1), 1, 0);
        waitUntil(() -> shadowOf(apks.get()).peekNextStartedActivity() != null);
        Intent install = shadowOf(apks.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().toString().endsWith("/synero/fjfxt_V2/video.apk"));
        File apk = new File(Environment.getExternalStorageDirectory(), "synero/fjfxt_V2/video.apk");
        // The saved file must match the server's body byte for byte, as UTF-8, so the whole
        // package was written.
        assertArrayEquals(get(server.base() + "/m/spjk/apk/video.apk").getBytes("UTF-8"), Files.readAllBytes(apk.toPath()));

        // installed: it is started
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.video";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName("com.example.video", "com.example.video.MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        lv.performItemClick(row(lv, 1), 1, 0);
        assertEquals(main, shadowOf(apks.get()).getNextStartedActivity().getComponent());
        apks.destroy();
    }

    @Test
    public void errorsShowInPlaceOfPictures() throws Exception {
        String app = app("fjadmin", "<PROVINCE_PASSWORD>", "spjk");
        // The sites address is swapped for one with no data, which should make the monitor show
        // its error message.
        ActivityController<PicMonitorActivity> mon = open(PicMonitorActivity.class, app.replace("/m/spjk/sites", "/m/spjk/none"));
        waitUntil(() -> message(mon.get()).equals("获取数据出错!"));
        mon.destroy();

        // a site the server does not know: the player and then the list show the failure
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class).putExtra("APP", app).putExtra("id", "9999");
        ActivityController<PictureActivity> pic = Robolectric.buildActivity(PictureActivity.class, it).setup();
        waitUntil(() -> message(pic.get()).contains("404"));
        pic.get().findViewById(R.id.btnList).performClick();
        // Opening the list starts a new request and shows 正在加载... at once, before the 404 arrives
        // again.
        assertEquals("正在加载...", message(pic.get()));
        waitUntil(() -> message(pic.get()).contains("404"));
        assertEquals(View.VISIBLE, pic.get().findViewById(R.id.btnRefresh).getVisibility());
        // the list's 刷新 asks again
        ViewGroup box = (ViewGroup) pic.get().findViewById(R.id.flloadingui);
        // The last child of the overlay is the state on top, and its 刷新 button sends the request
        // again.
        box.getChildAt(box.getChildCount() - 1).findViewById(R.id.btnRefresh).performClick();
        assertEquals("正在加载...", message(pic.get()));
        waitUntil(() -> message(pic.get()).contains("404"));
        pic.destroy();
    }

    /** The text of the loading, no-data or error state shown last (on top). */
    private static String message(Activity a) {
        ViewGroup box = (ViewGroup) a.findViewById(R.id.flloadingui);
        // The overlay's children stack in the order they were added, so the last is the one on
        // top; its second child holds the text.
        ViewGroup state = (ViewGroup) box.getChildAt(box.getChildCount() - 1);
        return ((TextView) state.getChildAt(1)).getText().toString();
    }
}
