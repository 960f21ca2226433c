/*
 * Tests MyPushMessageReceiver under Robolectric, sharing one receiver and the test application
 * across each test. A bind must store the three push ids in LocalData and reach the server's
 * bindings list with the signed-in user's name. A notification click must start a screen chosen
 * from its custom JSON, and the login screen while no one is signed in.
 */
package com.synero.fjfxt_v2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.sfwcx.SFWCXActivity;
import com.synero.fjfxt_v2.sfwcx.SFWCXDetailActivity;
import com.synero.fjfxt_v2.sfwcx.SFWCXWebActivity;
import com.synero.fjfxt_v2.sp.LocalData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends StandInTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MyPushMessageReceiver receiver = new MyPushMessageReceiver();

    /**
     * Calls the receiver with a fixed title and description and the given custom text. It then
     * takes the next activity that the shadow application recorded, asserts its class and returns
     * the Intent so callers can check extras; if nothing started, the null Intent fails the test
     * with an exception.
     */
    private Intent click(String custom, String cls) {
        receiver.onNotificationClicked(app, "汛情通报", "第3期", custom);
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(cls, it.getComponent().getClassName());
        return it;
    }

    @Test
    public void bindingSavesIdsAndUploadsTheChannel() throws Exception {
        // Signing in comes first because the uploaded binding carries the user name with the ids.
        signIn("350000", "zhangsan", "zs123456");
        receiver.onBind(app, 0, "app-7", "user-7", "channel-7", "r7");
        LocalData d = new LocalData(app);
        assertEquals("app-7", d.getBaiduAppid());
        assertEquals("user-7", d.getBaiduUserId());
        assertEquals("channel-7", d.getBaiduChannelId());
        // The upload is not awaited by onBind, so this polls the bindings list before the exact
        // record is checked.
        waitUntil(() -> get(server.base() + "/m/login/bindings").contains("channel-7"));
        assertTrue(get(server.base() + "/m/login/bindings").contains(
                "{\"user_name\":\"zhangsan\",\"device_type\":\"android\",\"baidu_user_id\":\"user-7\",\"baidu_channel_id\":\"channel-7\"}"));
    }

    @Test
    public void notificationClickOpensItsPage() throws Exception {
        click("", LoginActivity.class.getName());
        signIn("350000", "zhangsan", "zs123456");
        // A custom "url" key opens the web screen with that url as "content" and an APP extra
        // whose APPCODE is sfwcx.
        Intent it = click("{\"url\":\"http://127.0.0.1/p/3.html\"}", SFWCXWebActivity.class.getName());
        assertEquals("http://127.0.0.1/p/3.html", it.getStringExtra("content"));
        assertEquals("sfwcx", new JSONObject(it.getStringExtra("APP")).getString("APPCODE"));
        // A "msg_id" key opens the detail screen instead, with the id as content and the
        // notification's title; an empty object falls back to the list screen.
        it = click("{\"msg_id\":\"42\"}", SFWCXDetailActivity.class.getName());
        assertEquals("42", it.getStringExtra("content"));
        assertEquals("汛情通报", it.getStringExtra("title"));
        click("{}", SFWCXActivity.class.getName());
    }
}
