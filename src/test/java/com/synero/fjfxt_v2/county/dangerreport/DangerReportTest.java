/*
 * Robolectric tests of the county danger reports against the CountyData routes of the local
 * server. Before each test a fresh CountyData is routed and the record list is opened, with an
 * AMapRecorder installed between create and start so the markers drawn from the first answer are
 * caught. compose, picker and position, and attach drive the upload screen the way a user does:
 * level, place (via the map screen and a simulated fix) and media. send then runs
 * UploadDataService by hand, and the test checks the end dialog and what the server stored. After
 * each test the routes go back to the server's own CountyData.
 */
package com.synero.fjfxt_v2.county.dangerreport;

import static com.synero.fjfxt_v2.county.disaster.DisasterTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.AMapRecorder;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.county.dangerreport.util.UploadDataService;
import com.synero.fjfxt_v2.county.map.MapLocationWithEnnmActivity;
import com.synero.fjfxt_v2.widget.CustomDialog;
import com.synero.fjfxt_v2.widget.CustomProgressDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CountyData;
import standin.StandInServer;

public class DangerReportTest extends StandInTestBase {
    /**
     * The record list screen, opened in open() and used by every test.
     */
    private DangerRecordListActivity list;
    private AMapRecorder map;
    /**
     * This test's CountyData, kept so a test that reroutes the upload path can route it back to
     * the same data.
     */
    private CountyData county;

    /** The danger list opened from the menu (闽侯县), its records loaded. */
    @Before
    public void open() throws Exception {
        // Camera permission is held from the start, so picking the photo or video item does not
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Downloaded media are written to external storage, which needs a mounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A static list on the service, emptied so entries from an earlier test do not carry over.
        UploadDataService.zqsblist.clear();
        // The county data as the stand-in starts, whatever another test stored.
        route(county = new CountyData(server));
        // Only create() runs here: the recorder has to replace the map's inner object before start
        // and resume let the first answer arrive.
        ActivityController<DangerRecordListActivity> c = opened(Robolectric.buildActivity(DangerRecordListActivity.class,
                new Intent().putExtra("APP", app("mhuser", "mh123456", "danger$county"))).create());
        map = new AMapRecorder(c.get());
        list = c.start().postCreate(null).resume().visible().get();
        // The adapter is set only once the records have come back.
        waitUntil(() -> list.mLvDangerRecord.getAdapter() != null);
    }

    @After
    public void close() {
        // Restores the server's own CountyData for later tests.
        route(server.module(CountyData.class));
    }

    private static void route(CountyData county) {
        // One instance serves all three paths, so the records, uploads and media uploads share its
        // data.
        for (String path : new String[]{"/m/county/", "/m/county/upload", "/m/county/media_upload"}) {
            server.route(path, county);
        }
    }

    private static <T extends Activity> T screen(Class<T> type, Intent intent) {
        // Registered through opened so the screen is destroyed after the test.
        return opened(Robolectric.buildActivity(type, intent).setup()).get();
    }

