/*
 * Tests of static rules shared by every module: how NetWork.getDataFormat turns an answer into a
 * pair of status code and message, how UrlCache.validateUrl escapes characters, that UrlCache does
 * not cache an error answer, that MenuConfig.findModelJson matches APPCODE exactly, and how
 * UrlReplaceUtil rewrites the station range and the atcunit parameter. Only the cache test uses a
 * server route; the others call the helpers directly.
 */
package com.synero.fjfxt_v2.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonParser;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.common.base.RLBaseActivity;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.NetWork;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.fjfxt_v2.sp.AppShare;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules that the start and every module's requests rest on. */
public class RulesTest extends StandInTestBase {

    /**
     * The application supplies the expected message strings and the connectivity service the
     * format check reads.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    private String[] format(String response) {
        return NetWork.getDataFormat(response, c);
    }

    @Test
    public void dataFormatReadsTheStatus() {
        // "Success" comes back lower-cased and the RESULT array is returned as its JSON text.
        assertArrayEquals(new String[]{"success", "[1,2]"}, format("{\"STATU\":\"Success\",\"RESULT\":[1,2]}"));
        // An empty RESULT string and an empty response both count as no data.
        assertArrayEquals(new String[]{NetWork.NODATA, c.getString(R.string.nodata)}, format("{\"STATU\":\"success\",\"RESULT\":\"\"}"));
        assertArrayEquals(new String[]{NetWork.NODATA, c.getString(R.string.nodata)}, format(""));
        assertArrayEquals(new String[]{NetWork.ERROR, c.getString(R.string.error)}, format("{\"STATU\":\"error\",\"RESULT\":\"x\"}"));
        // only success ignores case
        assertEquals(NetWork.NODATA, format("{\"STATU\":\"ERROR\"}")[0]);
        assertArrayEquals(new String[]{NetWork.LOGINERROR, c.getString(R.string.loginerror)}, format("{\"STATU\":\"LOGIN_ERROR\",\"RESULT\":\"x\"}"));
        // machineerror is the one status whose message is the answer's own RESULT text rather than
        // a resource string.
        assertArrayEquals(new String[]{NetWork.MACHINEERROR, "停用"}, format("{\"STATU\":\"machineerror\",\"RESULT\":\"停用\"}"));
        // tokenerror has its own code but shares the generic error message.
        assertArrayEquals(new String[]{NetWork.TOKENERROR, c.getString(R.string.error)}, format("{\"STATU\":\"tokenerror\"}"));
        // A JSON answer without STATU, and text that is not JSON at all, both give the parse-error
        // code.
        assertArrayEquals(new String[]{NetWork.DATAPARSEERROR, c.getString(R.string.dataparseerror)}, format("{\"RESULT\":[1]}"));
        assertEquals(NetWork.DATAPARSEERROR, format("<html>")[0]);
    }

    @Test
    public void noNetworkComesBeforeTheAnswer() {
        // With no active network the no-network pair wins even over a success answer, so
        // connectivity is checked before the answer is read.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertArrayEquals(new String[]{NetWork.NONETDATA, c.getString(R.string.nonetwork)},
                format("{\"STATU\":\"success\",\"RESULT\":[1]}"));
    }

    @Test
    public void validateUrlEscapesWhatAUrlMayNotHold() {
        // Brackets, pipe, braces, quote, angle brackets, caret, backtick and backslash are
        // escaped, a bare space becomes '+', and an existing %20 is kept rather than turned into
        // %2520.
        assertEquals("http://h/a?f=area_code%5B350100%5D&q=a+b%7Cc%7B%7D%22%3C%3E%5E%60%5C&p=%20",
                UrlCache.validateUrl("http://h/a?f=area_code[350100]&q=a b|c{}\"<>^`\\&p=%20"));
    }

    @Test
    public void anErrorAnswerIsNotCached() throws Exception {
        // The same URL is asked twice: first the route answers tokenerror, then success; had the
        // first answer been cached for five minutes, the second call would return tokenerror
        // again.
        String url = server.base() + "/m/cachetest";
        String[] answer = new String[1];
        IResponseCallBack callBack = new IResponseCallBack() {
            public void onError(String error) {
                answer[0] = error;
            }

            public void onResponse(String response) {
                answer[0] = response;
            }
        };
        server.route("/m/cachetest", r -> r.json(200, JsonParser.parseString("{\"STATU\":\"tokenerror\"}")));
        UrlCache.getNetData(url, UrlCache.CACHETIME_5m, callBack);
        waitUntil(() -> answer[0] != null);
        // The cache is written on a thread of its own after the answer.
        Thread.sleep(300);
        // Cleared so the next wait sees only the second answer.
        answer[0] = null;
        server.route("/m/cachetest", r -> r.json(200, JsonParser.parseString("{\"STATU\":\"success\",\"RESULT\":[1]}")));
        UrlCache.getNetData(url, UrlCache.CACHETIME_5m, callBack);
        waitUntil(() -> answer[0] != null);
        assertEquals("success", format(answer[0])[0]);
    }

    @Test
    public void findModelJsonNeedsTheWholeCode() throws Exception {
        // Nothing is stored under curapp yet, so there is no APPS list to search.
        assertNull(MenuConfig.findModelJson("sqfw"));
        JSONArray apps = new JSONArray("[{\"APPNAME\":\"x\"},{\"APPCODE\":\"sqfw$shi\",\"n\":1},"
                + "{\"APPCODE\":\"sqfw\",\"n\":2},{\"APPCODE\":\"sqfw\",\"n\":3}]");
        AppShare.setValue(c, "curapp", "{\"APPS\":" + apps + "}");
        // The first exact match (n = 2) wins over a later duplicate (n = 3); "sqfw$shi" is not
        // taken for "sqfw", and the item without APPCODE is passed over.
        assertEquals(2, MenuConfig.findModelJson("sqfw").getInt("n"));
        assertEquals(1, MenuConfig.findModelJson(apps, "sqfw$shi").getInt("n"));
        // A code that merely shares a prefix, and a null code, both find nothing.
        assertNull(MenuConfig.findModelJson(apps, "sqfw_1"));
        assertNull(MenuConfig.findModelJson(apps, null));
    }

    @Test
    public void urlReplaceSwapsTheStationRangeAndDropsAnEmptyAtcunit() {
        // The replacement reads these static prefixes, so they are set to known values here.
        RLBaseActivity.stationRangePrefixAll = "station_range=all";
        RLBaseActivity.stationRangePrefixProvince = "station_range=province";
        String url = "http://h/a?station_range=province&st=@st@&atcunit=@atcunit@";
        String all = UrlReplaceUtil.replaceUrlPrefix(url, "ALL");
        assertEquals("http://h/a?station_range=all&st=@st@&atcunit=@atcunit@", all);
        assertEquals(url, UrlReplaceUtil.replaceUrlPrefix(all, "PROVINCE"));
        // Lower-case "all" leaves the URL as it is: the range keyword is matched case-sensitively.
        assertEquals(url, UrlReplaceUtil.replaceUrlPrefix(url, "all"));
        // An empty value drops the whole &atcunit=@atcunit@ pair; a non-empty one replaces only
        // the placeholder.
        assertEquals("http://h/a?station_range=province&st=@st@", UrlReplaceUtil.replaceUrlParam(url, ""));
        assertEquals("http://h/a?station_range=province&st=@st@&atcunit=QX,SW", UrlReplaceUtil.replaceUrlParam(url, "QX,SW"));
    }
}
