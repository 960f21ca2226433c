/*
 * Opens the county warning table for an account and a chosen county, then checks its header, its
 * rows and one row's detail screen. open sets the area first and then builds the activity, waiting
 * until the table has lines. rows digs two wrapper levels into mWarnTable to reach the layout that
 * holds one child per line, and line reads that line's cell texts.
 */
package com.synero.fjfxt_v2.county.warn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.common.config.MenuConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WarnTest extends StandInTestBase {
    private WarnListActivity warn;

    @Before
    public void open() throws Exception {
        // The county the login chose.
        area("350121", null, null);
        // setup runs create, start and resume before the table is polled.
        warn = (WarnListActivity) Robolectric.buildActivity(MenuConfig.MENUACTIVITY.get("warn$county"),
                new Intent().putExtra("APP", app("mhuser", "mh123456", "warn$county"))).setup().get();
        // Waits for at least the header line to appear.
        waitUntil(() -> rows().getChildCount() > 0);
    }

    /** The table's lines: the header, then a line a warning. */
    private ViewGroup rows() {
        return (ViewGroup) ((ViewGroup) warn.mWarnTable.getChildAt(0)).getChildAt(0);
    }

    private List<String> line(int i) {
        List<String> cells = new ArrayList<>();
        ViewGroup line = (ViewGroup) rows().getChildAt(i);
        for (int c = 0; c < line.getChildCount(); c++) {
            // String.valueOf turns each cell's CharSequence into a String.
            cells.add(String.valueOf(((TextView) line.getChildAt(c)).getText()));
        }
        return cells;
    }

    @Test
    public void tableShowsTheCountysWarningsAndACellOpensItsDetail() throws Exception {
        assertEquals(Arrays.asList("行政区划", "预警名称", "预警等级", "预警状态", "开始时间", "结束时间"), line(0));
        // The header plus two warnings.
        assertEquals(3, rows().getChildCount());
        assertEquals(Arrays.asList("荆溪镇", "荆溪镇山洪准备转移预警", "准备转移", "发布"), line(1).subList(0, 4));
        assertEquals("", line(1).get(5));
        assertEquals("大湖乡", line(2).get(0));
        assertTrue(line(2).get(5), line(2).get(5).matches("\\d\\d月\\d\\d日\\d\\d时"));

        ((ViewGroup) rows().getChildAt(2)).getChildAt(3).performClick();
        WarnDetailActivity detail = started(warn, WarnDetailActivity.class);
        assertEquals("大湖乡", detail.mTvADNM.getText().toString());
        // Ten field rows: index 9 is the description and index 6 is the end time, shown in full
        // date and time.
        assertEquals(10, detail.mLinearDetail.getChildCount());
        View desc = detail.mLinearDetail.getChildAt(9);
        assertEquals("预警说明", ((TextView) desc.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("3小时降雨110毫米", ((TextView) desc.findViewById(R.id.tvValue)).getText().toString());
        String end = ((TextView) detail.mLinearDetail.getChildAt(6).findViewById(R.id.tvValue)).getText().toString();
        assertTrue(end, end.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void anEarlierStartBringsOlderWarnings() throws Exception {
        warn.mEditStartTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:00").format(new Date(System.currentTimeMillis() - 5 * 86400000L)));
        warn.btnOK.performClick();
        // A start five days back adds a third warning below the two, so four lines including the
        // header.
        waitUntil(() -> rows().getChildCount() == 4);
        assertEquals("甘蔗街道", line(3).get(0));
    }
}
