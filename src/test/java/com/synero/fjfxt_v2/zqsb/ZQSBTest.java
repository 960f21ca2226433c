/*
 * Exercises the on-site report flow end to end. ZQSBMessageActivity composes a report from faked
 * camera and recorder results and saves it through ZqsbDao; ZQSBActivity lists it and starts
 * ZQSBUploadService, which the tests run by hand and which posts files and report to the test
 * server. The static ZQSBUploadService.zqsblist is cleared before each test, and one
 * ServiceController is kept across startService calls and destroyed afterwards. Tests rewire the
 * server's /m/zqsb/img route to fail or to block and always restore it, then check list rows, the
 * database and what the server stored for area 350100.
 */
package com.synero.fjfxt_v2.zqsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.ZqsbData;

public class ZQSBTest extends StandInTestBase {
    private ZQSBActivity zqsb;
    /**
     * Null until startService first runs the upload; reused while that service keeps running.
     */
    private ServiceController<ZQSBUploadService> service;

    @Before
    public void open() throws Exception {
        // Camera permission and mounted external storage are set first, as compose photographs
        // through the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The area code as the login leaves it.
        new LocalData(RuntimeEnvironment.getApplication()).setLoginAreaCode("350100");
        // The queue is static and outlives each test, so it is emptied before the activity opens.
        ZQSBUploadService.zqsblist.clear();
        zqsb = opened(Robolectric.buildActivity(ZQSBActivity.class,
                new Intent().putExtra("APP", app("fzuser", "fz123456", "zqsb")))).setup().get();
    }

    @After
    public void close() {
        // Only tests that ran the upload have a service to destroy.
        if (service != null) {
            service.destroy();
        }
    }

