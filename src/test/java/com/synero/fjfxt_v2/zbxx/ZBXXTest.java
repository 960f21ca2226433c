/*
 * Runs the duty roster screens under Robolectric against the test server. open starts ZBXXActivity
 * with no stored choice, which finishes and hands over to the week table ZBXXHActivity. checkWeek
 * compares that grid, rows by role in ROLES and columns by day in DAYS, with the roster the server
 * returns for the week in the header. The tests page between weeks and follow names to the person
 * they open. They also switch to the list layout by storing a choice, check the person detail and
 * its dial buttons, and drive ZBXXATableAdapter directly.
 */
package com.synero.fjfxt_v2.zbxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ZBXXTest extends StandInTestBase {
    /** The answer's name keys in the order of the week table's rows (带班 ... 值班司机). */
    private static final String[] ROLES = {"leader_name", "day_duty_first", "day_duty_second", "day_duty_third",
            "night_duty_first", "night_duty_second", "night_duty_third", "driver_name"};
    /**
     * Cell ids for the seven days, Monday first; each row view of the week grid carries one cell
     * per id, and day d is read from DAYS[d].
     */
    private static final int[] DAYS = {R.id.zbxx_table_row1, R.id.zbxx_table_row2, R.id.zbxx_table_row3,
            R.id.zbxx_table_row4, R.id.zbxx_table_row5, R.id.zbxx_table_row6, R.id.zbxx_table_row7};
    /**
     * Set in open and shared by every test: the week table and its grid.
     */
    private ZBXXHActivity week;
    private GridView grid;

    /** Opened from the menu with no stored choice: the week table (ZBXXHActivity) takes over. */
    @Before
    public void open() throws Exception {
        ZBXXActivity menu = Robolectric.buildActivity(ZBXXActivity.class,
                new Intent().putExtra("APP", app("fzuser", "fz123456", "zbxx"))).setup().get();
        // With no stored choice the menu finishes itself at once, leaving the week table it
        // started.
        assertTrue(menu.isFinishing());
        week = started(menu, ZBXXHActivity.class);
        grid = (GridView) week.findViewById(R.id.gridview);
        // Waits for the grid's adapter, which the tests take as the table having loaded.
        waitUntil(() -> grid.getAdapter() != null);
    }

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The first day of the week shown, checked to be a Monday with its Sunday. */
    private LocalDate shown() {
        // The header holds two ISO dates joined by 至, e.g. 2024-07-01至2024-07-07; a Monday start
        // and a Sunday six days on are both asserted.
        String[] w = text(week, R.id.zbxx_tv_time).split("至");
        LocalDate st = LocalDate.parse(w[0]);
        assertEquals(DayOfWeek.MONDAY, st.getDayOfWeek());
        assertEquals(st.plusDays(6), LocalDate.parse(w[1]));
        return st;
    }

    private static JsonArray roster(LocalDate st) throws Exception {
        // Asks for the seven days st to st+6 ordered by time, so index d of the answer is day d of
        // the week shown.
        return JsonParser.parseString(get(server.base() + "/basic/common-data?key=select_comapi_duty_person_list&time=["
                + st + "," + st.plusDays(6) + "]&orderby=time")).getAsJsonObject().getAsJsonArray("data");
    }

    private static String name(JsonObject day, String key) {
        // A role with no key in a day's answer is expected as "-" in its cell.
        return day.has(key) ? day.get(key).getAsString() : "-";
    }

    /** Checks the table against the server's roster of the week shown. */
    private void checkWeek() throws Exception {
        LocalDate st = shown();
        JsonArray days = roster(st);
        assertEquals(7, days.size());
        int[] dates = {R.id.zbxx_table_row21, R.id.zbxx_table_row22, R.id.zbxx_table_row23, R.id.zbxx_table_row24,
                R.id.zbxx_table_row25, R.id.zbxx_table_row26, R.id.zbxx_table_row27};
        ListAdapter a = grid.getAdapter();
        // One grid item per role, eight in all, each a row spanning the seven days.
        assertEquals(ROLES.length, a.getCount());
        for (int d = 0; d < 7; d++) {
            // The date row shows the day of month in two digits, e.g. 2024-07-01 as 01.
            assertEquals(String.format("%02d", st.plusDays(d).getDayOfMonth()), text(week, dates[d]));
            for (int r = 0; r < ROLES.length; r++) {
                // Row r, column d must show the name under ROLES[r] on day d, or "-" when that day
                // lacks it.
                assertEquals(name(days.get(d).getAsJsonObject(), ROLES[r]), text(a.getView(r, null, grid), DAYS[d]));
            }
        }
    }

    /**
     * Clicks a week button and waits until the grid holds a different adapter object, the sign
     * that the new week has loaded.
     */
    private void turn(int button) throws Exception {
        ListAdapter old = grid.getAdapter();
        week.findViewById(button).performClick();
        waitUntil(() -> grid.getAdapter() != old);
    }

    @Test
    public void weekAndItsNeighbour() throws Exception {
        LocalDate st = shown();
        checkWeek();
        turn(R.id.zbxx_btn_nextweek);
        assertEquals(st.plusDays(7), shown());
        checkWeek();
        // One step back returns to the first week; the second reaches the week before, st minus 7
        // days.
        turn(R.id.zbxx_btn_lastweek);
        turn(R.id.zbxx_btn_lastweek);
        assertEquals(st.minusDays(7), shown());
        checkWeek();

        // a name opens its person; an empty cell (夜班3人 is never filled) opens nothing
        JsonObject monday = roster(st.minusDays(7)).get(0).getAsJsonObject();
        // Row 1 is day_duty_first, so its Monday cell must start the person screen with that day's
        // day_duty_first_id.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.zbxx_table_row1).performClick();
        assertEquals(monday.get("day_duty_first_id").getAsString(),
                shadowOf(week).getNextStartedActivity().getStringExtra("TXL_PERSON"));
        // Row 6 is night_duty_third.
        grid.getAdapter().getView(6, null, grid).findViewById(R.id.zbxx_table_row1).performClick();
        assertNull(shadowOf(week).getNextStartedActivity());
    }

    @Test
    public void switchToTheListAndAPersonsDetail() throws Exception {
        ListView types = (ListView) week.findViewById(R.id.listType);
        // Choosing the second type and searching stores 1 as IWT in the HXZX preferences,
        // selecting the list layout.
        types.setItemChecked(1, true);
        week.findViewById(R.id.btnSearch).performClick();
        assertEquals(1, week.getSharedPreferences("HXZX", Context.MODE_PRIVATE).getInt("IWT", 0));
        ZBXXActivity list = started(week, ZBXXActivity.class);
        // With a stored choice the list activity stays open instead of handing over.
        assertFalse(list.isFinishing());
        GridView days = (GridView) list.findViewById(R.id.gridview);
        waitUntil(() -> days.getAdapter() != null);
        JsonArray roster = roster(LocalDate.parse(text(list, R.id.zbxx_tv_time).split("至")[0]));
        // In the list each grid item is one day: seven items, index 6 being Sunday, whose first
        // row shows 日 and third row the leader's name.
        assertEquals(7, days.getAdapter().getCount());
        android.view.View sunday = days.getAdapter().getView(6, null, days);
        JsonObject day = roster.get(6).getAsJsonObject();
        assertEquals("日", text(sunday, R.id.zbxx_table_row1));
        assertEquals(day.get("leader_name").getAsString(), text(sunday, R.id.zbxx_table_row3));
        // beside the days, which duty each row is, level with the row
        ListView titles = (ListView) list.findViewById(R.id.listview);
        // Title index 1 is 值班领导 and index 8 is 驾驶员, matching cell rows 3 and 10: title i sits
        // beside cell row i+2 of a day column.
        waitUntil(() -> titles.getChildCount() == 9);
        assertEquals("值班领导", text(titles.getChildAt(1), R.id.tvValue));
        assertEquals("驾驶员", text(titles.getChildAt(8), R.id.tvValue));
        android.view.View driver = days.getChildAt(0).findViewById(R.id.zbxx_table_row10);
        int[] title = new int[2];
        int[] cell = new int[2];
        titles.getChildAt(8).getLocationInWindow(title);
        driver.getLocationInWindow(cell);
        // Same y in the window and same height, so each title sits level with its row of cells.
        assertEquals(cell[1], title[1]);
        assertEquals(driver.getHeight(), titles.getChildAt(8).getHeight());

        // Tapping Sunday's leader opens that person's detail.
        sunday.findViewById(R.id.zbxx_table_row3).performClick();
        ZBXXDetailActivity person = started(list, ZBXXDetailActivity.class);
        waitUntil(() -> text(person, R.id.tvUsername).equals(day.get("leader_name").getAsString()));
        // Finds the contact whose _id equals the leader's id; get() fails the test when none
        // matches.
        JsonObject contact = JsonParser.parseString(get(server.base() + "/m/txl/list")).getAsJsonObject()
                .getAsJsonArray("data").asList().stream().map(e -> e.getAsJsonObject())
                .filter(c -> c.has("_id") && c.get("_id").getAsString().equals(day.get("leader_id").getAsString()))
                .findFirst().get();
        String mobile = contact.get("mobileid").getAsString();
        assertEquals(mobile, text(person, R.id.tvMobile));
        assertEquals(contact.get("workunit").getAsString(), text(person, R.id.tvDanwei));
        person.findViewById(R.id.ibMobile).performClick();
        // Each button starts an intent whose data is the mobile number prefixed with tel: or
        // smsto:.
        assertEquals("tel:" + mobile, shadowOf(person).getNextStartedActivity().getDataString());
        person.findViewById(R.id.ibSms).performClick();
        assertEquals("smsto:" + mobile, shadowOf(person).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPersonWithoutDeskPhoneShowsDashesAndDialsNothing() throws Exception {
        // 张敏 (14) has a mobile but no desk phone.
        ZBXXDetailActivity person = Robolectric.buildActivity(ZBXXDetailActivity.class, new Intent()
                .putExtra("TXL_PERSON", "14").putExtra("APP", app("fzuser", "fz123456", "zbxx"))).setup().get();
        waitUntil(() -> text(person, R.id.tvUsername).equals("张敏"));
        // A missing desk phone shows -- and its dial button starts no activity.
        assertEquals("--", text(person, R.id.tvTelphone));
        person.findViewById(R.id.ibTelPhone).performClick();
        assertNull(shadowOf(person).getNextStartedActivity());
    }

    @Test
    public void aTappedCellOfTheDutyTableGivesTheIdOfTheNameShown() throws Exception {
        JSONObject day = new JSONObject();
        for (int i = 0; i < ROLES.length; i++) {
            // For i = 0 this puts leader_name 名0 and leader_id id0; day_duty_first has no _name,
            // so its id key becomes day_duty_first_id.
            day.put(ROLES[i], "名" + i).put(ROLES[i].replace("_name", "") + "_id", "id" + i);
        }
        ArrayList<String> heads = new ArrayList<>(Arrays.asList(ROLES));
        // One day of data with ROLES as the column heads.
        ZBXXATableAdapter adapter = new ZBXXATableAdapter(week, new JSONArray().put(day), heads);
        String[] tapped = new String[1];
        adapter.setCellOnClickLiterner(id -> tapped[0] = id);
        TableFixHeaders table = new TableFixHeaders(week);
        table.setAdapter(adapter);
        // Takes the view nested three levels into the table as one line of cells; the loop checks
        // whatever cells it holds.
        ViewGroup line = (ViewGroup) ((ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getChildAt(1);
        for (int column = 0; column < line.getChildCount(); column++) {
            line.getChildAt(column).performClick();
            // Each cell text is 名 followed by the index, so dropping its first character gives the
            // index: a cell showing 名3 must report id3.
            assertEquals("id" + text(line.getChildAt(column), R.id.tvValue).substring(1), tapped[0]);
        }
    }
}
