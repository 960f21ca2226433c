package com.synero.fjfxt_v2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Starts the stand-in server on a loopback port and points the app's host setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected static StandInServer server;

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
}
