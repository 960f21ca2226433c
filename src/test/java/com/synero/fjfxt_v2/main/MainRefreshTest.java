/*
 * Checks that MainActivity checks for an update at most once a day, using the "lasttime" value
 * kept in UpdateSP. Also checks that a MainService run rebuilds the menu after the server hides an
 * application. menu collects the APPCODE of every item page by page, and daysAgo formats a past
 * moment in TimeUtils.DEFAULT_PATTERN so it can be written as lasttime.
 */
package com.synero.fjfxt_v2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.sp.UpdateSP;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.synero.common.androidutils.TimeUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.LoginData;
import standin.UpdateData;

public class MainRefreshTest extends StandInTestBase {

    /**
     * The update dialog must show this message once the server offers version 21.
     */
    private static final String MSG = "1.新增台风路径；2.修复已知问题。";

    /** The codes of the menu's items, page by page. */
    private static List<String> menu(MainActivity m) throws Exception {
        ViewPager pager = (ViewPager) m.findViewById(R.id.menu_gridview);
        List<String> codes = new ArrayList<>();
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            // Each page is instantiated only to read its items, then destroyed again at the end of
            // the loop.
            GridView page = (GridView) pager.getAdapter().instantiateItem(pager, p);
            for (int i = 0; i < page.getCount(); i++) {
                codes.add(((JSONObject) page.getItemAtPosition(i)).getString("APPCODE"));
            }
            pager.getAdapter().destroyItem(pager, p, page);
        }
        return codes;
    }

    private static String daysAgo(double days) {
        // The days are converted to milliseconds and truncated to long: 0.05 gives 4,320,000 ms
        // (72 minutes), and 1.01 gives 87,264,000 ms.
        return TimeUtils.date2String(new Date(System.currentTimeMillis() - (long) (days * 86400000)), TimeUtils.DEFAULT_PATTERN);
    }

    @Test
    public void firstRunRecordsTheTimeAndDoesNotCheck() throws Exception {
        server.module(UpdateData.class).setVersion(21, "2.1");
        MainActivity m = signIn("350100", "fzuser", "fz123456");
        Date last = TimeUtils.string2Date(new UpdateSP(m).getString("lasttime", ""));
        // The first run stores a lasttime within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - last.getTime()) < 60000);
        // Twenty-five rounds of a 20 ms sleep and a looper idle give a check about half a second
        // to show a dialog it must not show.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void checksForUpdateOnceADay() throws Exception {
        server.module(UpdateData.class).setVersion(21, "2.1");
        UpdateSP sp = new UpdateSP(RuntimeEnvironment.getApplication());
        String hourAgo = daysAgo(0.05);
        sp.setValue("lasttime", hourAgo);
        MainActivity m = signIn("350100", "fzuser", "fz123456");
        // Less than a day after the last check, lasttime is left unchanged.
        assertEquals(hourAgo, sp.getString("lasttime", ""));

        String dayAgo = daysAgo(1.01);
        sp.setValue("lasttime", dayAgo);
        // A new activity on the same intent sees lasttime over a day old, so it checks, shows the
        // dialog and rewrites lasttime.
        Robolectric.buildActivity(MainActivity.class, m.getIntent()).setup();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(MSG, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotEquals(dayAgo, sp.getString("lasttime", ""));
    }

    @Test
    public void backgroundRefreshRebuildsTheMenu() throws Exception {
        final MainActivity m = signIn("350100", "fzuser", "fz123456");
        assertTrue(menu(m).contains("tflj"));
        // The menu activity has started MainService, and its intent is reused to run the service
        // by hand.
        Intent service = shadowOf(m).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        server.module(LoginData.class).setAppShow("tflj", false);
        try {
            // The service is created and a start command is delivered directly, which triggers the
            // refresh.
            Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
            waitUntil(() -> !menu(m).contains("tflj"));
            // Thirteen codes remain once tflj is hidden.
            assertEquals(13, menu(m).size());
        } finally {
            server.module(LoginData.class).setAppShow("tflj", true);
        }
    }
}