    /** Compose from the title bar: title, content, a photo of side px (none for 0), a video. */
    private ZQSBMessageActivity compose(String title, String content, int side, boolean video) throws Exception {
        // The title bar's right button opens the composer.
        zqsb.getBtnRight().performClick();
        ZQSBMessageActivity msg = started(zqsb, ZQSBMessageActivity.class);
        msg.mEtTitle.setText(title);
        msg.mEtContent.setText(content);
        if (side > 0) {
            msg.mImgPicture.performClick();
            IntentForResult shot = shadowOf(msg).getNextStartedActivityForResult();
            // Request code 10 is the photo; EXTRA_OUTPUT must be the FileProvider Uri of the file
            // LocalData names, which the fake camera then writes.
            assertEquals(10, shot.requestCode);
            // The camera writes a noisy JPEG to the file that the activity handed out.
            File out = new File(new LocalData(msg).getImageName());
            assertEquals(FileProvider.getUriForFile(msg, "com.synero.fjfxt_v2", out),
                    shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
            // Seeded by side, so a given size always gives the same noise; random pixels keep JPEG
            // from shrinking them, so a 1000 px side yields a file over 512 KB.
            Random random = new Random(side);
            for (int i = 0; i < side * side; i++) {
                // Pixel i goes to column i % side and row i / side, e.g. i = 1001 with side 1000
                // lands at (1, 1).
                img.setRGB(i % side, i / side, random.nextInt());
            }
            ImageIO.write(img, "jpg", out);
            // The result carries no data: the photo is read from the file the activity handed out.
            shadowOf(msg).receiveResult(shot.intent, Activity.RESULT_OK, null);
        }
        if (video) {
            msg.mImgVideo.performClick();
            IntentForResult rec = shadowOf(msg).getNextStartedActivityForResult();
            assertEquals(11, rec.requestCode);
            // Request code 11 is the video, asked at EXTRA_VIDEO_QUALITY 1, the high-quality
            // setting.
            assertEquals(1, rec.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
            // The recorder keeps the clip itself and answers its Uri.
            File clip = new File(msg.getCacheDir(), "clip.mp4");
            Files.write(clip.toPath(), "ftypmp42 clip".getBytes("UTF-8"));
            // Unlike the photo, the clip comes back as the result's data Uri.
            shadowOf(msg).receiveResult(rec.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        }
        return msg;
    }

    private View row(int i) {
        // Builds a fresh row view from the adapter on each call, so it reflects the current data.
        return zqsb.mList.getAdapter().getView(i, null, zqsb.mList);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs the service that ZQSBActivity started: the running one unless it stopped itself. */
    private void startService() {
        // Takes the service intent ZQSBActivity sent last and checks that it targets the upload
        // service.
        Intent it = shadowOf(zqsb).getNextStartedService();
        assertEquals(ZQSBUploadService.class.getName(), it.getComponent().getClassName());
        // A new controller is built only when none exists or the last service stopped itself;
        // otherwise the running service gets another start command.
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            if (service != null) {
                service.destroy();
            }
            service = Robolectric.buildService(ZQSBUploadService.class, it).create();
        }
        // Runs onStartCommand with flags 0 and start id 0.
        service.startCommand(0, 0);
    }

    /** Runs the upload while the stand-in's IMG endpoint answers 503, until the app logs the error. */
    private void uploadWhileServerFails() throws Exception {
        // Every file upload now answers 503 busy.
        server.route("/m/zqsb/img", r -> r.error(503, "busy"));
        try {
            startService();
            // Waits until the app logs under the tag error; the finally block restores the route
            // so later uploads succeed even if the wait fails.
            waitUntil(() -> !ShadowLog.getLogsForTag("error").isEmpty());
        } finally {
            server.route("/m/zqsb/img", server.module(ZqsbData.class));
        }
    }

    /** The report with this title that the stand-in stored for the area, or null. */
    private static JsonObject stored(String title) throws Exception {
        // Lists reports of area 350100, the code set in open, and returns the first whose title
        // matches.
        JsonObject list = JsonParser.parseString(get(server.base() + "/m/zqsb/list?area_code=350100")).getAsJsonObject();
        for (JsonElement e : list.getAsJsonArray("reports")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void composeSavesReportWithPhotoAndVideo() throws Exception {
        ZQSBMessageActivity msg = compose("闽江水位上涨", "洪山桥水位超警戒", 1000, true);
        // Two attachments: the photo and the clip.
        assertEquals("附件(2)", msg.mTvCount.getText().toString());
        // The photo is over 512 KB: a recompressed copy is attached, shown as a thumbnail.
        View photo = msg.mList.getAdapter().getView(0, null, msg.mList);
        // The name ending in _s.jpg marks the recompressed copy.
        assertTrue(text(photo, R.id.tv_uploadFileName).endsWith("_s.jpg"));
        assertNotNull(((ImageView) photo.findViewById(R.id.img_pic)).getDrawable());

        // Saving closes the composer.
        msg.getBtnRight().performClick();
        assertTrue(msg.isFinishing());
        List<ZqsbModel> saved = new ZqsbDao().getZqsbList();
        assertEquals(1, saved.size());
        assertEquals("洪山桥水位超警戒", saved.get(0).content);
        List<ZqsbFileModel> files = new ZqsbDao().getFileList(saved.get(0).getId().intValue());
        assertEquals("image", files.get(0).filetype);
        // 524288 bytes is 512 KB, so the stored photo is the smaller copy; files come back photo
        // first, then video.
        assertTrue(new File(files.get(0).filepath).length() < 524288);
        assertEquals("video", files.get(1).filetype);
        // The video file keeps the clip's bytes unchanged.
        assertEquals("ftypmp42 clip", new String(Files.readAllBytes(new File(files.get(1).filepath).toPath()), "UTF-8"));
        // The list shows it waiting, queued (buttons off), and the upload service is started.
        assertEquals(1, zqsb.mList.getAdapter().getCount());
        assertEquals("闽江水位上涨", text(row(0), R.id.tvTitle));
        // 0/2: neither of the two attachments has been sent yet.
        assertEquals("0/2", text(row(0), R.id.tvState));
        // The upload button is off while the report sits in the queue.
        assertFalse(row(0).findViewById(R.id.btnUpload).isEnabled());
        // peek leaves the intent queued, so a later startService can still take it.
        assertEquals(ZQSBUploadService.class.getName(), shadowOf(zqsb).peekNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anAttachmentCanBeRemovedBeforeSending() throws Exception {
        ZQSBMessageActivity msg = compose("溪源江漫堤", "堤顶过水", 64, true);
        View delete = msg.mList.getAdapter().getView(0, null, msg.mList).findViewById(R.id.img_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("附件(1)", msg.mTvCount.getText().toString());
        assertEquals("video", ((ZqsbFileModel) msg.mList.getAdapter().getItem(0)).filetype);
    }

    @Test
    public void uploadStoresFilesAndReportAndListMarksItDone() throws Exception {
        // Composes and saves in one step.
        compose("乌龙江堤防渗水", "堤脚渗水约2米", 64, true).getBtnRight().performClick();
        startService();
        // rlInfo turns visible once the upload is done, showing the title in tvTitle2.
        waitUntil(() -> row(0).findViewById(R.id.rlInfo).getVisibility() == View.VISIBLE);
        assertEquals("乌龙江堤防渗水", text(row(0), R.id.tvTitle2));

        ZqsbModel report = new ZqsbDao().getZqsbList().get(0);
        // The saved report is marked ok.
        assertEquals("ok", report.state);
        List<ZqsbFileModel> files = new ZqsbDao().getFileList(report.getId().intValue());
        // Each file's relativePath is the HTML snippet used in the report content: img for the
        // photo, video for the clip.
        assertTrue(files.get(0).relativePath.startsWith("<img src=\"upload/zqsb/"));
        assertTrue(files.get(1).relativePath.startsWith("<video controls=\"controls\" width=\"300px\" height=\"200px\" src=\"upload/zqsb/"));
        JsonObject stored = stored("乌龙江堤防渗水");
        // The stored content is the text in a paragraph followed by the snippets in file order.
        assertEquals("<p>堤脚渗水约2米</p>" + files.get(0).relativePath + files.get(1).relativePath,
                stored.get("content").getAsString());
        // The stand-in keeps each file whole.
        String list = get(server.base() + "/m/zqsb/list");
        for (ZqsbFileModel f : files) {
            // Pulls the src value out of the snippet, e.g. a snippet with src="upload/zqsb/a.jpg"
            // gives upload/zqsb/a.jpg.
            String path = f.relativePath.replaceAll(".*src=\"([^\"]+)\".*", "$1");
            // The server's list must give that path with a size equal to the local file's length;
            // the list text serves as the failure message.
            assertTrue(list, list.contains("\"relative_path\":\"" + path + "\",\"size\":" + new File(f.filepath).length() + "}"));
        }
    }

    @Test
    public void failedUploadStaysOpenAndCanBeSentAgain() throws Exception {
        compose("大樟溪塌方", "公路塌方阻断交通", 64, false).getBtnRight().performClick();
        uploadWhileServerFails();
        // After the failed try the row shows none of one file sent, its upload button is on again,
        // and the server holds nothing.
        assertEquals("0/1", text(row(0), R.id.tvState));
        assertTrue(row(0).findViewById(R.id.btnUpload).isEnabled());
        assertNull(stored("大樟溪塌方"));

        // Resending queues the report again, so the service is run once more.
        row(0).findViewById(R.id.btnUpload).performClick();
        startService();
        waitUntil(() -> row(0).findViewById(R.id.rlInfo).getVisibility() == View.VISIBLE);
        // The stored content begins with the paragraph followed by the photo's img snippet.
        assertTrue(stored("大樟溪塌方").get("content").getAsString().startsWith("<p>公路塌方阻断交通</p><img src=\"upload/zqsb/"));
    }

    @Test
    public void detailShowsReportAndUnsentReportCanBeDeleted() throws Exception {
        compose("山洪灾害", "村道被冲毁", 64, false).getBtnRight().performClick();
        // Leaves an unsent report in the list.
        uploadWhileServerFails();
        // A row click opens the detail with the saved title, content and one .jpg attachment.
        zqsb.mList.performItemClick(row(0), 0, 0);
        ZQSBDetailActivity detail = started(zqsb, ZQSBDetailActivity.class);
        assertEquals("山洪灾害", detail.mEtTitle.getText().toString());
        assertEquals("村道被冲毁", detail.mEtContent.getText().toString());
        assertEquals("附件(1)", detail.mTvCount.getText().toString());
        assertTrue(text(detail.mList.getAdapter().getView(0, null, detail.mList), R.id.tv_uploadFileName).endsWith(".jpg"));

        // Deleting the unsent report empties both the list and the database.
        row(0).findViewById(R.id.btnDelete).performClick();
        assertEquals(0, zqsb.mList.getAdapter().getCount());
        assertTrue(new ZqsbDao().getZqsbList().isEmpty());
    }

    @Test
    public void emptyTitleOrContentIsRefused() throws Exception {
        ZQSBMessageActivity msg = compose("", "有内容", 0, false);
        // Empty title: only the title gets an error.
        msg.getBtnRight().performClick();
        assertEquals("请输入标题", String.valueOf(msg.mEtTitle.getError()));
        assertNull(msg.mEtContent.getError());

        msg.mEtTitle.setText("有标题");
        // Content of blanks counts as empty, so only the content errs; the composer stays open and
        // nothing is saved.
        msg.mEtContent.setText("  ");
        msg.getBtnRight().performClick();
        assertNull(msg.mEtTitle.getError());
        assertEquals("请输入内容", String.valueOf(msg.mEtContent.getError()));
        assertFalse(msg.isFinishing());
        assertTrue(new ZqsbDao().getZqsbList().isEmpty());
    }

    @Test
    public void aReportSentWhileAnotherUploadsIsUploadedToo() throws Exception {
        // The stand-in holds the file uploads until both reports are sent.
        CountDownLatch hold = new CountDownLatch(1);
        // Keeps the real module so the blocking route can pass requests on to it and restore it
        // later.
        ZqsbData img = server.module(ZqsbData.class);
        server.route("/m/zqsb/img", r -> {
            try {
                // Each image request waits here until the latch opens.
                hold.await();
            } catch (InterruptedException e) {
                // Interruption is rethrown as IOException, the checked exception the route handler
                // may throw.
                throw new IOException(e);
            }
            img.handle(r);
        });
        try {
            compose("闽江口大潮", "潮位偏高", 64, false).getBtnRight().performClick();
            startService();
            // An empty queue means the service has taken the first report while its upload is
            // still blocked.
            waitUntil(() -> ZQSBUploadService.zqsblist.isEmpty());
            compose("建溪水位回落", "已退至警戒线下", 64, false).getBtnRight().performClick();
            // The first service has not stopped itself, so startService sends the second report to
            // that same service mid-upload.
            startService();
        } finally {
            // Opens the latch even if a step above fails, so no server thread stays blocked.
            hold.countDown();
            server.route("/m/zqsb/img", img);
        }
        // Both reports must end up stored.
        waitUntil(() -> stored("闽江口大潮") != null && stored("建溪水位回落") != null);
    }
}
