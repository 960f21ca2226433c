package com.synero.fjfxt_v2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
