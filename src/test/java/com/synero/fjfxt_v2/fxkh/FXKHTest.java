/*
 * Signs in as fjfxtguest and checks the screen's list paging, its three header tabs, and the
 * detail screen opened from a row. rows flattens the list into "time title" strings so whole pages
 * can be compared, and waitUntil on those strings covers asynchronous loading. The detail part
 * checks the HTML passed to the WebView, the javascript call made once the page finishes, and the
 * share text returned by WebTest.share.
 */
package com.synero.fjfxt_v2.fxkh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.web.WebTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FXKHTest extends StandInTestBase {

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter null check makes rows return an empty list before the first load, so
        // waitUntil can poll it from the start.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle);
            TextView time = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTime);
            // For example, "06月07日15时" and "应急响应终止" become "06月07日15时 应急响应终止".
            rows.add(time.getText() + " " + title.getText());
        }
        return rows;
    }

    @Test
    public void tabsPagesAndAnItemShownAndShared() throws Exception {
        FXKHActivity f = Robolectric.buildActivity(FXKHActivity.class,
                new Intent().putExtra("APP", app("fjfxtguest", "<GUEST_PASSWORD>", "fxkh"))).setup().get();
        ListView list = f.mList;
        waitUntil(() -> rows(list).size() == 5);
        assertEquals("06月07日15时 应急响应终止", rows(list).get(0));
        // the next page (pi=1) is appended to the rows shown
        f.onScroll(list, 1, 4, 5);
        waitUntil(() -> rows(list).size() == 7);
        assertEquals(Arrays.asList("06月02日10时 闽江流域水位上涨", "06月01日09时 省防指部署强降雨防御"), rows(list).subList(5, 7));

        f.mRgHeader.check(R.id.rbShixian);
        // Exact equality shows that a tab switch replaces the rows rather than appending to them.
        waitUntil(() -> rows(list).equals(Arrays.asList("06月04日08时 [闽侯县]闽侯转移低洼地群众",
                "06月03日08时 [福州市]福州启动防汛应急响应")));
        f.mRgHeader.check(R.id.rbKanghang);
        waitUntil(() -> rows(list).equals(Arrays.asList("09月10日08时 抗旱保供水")));
        f.mRgHeader.check(R.id.rbFangxun);
        // The first tab shows 5 rows again, not 7, so a tab switch also restarts paging.
        waitUntil(() -> rows(list).size() == 5);

        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        FXKHDetailActivity d = started(f, FXKHDetailActivity.class);
        assertEquals("转移群众1.2万人", d.mTvTitle.getText().toString());
        assertEquals("06月04日12时", d.mTvTime.getText().toString());
        String content = "<p>详见<a href='http://127.0.0.1/n/4'>通报</a>。</p>";
        // The news body reaches loadDataWithBaseURL wrapped in <body>.
        assertTrue(shadowOf(d.mWvNews).getLastLoadDataWithBaseURL().data.contains("<body>" + content + "</body>"));
        // The page-finished callback is fired by hand. The javascript:showNews call is only
        // checked after it.
        shadowOf(d.mWvNews).getWebViewClient().onPageFinished(d.mWvNews, "about:blank");
        assertTrue(shadowOf(d.mWvNews).getLastLoadedUrl().startsWith("javascript:showNews(\"<p>详见<a href='http:"));
        // The share text is the title, time and tag-stripped body, joined by newlines.
        assertEquals("转移群众1.2万人\n06月04日12时\n详见通报。", WebTest.share(d));
    }
}
