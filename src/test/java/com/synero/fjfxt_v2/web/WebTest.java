/*
 * Checks WebActivity, which loads into its WebView a page chosen by the APPCODE and the saved area
 * code, together with its share sheet. The tests work through Robolectric shadows: the loaded URL
 * is read back from the WebView's shadow, and page errors and finishes are fed to its
 * WebViewClient by hand. The share flow is followed from the header button through the dialog to
 * the chooser intent.
 */
package com.synero.fjfxt_v2.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.sp.LocalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WebTest extends StandInTestBase {

    private static WebActivity open(String code, String area) throws Exception {
        // The area code is written straight into LocalData before the activity is built.
        new LocalData(RuntimeEnvironment.getApplication()).setAreaCode(area);
        return Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("APP", app("fjadmin", "<PROVINCE_PASSWORD>", code))).setup().get();
    }

    private static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    /** Shares through the sheet's first entry and returns the text it sends. */
    public static String share(Activity a) {
        a.findViewById(R.id.ibRightButton).performClick();
        // The sheet is the latest dialog shown, which the button tap just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The share goes out wrapped in a chooser. The actual send intent is the chooser's
        // EXTRA_INTENT, whose EXTRA_TEXT is returned.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void pageOfTheAreaAndItsShareSheet() throws Exception {
        WebActivity w = open("web", "350100");
        // The saved area code appears as the areacode query parameter.
        String url = server.base() + "/m/web/page?name=xqzy&areacode=350100";
        assertEquals(url, shadowOf(web(w)).getLastLoadedUrl());
        assertTrue(get(url).contains("<h3>福州市汛情专页</h3>"));
        // The shared text is a title, a full-width colon, then the loaded URL.
        assertEquals("汛情专页：" + url, share(w));

        // SHARE_URL, when set, is what is shared
        WebActivity zlts = open("web$zlts", "350100");
        // The shared URL here carries no areacode parameter.
        assertEquals("重要提示：" + server.base() + "/m/web/page?name=zlts", share(zlts));
        // The web$tflj entry shows no share button at all.
        assertEquals(View.GONE, open("web$tflj", "350100").findViewById(R.id.ibRightButton).getVisibility());
    }

    @Test
    public void aFailedXqzyPageFallsBackToTheOfflinePageOnlyAtTheProvince() throws Exception {
        WebActivity province = open("web_xqzy", "350000");
        WebView v = web(province);
        // The error is reported for the URL just loaded, as the client would receive it from a
        // failed load.
        shadowOf(v).getWebViewClient().onReceivedError(v, -2, "offline", shadowOf(v).getLastLoadedUrl());
        // At province area 350000 the client switches to the offline page.
        assertEquals(server.base() + "/m/web/page?name=offline", shadowOf(v).getLastLoadedUrl());
        // the error strip shows over the top of the offline page, which stays in sight below it
        shadowOf(v).getWebViewClient().onPageFinished(v, shadowOf(v).getLastLoadedUrl());
        // Idling the main looper runs whatever onPageFinished posted, so the strip has been laid
        // out before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        View error = province.findViewById(R.id.linearError);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The strip's bottom edge must lie in the upper half of the WebView's parent.
        assertTrue(error.getBottom() < ((View) v.getParent()).getHeight() / 2);

        WebActivity city = open("web_xqzy", "350100");
        v = web(city);
        shadowOf(v).getWebViewClient().onReceivedError(v, -2, "offline", shadowOf(v).getLastLoadedUrl());
        shadowOf(v).getWebViewClient().onPageFinished(v, shadowOf(v).getLastLoadedUrl());
        // At a city area the failed page's URL stays loaded, and only the error strip appears.
        assertEquals(server.base() + "/m/web/page?name=xqzy&areacode=350100", shadowOf(v).getLastLoadedUrl());
        assertEquals(View.VISIBLE, city.findViewById(R.id.linearError).getVisibility());
    }
}
