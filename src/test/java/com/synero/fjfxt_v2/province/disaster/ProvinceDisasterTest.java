/*
 * Tests the province disaster report list, the record view, and new reports with their files,
 * using helpers shared with DisasterTest. The @Before method stores user id 101 and launches the
 * list as fjadmin with the disaster$province module code. The failed-upload test reroutes two
 * server paths, counts the media uploads through a wrapper, and puts the module's handler back in
 * finally.
 */
package com.synero.fjfxt_v2.province.disaster;

import static com.synero.fjfxt_v2.county.disaster.DisasterTest.answer;
import static com.synero.fjfxt_v2.county.disaster.DisasterTest.compose;
import static com.synero.fjfxt_v2.county.disaster.DisasterTest.launch;
import static com.synero.fjfxt_v2.county.disaster.DisasterTest.firstDrawn;
import static com.synero.fjfxt_v2.county.disaster.DisasterTest.record;
import static com.synero.fjfxt_v2.county.disaster.DisasterTest.runService;
import static com.synero.fjfxt_v2.county.disaster.DisasterTest.titles;
import static com.synero.fjfxt_v2.county.disaster.DisasterTest.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.sp.LocalData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.DisasterData;
import standin.Handler;

public class ProvinceDisasterTest extends StandInTestBase {
    private DisasterRecordListActivity list;

    @Before
    public void open() throws Exception {
        // The user id is set before launch; newReportSendsTheFilesThenTheReport expects it as usr.
        new LocalData(RuntimeEnvironment.getApplication()).setUserid("101");
        list = (DisasterRecordListActivity) launch("fjadmin", "<PROVINCE_PASSWORD>", "disaster$province");
    }

    private JSONObject item(String title) {
        // The item is found by the title's index in titles(list), so it assumes the title appears
        // once.
        return (JSONObject) list.lvDisasterRecord.getAdapter().getItem(titles(list).indexOf(title));
    }

    @Test
    public void listShowsTheWindowsReportsAndOneOpensWithItsMedia() throws Exception {
        assertTrue(titles(list).contains("建瓯市房屋倒塌"));
        // The list holds the 建瓯市 report but not the 永泰县 one.
        assertFalse(titles(list).contains("永泰县农田受淹"));
        BaseActivity r = record(list, "建瓯市房屋倒塌", 2);
        GridView grid = (GridView) r.findViewById(R.id.gridView);
        MediaModel m = (MediaModel) grid.getAdapter().getItem(1);
        assertEquals("jpg", m.getFileType());
        // The file path must be the server base, /m/province/files/, digits and then _现场.jpg.
        assertTrue(m.getFilePath(), m.getFilePath().matches(server.base() + "/m/province/files/\\d+_现场\\.jpg"));
    }

    @Test
    public void newReportSendsTheFilesThenTheReport() throws Exception {
        BaseActivity up = compose(list, "南平市溪水漫堤", "建溪水位超警，堤顶过水");
        // The right button submits, and runService then runs the upload.
        up.getBtnRight().performClick();
        runService(up);
        uploaded(up);
        // The new report must be drawn first in the list.
        waitUntil(() -> "南平市溪水漫堤".equals(firstDrawn(list)));
        JSONObject stored = item("南平市溪水漫堤");
        assertEquals("101", stored.getString("usr"));
        assertEquals("26.18", stored.getString("lttd"));
        // createtime must have the form digits-digits-digitsTdigits:digits:digits, with no time
        // zone.
        assertTrue(stored.getString("createtime").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        GridView grid = (GridView) record(list, "南平市溪水漫堤", 2).findViewById(R.id.gridView);
        for (int i = 0; i < 2; i++) {
            MediaModel m = (MediaModel) grid.getAdapter().getItem(i);
            // Each uploaded file is fetched back, and its body must be "photo" for a jpg and
            // "video" otherwise.
            assertEquals(m.getFileType().equals("jpg") ? "photo" : "video", get(m.getFilePath()));
        }
    }

    @Test
    public void failedReportIsSentAgainWithoutTheFiles() throws Exception {
        // A one-element array lets the lambda increment the count.
        int[] files = {0};
        Handler province = server.module(DisasterData.class);
        // media_upload calls are counted and then passed to the module's own handler.
        server.route("/m/province/media_upload", r -> {
            files[0]++;
            province.handle(r);
        });
        // The report upload answers 503 "busy", so the first attempt fails.
        server.route("/m/province/upload", r -> r.error(503, "busy"));
        try {
            BaseActivity up = compose(list, "顺昌县山洪", "埔上镇山洪冲毁农田");
            up.getBtnRight().performClick();
            runService(up);
            // The retry dialog is confirmed.
            answer("上传失败，是否重新上传？");
            // The real handler is restored before the second service run, so the retry succeeds.
            server.route("/m/province/upload", province);
            runService(up);
            uploaded(up);
        } finally {
            server.route("/m/province/upload", province);
            server.route("/m/province/media_upload", province);
        }
        // The files went up only once, so the retry resent the report alone.
        assertEquals(1, files[0]);
        waitUntil(() -> titles(list).contains("顺昌县山洪"));
        record(list, "顺昌县山洪", 2);
    }
}
