/*
 * Walks the contact directory: the unit tree, a person's details with call and SMS buttons,
 * stepping back one level at a time, search, and a unit with nothing under it. open() grants the
 * call and SMS permissions before launching, then waits until the three root units are listed.
 * Rows are read by building each adapter view, so names() returns every row in order, not only
 * those on screen.
 */
package com.synero.fjfxt_v2.txl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TXLTest extends StandInTestBase {
    /**
     * The three top-level units the server returns, in display order.
     */
    private static final List<String> ROOT = Arrays.asList("省防汛抗旱指挥部办公室", "福州市防汛办", "省气象台");
    private String app;
    private TXLActivity txl;
    private ListView list;

    @Before
    public void open() throws Exception {
        // The permissions are granted before launch, so the detail screens' buttons can start
        // their intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.SEND_SMS);
        app = app("fzuser", "fz123456", "txl");
        txl = launch(app);
        list = (ListView) txl.findViewById(R.id.list);
        waitUntil(() -> names(list).equals(ROOT));
    }

    private static TXLActivity launch(String app) {
        return Robolectric.buildActivity(TXLActivity.class, new Intent().putExtra("APP", app)).setup().get();
    }

    /** The texts that the list's rows show. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvadnm)).getText().toString());
        }
        return names;
    }

    private void click(String name) {
        // indexOf gives -1 for a missing name, which makes getView fail; callers only pass names
        // they have already waited for.
        int i = names(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a button and returns the phone or SMS intent it starts, null for none. */
    private static String uri(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // Joins the action and the data with a space, so a call to tel:13900000014 reads
        // android.intent.action.CALL tel:13900000014.
        return i == null ? null : i.getAction() + " " + i.getData();
    }

    @Test
    public void treeAndPersonThenStoredRows() throws Exception {
        // the thread that stored the rows has ended
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(TXLActivity.class.getName())));
        click("省防汛抗旱指挥部办公室");
        // the unit itself first, then its sub-units, then its people
        List<String> office = Arrays.asList("省防汛抗旱指挥部办公室", "值班室", "水旱灾害防御处", "陈建国", "林海");
        waitUntil(() -> names(list).equals(office));
        click("值班室");
        waitUntil(() -> names(list).equals(Arrays.asList("值班室", "王磊", "张敏", "吴强", "周斌")));
        assertEquals("值班室", text(txl, R.id.tvTitle));

        click("张敏");
        TXLDetailActivity person = started(txl, TXLDetailActivity.class);
        assertEquals("张敏", text(person, R.id.tvUsername));
        assertEquals("值班室", text(person, R.id.tvDanwei));
        assertEquals("福州市鼓楼区东街1号", text(person, R.id.tvAddress));
        // An empty office phone shows as --, and its button at ibTelPhone starts nothing.
        assertEquals("--", text(person, R.id.tvTelphone));
        assertEquals(Intent.ACTION_CALL + " tel:13900000014", uri(person, R.id.ibMobile));
        assertEquals(Intent.ACTION_SENDTO + " smsto:13900000014", uri(person, R.id.ibSms));
        assertNull(uri(person, R.id.ibTelPhone));

        // a level at a time, as a user goes back: the loader never restarts when a second restart
        // comes while the first load is being delivered
        txl.onBackPressed();
        waitUntil(() -> names(list).equals(office));
        txl.onBackPressed();
        waitUntil(() -> names(list).equals(ROOT));

        // a second open reads the stored rows: its TXL address answers nothing
        String broken = new JSONObject(app).put("APPEXT", new JSONObject().put("TXL", server.base() + "/m/txl/none")
                .put("PARENTID", 0)).toString();
        ListView second = (ListView) launch(broken).findViewById(R.id.list);
        waitUntil(() -> names(second).equals(ROOT));
    }

    @Test
    public void search() throws Exception {
        EditText search = (EditText) txl.findViewById(R.id.edit_seach);
        // 林 matches two people; a text holding only a space brings the root units back.
        search.setText("林");
        waitUntil(() -> names(list).equals(Arrays.asList("林海", "林晓")));
        search.setText(" ");
        waitUntil(() -> names(list).equals(ROOT));
    }

    @Test
    public void unitWithNothingUnderItOpensItsDetails() throws Exception {
        // 省气象台 has no sub-units or people, so tapping it opens the unit's details instead of a new
        // level. The list stays at the root, with the title 通讯录.
        click("省气象台");
        TXLUnitDetailActivity unit = started(txl, TXLUnitDetailActivity.class);
        assertEquals("省气象台", text(unit, R.id.tvDanwei));
        assertEquals("0591-83600000", text(unit, R.id.tvFax1));
        assertEquals(Intent.ACTION_CALL + " tel:0591-83600002", uri(unit, R.id.ibPhone2));
        assertEquals(Intent.ACTION_SENDTO + " smsto:0591-83600001", uri(unit, R.id.ibSms1));
        assertNull(uri(unit, R.id.ibPhone3));
        waitUntil(() -> names(list).equals(ROOT));
        assertEquals("通讯录", text(txl, R.id.tvTitle));
    }
}
