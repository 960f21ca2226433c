/*
 * Drives the message list screen and its detail and web screens against the test server. The tests
 * check paging order, refresh, item taps and screens opened from a push. Each test starts from
 * open(), which stores a user id and push ids in LocalData and then builds the list activity. It
 * then waits until the first page of 20 rows has arrived. Rows are read by asking the adapter for
 * fresh views, so rows off screen can be checked without a layout pass.
 */
package com.synero.fjfxt_v2.sfwcx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.sp.LocalData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SFWCXTest extends StandInTestBase {
    private String app;
    private SFWCXActivity sfwcx;
    private ListView list;

    @Before
    public void open() throws Exception {
        // These values are stored before buildActivity, because setup() creates, starts and
        // resumes the activity in one call, so anything its first request reads must already be
        // saved.
        LocalData d = new LocalData(RuntimeEnvironment.getApplication());
        d.setUserid("102");
        d.setBaiduAppid("bd-app-9");
        d.setBaiduUserId("bd-user-1");
        app = app("fzuser", "fz123456", "sfwcx");
        sfwcx = Robolectric.buildActivity(SFWCXActivity.class, new Intent().putExtra("APP", app)).setup().get();
        list = (ListView) sfwcx.findViewById(R.id.list);
        // Twenty rows is one full page; the paging test then reaches 40 and finally 46, which is
        // every message the server holds.
        waitUntil(() -> list.getAdapter().getCount() == 20);
    }

    /**
     * Passing a null convertView makes the adapter inflate a new row, so any position below
     * getCount() can be read without layout.
     */
    private String text(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Mimics a drag to the bottom: a touch scroll begins, then the last 8 rows are reported
     * visible. With total 20 this reports first 12, count 8, total 20, which reaches the end; the
     * test then waits for the next page to be appended.
     */
    private void scrollToEnd(int total) throws Exception {
        sfwcx.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        sfwcx.onScroll(list, total - 8, 8, total);
    }

    @Test
    public void newestFirstThenTheNextPagesWhenScrolledToTheEnd() throws Exception {
        // the device's own message (by its push user id) is the newest
        assertEquals("台风预警", text(0, R.id.tvTitle));
        assertEquals("发送时间：2024-06-20 09:30:00", text(0, R.id.tvMsg));
        assertEquals("06月20日", text(0, R.id.tvTime));
        assertEquals("水库调度令第45期", text(1, R.id.tvTitle));
        assertEquals("防御工作通知第27期", text(19, R.id.tvTitle));
        // The second page adds 20 more rows; the third holds only the 6 that remain, so the count
        // stops at 46 with 第1期, the oldest, last.
        scrollToEnd(20);
        waitUntil(() -> list.getAdapter().getCount() == 40);
        assertEquals("汛情通报第26期", text(20, R.id.tvTitle));
        scrollToEnd(40);
        waitUntil(() -> list.getAdapter().getCount() == 46);
        assertEquals("汛情通报第1期", text(45, R.id.tvTitle));
    }

    @Test
    public void refreshShowsTheNewestPageOnce() throws Exception {
        sfwcx.findViewById(R.id.btnRefresh).performClick();
        // The loading overlay going GONE marks the end of the refresh; a count still at 20 shows
        // the newest page replaced the rows instead of being added after them.
        waitUntil(() -> sfwcx.findViewById(R.id.flloadingui).getVisibility() == View.GONE);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("台风预警", text(0, R.id.tvTitle));
    }

    @Test
    public void anItemOpensItsLinkElseTheDetail() throws Exception {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SFWCXDetailActivity detail = started(sfwcx, SFWCXDetailActivity.class);
        assertEquals("台风预警", text(detail, R.id.tvMsgtitle));
        assertEquals("台风将于明日登陆，请做好防御准备。", text(detail, R.id.tvMsgContext));

        // 第40期 links to its page
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        // Row 6 has a link, so its tap starts an ACTION_VIEW intent for that message's page on the
        // server instead of the detail screen.
        Intent it = shadowOf(sfwcx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals(server.base() + "/m/sfwcx/page?id=m40", it.getDataString());
        // Fetching the same URL from the test server confirms the link leads to the matching
        // message's HTML.
        assertEquals("<html><body><h3>水库调度令第40期</h3><p>水库调度令第40期：请各地按要求落实。</p></body></html>",
                get(it.getDataString()));
    }

    @Test
    public void pushedMessageAndPage() throws Exception {
        // Both detail screens copy this intent and add their own content id; the title and
        // description are what a push carries.
        Intent push = new Intent().putExtra("APP", app).putExtra("type", "push")
                .putExtra("title", "通知").putExtra("description", "见正文");
        SFWCXDetailActivity d = Robolectric.buildActivity(SFWCXDetailActivity.class,
                new Intent(push).putExtra("content", "m12")).setup().get();
        // For an id the server knows (m12), the detail is fetched and replaces the push text, so
        // the test waits for the fetched title to appear.
        waitUntil(() -> text(d, R.id.tvMsgtitle).equals("防御工作通知第12期"));
        assertEquals("防御工作通知第12期：请各地按要求落实。", text(d, R.id.tvMsgContext));
        // an id the server does not know shows the push's own title and description
        SFWCXDetailActivity gone = Robolectric.buildActivity(SFWCXDetailActivity.class,
                new Intent(push).putExtra("content", "m99")).setup().get();
        waitUntil(() -> text(gone, R.id.tvMsgtitle).equals("通知"));
        assertEquals("见正文", text(gone, R.id.tvMsgContext));

        // While a network is active, SFWCXWebActivity loads the content URL exactly as given.
        String page = server.base() + "/m/sfwcx/page?id=m8";
        Intent web = new Intent().putExtra("APP", app).putExtra("content", page);
        SFWCXWebActivity online = Robolectric.buildActivity(SFWCXWebActivity.class, web).setup().get();
        assertEquals(page, shadowOf((WebView) online.findViewById(R.id.webview)).getLastLoadedUrl());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next web activity see no connection, so it loads
        // the server's offline page instead; this setting lasts for the rest of this test.
        shadowOf(cm).setActiveNetworkInfo(null);
        SFWCXWebActivity offline = Robolectric.buildActivity(SFWCXWebActivity.class, web).setup().get();
        assertEquals(server.base() + "/m/web/page?name=offline",
                shadowOf((WebView) offline.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
