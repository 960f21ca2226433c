package com.synero.fjfxt_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Starts the stand-in server on a loopback port and points the app's host setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected static StandInServer server;
    /** The screens opened through opened(...), destroyed after each test (they leave the event bus). */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty("fjfxt.auth.host", server.base());
        System.setProperty("fjfxt.data.host", server.base());
        // Nothing but loopback: the map and search SDKs' own requests go to a closed local port.
        if (System.getProperty("http.proxyHost") == null) {
            int closed;
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            for (String scheme : new String[] {"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(closed));
            }
            System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        }
    }

    @Before
    public void resetFileProviderRoots() {
        // FileProvider keeps its roots for the process; each test has new storage folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void destroyOpened() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).destroy();
        }
        OPENED.clear();
    }

    /** Keeps the screen to destroy it after the test. */
    protected static <C extends ActivityController<?>> C opened(C c) {
        OPENED.add(c);
        return c;
    }

    /** Runs the main looper until the condition holds; answers arrive on OkHttp's threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    protected static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** The APPS item with the given code from the sign-in answer for an account, as the APP extra. */
    protected static String app(String uid, String pwd, String code) throws Exception {
        JsonObject answer = JsonParser.parseString(get(server.base()
                + "/SCOAuth/PhoneAuthorize.ashx?uid=" + uid + "&pwd=" + pwd
                + "&drvType=Android&appType=FJSFX_2")).getAsJsonObject();
        JsonArray apps = answer.getAsJsonArray("RESULT").get(0).getAsJsonObject().getAsJsonArray("APPS");
        for (JsonElement e : apps) {
            if (code.equals(e.getAsJsonObject().get("APPCODE").getAsString())) {
                return e.toString();
            }
        }
        throw new AssertionError("no app " + code);
    }

    /** Saves the area as the login does (curareacode); a null name or level is left out. */
    protected static void area(String code, String name, String level) throws Exception {
        AppShare.setValue(RuntimeEnvironment.getApplication(), "curareacode",
                new JSONObject().put("area_code", code).put("area_name", name).put("area_level", level).toString());
    }

    /** The next screen that the activity starts, once it has, skipping the permission requests. */
    protected static Intent next(Activity a) throws Exception {
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent it = shadowOf(a).getNextStartedActivity();
        return it.getComponent() != null && it.getComponent().getClassName().startsWith("com.yanzhenjie") ? next(a) : it;
    }

    /** The screen that the activity started, checked to be of the class, set up. */
    protected static <T extends Activity> T started(Activity a, Class<T> c) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    /** Fills in the login screen for the area as a user does and presses the button. */
    protected static LoginActivity login(String area, String name, String pwd, int button) {
        new LocalData(RuntimeEnvironment.getApplication()).setAreaCode(area);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etLoginName)).setText(name);
        ((EditText) a.findViewById(R.id.etLoginPwd)).setText(pwd);
        a.findViewById(button).performClick();
        return a;
    }

    /** Logs in with name and password and opens the menu that the login starts. */
    protected static MainActivity signIn(String area, String name, String pwd) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, next(login(area, name, pwd, R.id.bntLogin))).setup().get();
    }
}
