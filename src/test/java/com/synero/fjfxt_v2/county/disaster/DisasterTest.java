/*
 * Drives the county disaster-report screens through Robolectric: it lists reports, filters them by
 * time, opens one with its attachments, composes and uploads a new one, and retries failed
 * attachments. The static helpers chain in order. launch opens the list, record and compose click
 * into it, and follow builds whichever activity was started last from its recorded Intent.
 * runService runs the upload service that the form starts, and answer and uploaded press the
 * dialogs that follow. Route overrides on server are put back in finally blocks, so the assertions
 * after them run against the normal handler.
 */
package com.synero.fjfxt_v2.county.disaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.county.map.MapLocationActivity;
import com.synero.fjfxt_v2.widget.CustomProgressDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.CountyData;
import standin.Handler;

public class DisasterTest extends StandInTestBase {
    /**
     * The list screen, built again by open before each test.
     */
    private DisasterRecordListActivity list;

    @Before
    public void open() throws Exception {
        // The cast holds only while MenuConfig maps "disaster$county" to
        // DisasterRecordListActivity.
        list = (DisasterRecordListActivity) launch("mhuser", "mh123456", "disaster$county");
    }

    /** The menu's screen for the code, opened with the account's APP extra, once its list is in. */
    public static Activity launch(String uid, String pwd, String code) throws Exception {
        // The permission and storage state are set before the activity is built, so its first
        // lifecycle calls already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MENUACTIVITY picks the activity class from the menu code, and the APP extra carries the
        // account built by app.
        Activity a = opened(Robolectric.buildActivity(MenuConfig.MENUACTIVITY.get(code),
                new Intent().putExtra("APP", app(uid, pwd, code)))).setup().get();
        // Polled until the adapter exists, because titles and record call getAdapter().getCount()
        // and getView on it.
        waitUntil(() -> list(a).getAdapter() != null);
        return a;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lvDisasterRecord);
    }

    /** The first line (the title) of each row. */
    public static List<String> titles(Activity a) {
        List<String> titles = new ArrayList<>();
        ListView lv = list(a);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row, so rows that are not on screen
            // are read too. Each row must be a single TextView, and for example "T\nmore" yields
            // "T".
            titles.add(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString().split("\n")[0]);
        }
        return titles;
    }

    /** The first line of the first row that the list draws, once it has drawn one. */
    public static String firstDrawn(Activity a) {
        ListView lv = list(a);
        // getChildAt(0) is the topmost row laid out, so this checks the order as displayed rather
        // than adapter order; callers poll it because it stays null until layout runs.
        return lv.getChildCount() == 0 ? null : ((TextView) lv.getChildAt(0)).getText().toString().split("\n")[0];
    }

    /** Taps the row with this title; the report screen it opens, once its media list is in. */
    public static BaseActivity record(Activity a, String title, int media) throws Exception {
        ListView lv = list(a);
        // The title must be in the list, because the index feeds getView and performItemClick
        // directly.
        int i = titles(a).indexOf(title);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        BaseActivity r = follow(a);
        // The label reads "附件(n)", so media 2 waits for "附件(2)", which means both attachments have
        // loaded.
        waitUntil(() -> ((TextView) r.findViewById(R.id.tvMediaCount)).getText().toString().equals("附件(" + media + ")"));
        return r;
    }

    /** A new report from the list's add button: title, content, the map's centre, a photo and a video. */
    public static BaseActivity compose(Activity a, String title, String content) throws Exception {
        a.findViewById(R.id.btnAdd).performClick();
        BaseActivity up = follow(a);
        ((EditText) up.findViewById(R.id.editTitle)).setText(title);
        ((EditText) up.findViewById(R.id.editContent)).setText(content);
        // The map screen's centre is set by calling onCameraChangeFinish directly at latitude
        // 26.18, longitude 119.21 and zoom 15; OK then hands it back to the form.
        up.findViewById(R.id.btnLocation).performClick();
        MapLocationActivity map = (MapLocationActivity) follow(up);
        map.onCameraChangeFinish(new CameraPosition(new LatLng(26.18, 119.21), 15, 0, 0));
        map.findViewById(R.id.btnOK).performClick();
        // The contents "photo" and "video" are what newReportIsStoredWithItsFilesAndListed later
        // compares against the stored files.
        capture(up, "拍摄照片", "photo");
        capture(up, "拍摄视频", "video");
        assertEquals("附件(2)", ((TextView) up.findViewById(R.id.tvMediaCount)).getText().toString());
        return up;
    }

    /** The screen that the activity started, set up. */
    public static BaseActivity follow(Activity a) throws Exception {
        // getNextStartedActivity consumes the Intent, so successive calls follow successive
        // starts; the class is loaded by name so the new activity gets that same Intent with its
        // extras.
        Intent it = shadowOf(a).getNextStartedActivity();
        return (BaseActivity) opened(Robolectric.buildActivity(
                Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)).setup().get();
    }

    /** Picks the action in the add tile's sheet; the camera or recorder writes the text as the file. */
    private static void capture(Activity up, String action, String text) throws Exception {
        GridView grid = (GridView) up.findViewById(R.id.gridView);
        // The add tile is taken to be second from the end of the grid, however many attachments
        // come before it.
        int add = grid.getCount() - 2;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        // The sheet entry is found by its visible label in the latest dialog's view tree.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action).performClick();
        IntentForResult shot = shadowOf(up).getNextStartedActivityForResult();
        // One kind of capture Intent carries a plain EXTRA_PATH string, the other a
        // MediaStore.EXTRA_OUTPUT Uri; either way the file goes where the screen asked.
        String path = shot.intent.hasExtra("EXTRA_PATH") ? shot.intent.getStringExtra("EXTRA_PATH")
                : ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
        // RESULT_OK with no data returned, so the screen must read the file from the path it chose
        // itself.
        shadowOf(up).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /**
     * Depth-first, pre-order search; it returns the first TextView whose text matches exactly, or
     * null if none does.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof check sits in the loop condition, so leaf views skip the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the upload service that the screen started as the system does: destroyed once it stops itself. */
    public static void runService(Activity up) throws Exception {
        // Consuming the started-service Intent lets a second call in sendAndRetry pick up the
        // restart.
        Intent it = shadowOf(up).getNextStartedService();
        ServiceController<?> s = Robolectric.buildService(
                Class.forName(it.getComponent().getClassName()).asSubclass(android.app.Service.class), it).create();
        // Flags 0, start id 1.
        s.startCommand(0, 1);
        // The service is destroyed only after stopSelf, matching the system's order.
        waitUntil(() -> shadowOf(s.get()).isStoppedBySelf());
        s.destroy();
    }

    /** Waits for the dialog with this message and presses its positive button. */
    public static void answer(String message) throws Exception {
        // getMessage returns a CharSequence, hence String.valueOf. Matching on the message means
        // an earlier dialog with other text does not end the wait.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button click posted to the main thread before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The upload's end: the progress closed, "上传成功" confirmed, the screen closed. */
    public static void uploaded(Activity up) throws Exception {
        answer("上传成功");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof CustomProgressDialog && d.isShowing());
        }
        assertTrue(up.isFinishing());
    }

    /** A finger's tap on the middle of the view, given to its window: it reaches what is drawn on top there. */
    public static void touch(View v) {
        // Idling first lets pending layout finish, so the position and size used below are real.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // For example, a view at (100, 200) that is 80 by 40 gives (140, 220).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // DOWN at time 0 and UP at 50 ms at the same point with meta state 0 form a tap; because
        // it is sent to the root, hit-testing decides which view gets it.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JSON of the row with this title. */
    private JSONObject item(String title) {
        // getItem returns the row's JSONObject; its position comes from titles, so the title must
        // be present.
        return (JSONObject) list.lvDisasterRecord.getAdapter().getItem(titles(list).indexOf(title));
    }

    @Test
    public void listShowsTheWindowsReportsAndOneOpensWithItsMedia() throws Exception {
        List<String> titles = titles(list);
        // The default window holds both of these reports, in this order, but not the older one
        // checked below.
        assertTrue(titles.indexOf("荆溪镇山体滑坡") >= 0);
        assertTrue(titles.indexOf("荆溪镇山体滑坡") < titles.indexOf("大湖乡道路塌方"));
        assertFalse(titles.contains("上街镇内涝"));
        // A start six days back brings the older report (five days before the server's start) in.
        list.editStartTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:00").format(new Date(System.currentTimeMillis() - 6 * 86400000L)));
        list.btnOK.performClick();
        waitUntil(() -> titles(list).contains("上街镇内涝"));

        BaseActivity r = record(list, "荆溪镇山体滑坡", 2);
        assertEquals("关东村后山滑坡约200方，冲毁房屋1间", ((TextView) r.findViewById(R.id.editContent)).getText().toString());
        assertEquals("荆溪镇关东村", ((TextView) r.findViewById(R.id.btnLocation)).getText().toString());
        // When an existing record is viewed, its right button is hidden.
        assertEquals(View.GONE, r.getBtnRight().getVisibility());
        // Each file is downloaded under its own name and opened.
        GridView grid = (GridView) r.findViewById(R.id.gridView);
        for (int i = 0; i < 2; i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            grid.performItemClick(tile, i, i);
            // Polled on the application, since the viewer does not start within the click itself.
            waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            // The tile's danger_item_value tag holds its MediaModel; for example ".../x/a.jpg"
            // gives "a.jpg", which the viewer's path must end with.
            String url = ((MediaModel) tile.getTag(R.id.danger_item_value)).getFilePath();
            String name = url.substring(url.lastIndexOf('/') + 1);
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath().endsWith("/media/download/" + name));
        }
    }

    @Test
    public void theTimePanelOpensOverAnEmptyWindow() throws Exception {
        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd HH:00");
        // The right button opens the time panel.
        list.getBtnRight().performClick();
        // A window from 30 to 29 days back is expected to hold no reports.
        list.editStartTime.setText(hour.format(new Date(System.currentTimeMillis() - 30 * 86400000L)));
        list.editEndTime.setText(hour.format(new Date(System.currentTimeMillis() - 29 * 86400000L)));
        list.btnOK.performClick();
        waitUntil(() -> list.lvDisasterRecord.getAdapter().getCount() == 0);
        // "暂无数据" is shown; the panel opened again takes a tap on its query button.
        list.getBtnRight().performClick();
        list.editStartTime.setText(hour.format(new Date(System.currentTimeMillis() - 6 * 86400000L)));
        list.editEndTime.setText(hour.format(new Date(System.currentTimeMillis() + 3600000L)));
        // touch rather than performClick, so the tap has to land on the button as drawn over the
        // empty list.
        touch(list.btnOK);
        waitUntil(() -> titles(list).contains("上街镇内涝"));
    }

    @Test
    public void newReportIsStoredWithItsFilesAndListed() throws Exception {
        BaseActivity up = compose(list, "洋里乡山洪", "洋里村溪水暴涨冲毁便桥");
        up.getBtnRight().performClick();
        runService(up);
        uploaded(up);
        // The new report must be the first row drawn.
        waitUntil(() -> "洋里乡山洪".equals(firstDrawn(list)));
        // Both values come from the map centre set in compose, with longitude first.
        assertEquals("119.21", item("洋里乡山洪").getString("LGTD"));
        assertEquals("经度纬度119.21,26.18", item("洋里乡山洪").getString("POSITION"));
        BaseActivity r = record(list, "洋里乡山洪", 2);
        GridView grid = (GridView) r.findViewById(R.id.gridView);
        for (int i = 0; i < 2; i++) {
            MediaModel m = (MediaModel) grid.getAdapter().getItem(i);
            // "image" files must hold "photo" and the other file "video", as capture wrote them.
            assertEquals(m.getFileType().equals("image") ? "photo" : "video", get(m.getFilePath()));
        }
    }

    @Test
    public void failedFilesAreSentAgainWithoutTheText() throws Exception {
        // An array so the lambda can increment the count of text uploads.
        int[] texts = {0};
        Handler county = server.module(CountyData.class);
        server.route("/m/county/upload", r -> {
            texts[0]++;
            county.handle(r);
        });
        // The photos fail, the video goes through.
        server.route("/m/county/media_upload", r -> {
            // Any other DocType is passed on to the normal handler.
            if ("1".equals(r.param("DocType"))) {
                r.error(503, "busy");
            } else {
                county.handle(r);
            }
        });
        try {
            sendAndRetry("白沙镇堤防决口", "白沙村堤防决口10米", county);
        } finally {
            server.route("/m/county/media_upload", county);
            server.route("/m/county/upload", county);
        }
        // The retry resent only the files; the report text went up exactly once.
        assertEquals(1, texts[0]);
        waitUntil(() -> titles(list).contains("白沙镇堤防决口"));
        record(list, "白沙镇堤防决口", 2);
    }

    @Test
    public void photoAndVideoThatBothFailAreBothSentAgain() throws Exception {
        Handler county = server.module(CountyData.class);
        // Every attachment fails on the first send.
        server.route("/m/county/media_upload", r -> r.error(503, "busy"));
        try {
            sendAndRetry("廷坪乡山洪", "廷坪村便桥冲毁", county);
        } finally {
            server.route("/m/county/media_upload", county);
        }
        waitUntil(() -> titles(list).contains("廷坪乡山洪"));
        record(list, "廷坪乡山洪", 2);
    }

    /** Sends a new report whose files fail, then answers the retry once the files go through. */
    private void sendAndRetry(String title, String text, Handler county) throws Exception {
        BaseActivity up = compose(list, title, text);
        up.getBtnRight().performClick();
        runService(up);
        // Pressing yes starts the service again, which the second runService below runs.
        answer("附件上传失败,是否重新上传？");
        // The route is restored before the retry so the files go through this time.
        server.route("/m/county/media_upload", county);
        runService(up);
        uploaded(up);
    }

    /**
     * Native graphics makes bitmap decoding real. 1,100,000 bytes of 'x' are not an image, so the
     * attachment must keep the file at its full length.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void largePhotoThatDoesNotDecodeIsAttachedAsTaken() throws Exception {
        list.findViewById(R.id.btnAdd).performClick();
        BaseActivity up = follow(list);
        // A char array starts as all '\0', and replacing those with 'x' gives 1,100,000 one-byte
        // UTF-8 characters.
        capture(up, "拍摄照片", new String(new char[1100000]).replace('\0', 'x'));
        MediaModel m = (MediaModel) ((GridView) up.findViewById(R.id.gridView)).getAdapter().getItem(0);
        assertEquals(1100000, new File(m.getFilePath()).length());
    }
}