    /**
     * Reads a private field by reflection; the tests use it to wait until a screen's lists have
     * loaded.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private String row(int i) {
        ListView lv = list.mLvDangerRecord;
        // Each row is a single TextView built fresh by getView with no view to reuse.
        return ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
    }

    private static void click(AdapterView<?> v, int i) {
        // The position also serves as the item id.
        v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
    }

    /** Row i of the list in the latest dialog, picked. */
    private static void pick(int i) {
        // The level, type and station choices all show their items in this same list.
        click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvEnnmType), i);
    }

    /** The view showing this text under v, clicked. */
    private static boolean clickText(View v, String text) {
        // Depth-first: the first view with exactly this text is clicked, and its performClick
        // result, true when a listener handled it, ends the search.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        // The instanceof test in the loop condition lets a plain view end the loop without a cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String records() throws Exception {
        return get(server.base() + "/m/county/danger?list=1");
    }

    private static byte[] bytes(String path) throws Exception {
        // Raw bytes of a file the server holds, compared byte for byte with what the phone sent.
        return new OkHttpClient().newCall(new Request.Builder().url(server.base() + path).build()).execute().body().bytes();
    }

    /** The stand-in's media list of a danger record. */
    private static JSONArray media(String bh) throws Exception {
        // BH is the record key, EnnmType followed by the record ID, for example "SK" + ID.
        return new JSONArray(new OkHttpClient().newCall(new Request.Builder().url(server.base() + "/m/county/media")
                .post(new FormBody.Builder().add("action", "DocManage.P01_DOCUMENTPATH_List").add("BH", bh)
                        .add("Type", "2").add("pageSize", "20").add("pageIndex", "1").build()).build()).execute().body().string());
    }

    /** A new report from the title bar, its lists loaded, a level and a description set. */
    private DangerUploadActivity compose(int level, String text) throws Exception {
        // The second right button of the title bar starts the new-report screen.
        list.getBtnSecondRight().performClick();
        final DangerUploadActivity up = screen(DangerUploadActivity.class, shadowOf(list).getNextStartedActivity());
        // Both lists come from the server; the level button and the type choice need them loaded.
        waitUntil(() -> field(DangerUploadActivity.class, up, "dangerLevelArray") != null
                && field(DangerUploadActivity.class, up, "ennmTypeArray") != null);
        // Level row 1 is "重大险情", as reportAtStationWithPhotoAndVideoIsStoredAndListed checks.
        up.mBtnLevel.performClick();
        pick(level);
        up.mEditContent.setText(text);
        return up;
    }

    /** Type row i picked; the map screen that opens, its camera and a fix at here. */
    private MapLocationWithEnnmActivity picker(DangerUploadActivity up, int type, LatLng here) throws Exception {
        // Type rows as the tests use them: 0 gives reservoir stations, 2 is "水闸" and 3 the custom
        // point.
        up.mBtnPosition.performClick();
        pick(type);
        MapLocationWithEnnmActivity ml = screen(MapLocationWithEnnmActivity.class, shadowOf(up).getNextStartedActivity());
        ((AMap) field(BaseActivity.class, ml, "mAmap")).moveCamera(CameraUpdateFactory.changeLatLng(here));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(here.latitude);
        fix.setLongitude(here.longitude);
        shadowOf((LocationManager) ml.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return ml;
    }

    /** Type row i picked; the map screen gets a fix at 闽侯 and, for a station, picks row station. */
    private void position(DangerUploadActivity up, int type, int station) throws Exception {
        // 26.15, 119.13 lies near the stations; station row 0 is 桐口水库, stored at 26.161, 119.142.
        final MapLocationWithEnnmActivity ml = picker(up, type, new LatLng(26.15, 119.13));
        if (station >= 0) {
            // The nearby stations are loaded from the fix; the location button then lists them for
            // a pick.
            waitUntil(() -> field(MapLocationWithEnnmActivity.class, ml, "mEnnmArray") != null);
            ml.findViewById(R.id.btnLoctionMsg).performClick();
            pick(station);
        } else {
            // A custom point has no station list; the button shows the fix as text starting with
            // "经度纬度".
            waitUntil(() -> ((TextView) ml.findViewById(R.id.btnLoctionMsg)).getText().toString().startsWith("经度纬度"));
        }
        ml.findViewById(R.id.btnOK).performClick();
        // A finishing screen shows the place was accepted and handed back.
        assertTrue(ml.isFinishing());
    }

    /** Action sheet item, its activity for result answered: a photo's JPEG or a clip's Uri. */
    private IntentForResult attach(DangerUploadActivity up, String item, File picked) throws Exception {
        // The grid keeps two fixed items after the attachments; the first of them, at count - 2,
        // opens the action sheet.
        click(up.mGridVMedia, up.mGridVMedia.getAdapter().getCount() - 2);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
        IntentForResult it = shadowOf(up).getNextStartedActivityForResult();
        // Only a camera capture asks for EXTRA_OUTPUT; a JPEG is written there as a camera would,
        // while album and video results carry their file as data instead.
        Uri out = it.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out != null) {
            jpeg(new File(out.getPath()));
        }
        // Delivered to onActivityResult with the request code of the intent the screen started.
        shadowOf(up).receiveResult(it.intent, Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(Uri.fromFile(picked)));
        return it;
    }

    private static File jpeg(File f) throws Exception {
        // 64 x 64 pixels of noise seeded by the file name, so each file differs but is the same on
        // every run.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(f.getName().hashCode());
        for (int i = 0; i < 64 * 64; i++) {
            img.setRGB(i % 64, i / 64, random.nextInt());
        }
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** The button (upload, or a dialog's) pressed; the service it starts runs and stops itself as on a device. */
    private void send(DangerUploadActivity up, View button) throws Exception {
        button.performClick();
        // Runs the posted work of the click, which is what starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent it = shadowOf(up).getNextStartedService();
        assertEquals(UploadDataService.class.getName(), it.getComponent().getClassName());
        // Robolectric records a started service without running it, so it is built and started
        // here.
        final ServiceController<UploadDataService> s = Robolectric.buildService(UploadDataService.class, it).create();
        s.startCommand(0, 0);
        // Destroyed as soon as onHandleIntent is over, before the answers come.
        for (long end = System.currentTimeMillis() + 5000; !shadowOf(s.get()).isStoppedBySelf()
                && System.currentTimeMillis() < end; ) {
            // Polls for up to five seconds for the service to stop itself.
            Thread.sleep(1);
        }
        s.destroy();
    }

    /** The end dialog after an upload (the progress dialog closed). */
    private static CustomDialog end() throws Exception {
        // Waits for a CustomDialog that is showing, which follows the progress dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        // The message is read through the alert dialog shadow; String.valueOf gives "null" when
        // there is none.
        return String.valueOf(((ShadowAlertDialog) shadowOf(d)).getMessage());
    }

    @Test
    public void listShowsRecentRecordsOnMapAndFiltersByTimeAndType() throws Exception {
        // The last three days, newest first, as rows and as markers with info windows.
        assertEquals(2, list.mLvDangerRecord.getAdapter().getCount());
        // Row 0 reads: time (date and clock), place, danger type and remark, each on its own line.
        assertTrue(row(0), row(0).matches("出险时间:\\S+ \\S+\n出险位置:白沙水库\n险情类别:小型病害\n备注:坝顶裂缝"));
        assertTrue(row(1).endsWith("备注:堤脚渗水"));
        List<Marker> markers = map.of(Marker.class);
        assertEquals(2, markers.size());
        // The first marker sits at the first record's coordinates.
        assertEquals(new LatLng(26.132, 119.105), markers.get(0).getPosition());
        // the map opens where the records are: both on screen
        assertEquals(2, ((MapView) list.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
        View info = list.getInfoWindow(markers.get(0));
        // The info window shows the same text as the record's row.
        assertEquals(row(0), ((TextView) info).getText().toString());
        info.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // Tapping it opens the record with UPLOAD_TYPE 2 and the record's JSON, whose ID is 1.
        assertEquals(2, open.getIntExtra("UPLOAD_TYPE", 0));
        assertEquals(1, new JSONObject(open.getStringExtra("data")).getInt("ID"));
        // The drawer's handle hides the list over the map.
        list.mIbMap.performClick();
        assertEquals(View.GONE, list.mLvDangerRecord.getVisibility());

        // The type dialog: the server's types and the custom point; a type applies at the next query.
        list.mTvEnnmType.performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvEnnmType);
        // Three types from the server plus the custom point appended at row 3.
        assertEquals(4, types.getAdapter().getCount());
        assertEquals("自定义点", ((JSONObject) types.getAdapter().getItem(3)).getString("TEXT"));
        pick(2);
        assertEquals("水闸", list.mTvEnnmType.getText().toString());
        // Still two rows: the type applies only at the next query.
        assertEquals(2, list.mLvDangerRecord.getAdapter().getCount());
        // The time panel: six days back; only the sluice's older record is of that type.
        list.getBtnRight().performClick();
        assertEquals(View.VISIBLE, list.mTimeBox.getVisibility());
        // Start six days back, to the hour, in the panel's own format.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:00").format(new Date(System.currentTimeMillis() - 6 * 86400000L));
        list.mEditStartTime.setText(start);
        list.mBtnOK.performClick();
        waitUntil(() -> list.mLvDangerRecord.getAdapter().getCount() == 1);
        assertTrue(row(0).endsWith("备注:闸门锈蚀"));
        // The time line shows the start followed by "~" and the end.
        assertTrue(list.mTvTimeShow.getText().toString().startsWith(start + "~"));
        // The recorder empties on clear, so one marker means the map was cleared before the new
        // answer was drawn.
        assertEquals(1, map.of(Marker.class).size());
    }

    @Test
    public void emptyAnswersLeaveTheTimePanelAndTheMapUsable() throws Exception {
        // No sluice in the last three days: "暂无数据"; the time panel opened over it takes a tap.
        list.mTvEnnmType.performClick();
        pick(2);
        list.getBtnRight().performClick();
        // The default three-day window with the sluice type gives no rows.
        list.mBtnOK.performClick();
        waitUntil(() -> list.mLvDangerRecord.getAdapter().getCount() == 0);
        list.getBtnRight().performClick();
        list.mEditStartTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:00").format(new Date(System.currentTimeMillis() - 6 * 86400000L)));
        // A touch, not performClick, shows the OK button still takes input with the empty message
        // under the panel.
        touch(list.mBtnOK);
        waitUntil(() -> list.mLvDangerRecord.getAdapter().getCount() == 1);

        // No reservoir within 5 km of the fix: the message leaves the map's OK button to tap.
        MapLocationWithEnnmActivity ml = picker(compose(0, "库岸坍塌"), 0, new LatLng(25.5, 118.5));
        // Both the station list (empty here) and the coordinate text must be in place before OK.
        waitUntil(() -> field(MapLocationWithEnnmActivity.class, ml, "mEnnmArray") != null
                && ((TextView) ml.findViewById(R.id.btnLoctionMsg)).getText().toString().startsWith("经度纬度"));
        touch(ml.findViewById(R.id.btnOK));
        assertTrue(ml.isFinishing());
    }

    @Test
    public void reportAtStationWithPhotoAndVideoIsStoredAndListed() throws Exception {
        DangerUploadActivity up = compose(1, "坝坡渗水");
        assertEquals("重大险情", up.mBtnLevel.getText().toString());
        position(up, 0, 0);
        assertEquals("桐口水库", up.mBtnPosition.getText().toString());
        // The photo capture is started with request code 1004, the video capture with 1007.
        assertEquals(1004, attach(up, "拍摄照片", null).requestCode);
        File clip = new File(up.getCacheDir(), "clip.mp4");
        // Any bytes will do; only the file's path and content are compared after upload.
        Files.write(clip.toPath(), "ftypmp42 clip".getBytes("UTF-8"));
        assertEquals(1007, attach(up, "拍摄视频", clip).requestCode);
        assertEquals("附件(2)", up.mTvMediaCount.getText().toString());

        send(up, up.getBtnRight());
        CustomDialog end = end();
        assertEquals("上传成功", message(end));
        // Read by reflection, the progress dialog is checked for its looper, state and final
        // progress.
        CustomProgressDialog progress = (CustomProgressDialog) field(DangerUploadActivity.class, up, "mProDialog");
        // The service's events reach the screen on the main thread, which the progress dialog is
        // then made on (one of the service's thread would never close once that thread ends).
        assertEquals(Looper.getMainLooper(), ((Handler) field(Dialog.class, progress, "mHandler")).getLooper());
        assertFalse(progress.isShowing());
        // The progress reached 100 before the dialog closed.
        assertEquals(100, progress.getProgress());
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The success dialog's positive button closes the report screen.
        assertTrue(up.isFinishing());

        // Stored at the station's place, its files under EnnmType + number, and the list reloaded.
        JSONObject stored = new JSONArray(records()).getJSONObject(0);
        // The place stored is the station's, 26.161, 119.142, not the fix at 26.15, 119.13.
        assertEquals("桐口水库|SK001|SK|重大险情|坝坡渗水|119.142|26.161", stored.getString("CXNM") + "|"
                + stored.getString("RSCD") + "|" + stored.getString("EnnmType") + "|" + stored.getString("XqType")
                + "|" + stored.getString("Remark") + "|" + stored.getDouble("LGTD") + "|" + stored.getDouble("LTTD"));
        JSONArray files = media("SK" + stored.getInt("ID"));
        assertEquals(2, files.length());
        for (int i = 0; i < 2; i++) {
            JSONObject f = files.getJSONObject(i);
            // DOCTYPE 1 marks the image, any other value the video; each list holds one file here.
            File sent = new File((f.getInt("DOCTYPE") == 1 ? UploadDataService.mMediaImageList
                    : UploadDataService.mMediaVideoList).get(0).getFilePath());
            assertEquals(sent.getName(), f.getString("CNAME"));
            assertArrayEquals(Files.readAllBytes(sent.toPath()), bytes("/m/county/files/" + f.getString("PATH")));
        }
        // Two records plus the new one, reloaded after the upload.
        waitUntil(() -> list.mLvDangerRecord.getAdapter().getCount() == 3);
        assertTrue(row(0).endsWith("出险位置:桐口水库\n险情类别:重大险情\n备注:坝坡渗水"));
    }

    @Test
    public void failedUploadIsOfferedAgainAndThenStored() throws Exception {
        // An answer of "0" makes the upload count as failed.
        server.route("/m/county/upload", r -> r.bytes(200, "text/plain", "0".getBytes()));
        DangerUploadActivity up = compose(0, "路面塌陷");
        // Type row 3 is the custom point; -1 means no station is picked.
        position(up, 3, -1);
        attach(up, "从相册中选取", jpeg(new File(up.getCacheDir(), "album.jpg")));
        send(up, up.getBtnRight());
        CustomDialog end = end();
        assertEquals("上传失败,是否重新上传？", message(end));
        assertFalse(((Dialog) field(DangerUploadActivity.class, up, "mProDialog")).isShowing());
        // The failed upload stored nothing.
        assertFalse(records().contains("路面塌陷"));

        // Sent again once the server takes it: a custom point, with its coordinates and STCD.
        server.route("/m/county/upload", county);
        // The failure dialog's positive button starts the service again with the same report.
        send(up, end.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("上传成功", message(end()));
        JSONObject stored = new JSONArray(records()).getJSONObject(0);
        assertEquals("路面塌陷", stored.getString("Remark"));
        assertEquals("O", stored.getString("EnnmType"));
        // A custom point's STCD is "O" followed by six digits.
        assertTrue(stored.getString("STCD").matches("O\\d{6}"));
        // The latitude of the fix, within 0.001.
        assertEquals(26.15, stored.getDouble("LTTD"), 0.001);
        assertEquals("album.jpg", media("O" + stored.getInt("ID")).getJSONObject(0).getString("CNAME"));
    }

    @Test
    public void albumItemWithoutAFilePathAttachesNothing() throws Exception {
        DangerUploadActivity up = compose(0, "路面塌陷");
        Uri item = Uri.parse("content://media/external/images/media/7");
        // An empty cursor means the album item resolves to no file path.
        shadowOf(up.getContentResolver()).setCursor(item, new RoboCursor());
        click(up.mGridVMedia, up.mGridVMedia.getAdapter().getCount() - 2);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册中选取"));
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(item));
        assertEquals("未找到图片", ShadowToast.getTextOfLatestToast());
        // Still just the two fixed grid items: nothing was attached.
        assertEquals(2, up.mGridVMedia.getAdapter().getCount());
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        list.getBtnSecondRight().performClick();
        DangerUploadActivity up = screen(DangerUploadActivity.class, shadowOf(list).getNextStartedActivity());
        // With every field empty, three fields show an error and the missing media is reported by
        // toast.
        up.getBtnRight().performClick();
        assertNotNull(up.mEditContent.getError());
        assertNotNull(up.mBtnLevel.getError());
        assertNotNull(up.mBtnPosition.getError());
        assertEquals("多媒体附件不能为空", ShadowToast.getTextOfLatestToast());
        // A description and a level alone are still refused.
        up.mEditContent.setText("闸门漏水");
        // The level button needs the level list loaded first.
        waitUntil(() -> field(DangerUploadActivity.class, up, "dangerLevelArray") != null);
        up.mBtnLevel.performClick();
        pick(2);
        up.getBtnRight().performClick();
        assertNull(up.mEditContent.getError());
        assertNull(up.mBtnLevel.getError());
        assertNotNull(up.mBtnPosition.getError());
        // The place is still missing, so no upload service is started.
        assertNull(shadowOf(up).getNextStartedService());
    }

    @Test
    public void recordShowsItsMediaAndOpensOne() throws Exception {
        // Opening an existing record shows its fields with no upload button.
        click(list.mLvDangerRecord, 0);
        DangerUploadActivity up = screen(DangerUploadActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("坝顶裂缝|小型病害|白沙水库", up.mEditContent.getText() + "|" + up.mBtnLevel.getText()
                + "|" + up.mBtnPosition.getText());
        assertEquals(View.GONE, up.getBtnRight().getVisibility());
        // The record's media arrive from the server after the screen opens.
        waitUntil(() -> "附件(2)".equals(up.mTvMediaCount.getText().toString()));
        assertEquals(2, up.mGridVMedia.getAdapter().getCount());
        // Grid item 1 is the second attachment; it is downloaded before the view intent is sent.
        click(up.mGridVMedia, 1);
        waitUntil(() -> shadowOf(up).peekNextStartedActivity() != null);
        Intent view = shadowOf(up).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File file = new File(Environment.getExternalStorageDirectory(), "media/download/裂缝近景.png");
        // The file saved under media/download must hold the server's PNG bytes unchanged.
        assertArrayEquals(StandInServer.png("2/SK1/裂缝近景.png"), Files.readAllBytes(file.toPath()));
    }
}
