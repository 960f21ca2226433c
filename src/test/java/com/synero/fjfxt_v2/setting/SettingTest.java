/*
 * Tests SettingActivity as reached from the main menu: the version label, area selection, both
 * exit paths and the update check. tap() finds a menu item by APPCODE across the ViewPager's grid
 * pages and returns the Intent it starts; settings() signs in, taps the settings item "xtgl" and
 * builds the screen from that Intent. checkUpdate() presses the update button and waits for the
 * answer dialog. The version offered is set per test on the UpdateData module before the check
 * runs.
 */
package com.synero.fjfxt_v2.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.login.area.SelectAreaActivity;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.push.MyPushMessageReceiver;
import com.synero.fjfxt_v2.sp.LocalData;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.UpdateData;

public class SettingTest extends StandInTestBase {

    /** Taps the menu item with the code; the screen that it opens. */
    private static Intent tap(MainActivity m, String code) throws Exception {
        // Each ViewPager page is a GridView built by instantiateItem; every item is a JSON object
        // whose APPCODE is compared, and the first match is clicked.
        ViewPager pager = (ViewPager) m.findViewById(R.id.menu_gridview);
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            GridView page = (GridView) pager.getAdapter().instantiateItem(pager, p);
            for (int i = 0; i < page.getCount(); i++) {
                if (code.equals(((JSONObject) page.getItemAtPosition(i)).getString("APPCODE"))) {
                    page.performItemClick(page.getAdapter().getView(i, null, page), i, 0);
                    return next(m);
                }
            }
        }
        throw new AssertionError("no menu item " + code);
    }

    private static SettingActivity settings(String area, String name, String pwd) throws Exception {
        // The settings screen is built from the very Intent the menu started, so its extras are
        // the menu's.
        Intent it = tap(signIn(area, name, pwd), "xtgl");
        return Robolectric.buildActivity(SettingActivity.class, it).setup().get();
    }

    private static AlertDialog checkUpdate(SettingActivity s) throws Exception {
        s.findViewById(R.id.btnUpdate).performClick();
        // the answer's dialog, not the "checking" progress dialog before it
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The latest dialog is returned, so a second check yields its own new dialog rather than
        // the dismissed one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsVersionOpensAreaAndExitsCityEdition() throws Exception {
        SettingActivity s = settings("350100", "fzuser", "fz123456");
        // The label reads the installed version 2.0.20; versions 20 and 21 below are compared with
        // it.
        assertEquals("当前版本：V2.0.20", ((TextView) s.findViewById(R.id.btnVersion)).getText().toString());
        s.findViewById(R.id.btnAreaSelect).performClick();
        assertEquals(SelectAreaActivity.class.getName(), next(s).getComponent().getClassName());
        // not the province edition: no logout call, straight back through the menu to login
        s.findViewById(R.id.btnExit).performClick();
        Intent it = shadowOf(s).getNextStartedActivity();
        assertTrue(it.getBooleanExtra("zuxiao", false));
        // The exit Intent carries "zuxiao"; creating MainActivity with it is what leads on to the
        // login screen.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, it).create().get();
        // Started Intents are drained until the login one, skipping any permission requests queued
        // along the way.
        while (!LoginActivity.class.getName().equals((it = shadowOf(m).getNextStartedActivity()).getComponent().getClassName())) {
            // the permission requests come after it
        }
        assertTrue(m.isFinishing());
        // After the exit the sign-in flag is cleared, so a restart would not skip login.
        assertFalse(new LocalData(m).haslogin());
    }

    @Test
    public void higherVersionIsOfferedAndDownloaded() throws Exception {
        server.module(UpdateData.class).setVersion(21, "2.1");
        // A mounted external storage is needed for the download to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity s = settings("350100", "fzuser", "fz123456");
        AlertDialog d = checkUpdate(s);
        assertEquals("1.新增台风路径；2.修复已知问题。", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = next(s);
        // The package is saved under the external storage root, and its bytes must be exactly the
        // server's body for version 21.
        File apk = new File(Environment.getExternalStorageDirectory(), "synero/fjfxt_V2/fjfxt.apk");
        // The Intent started after the download is an ACTION_VIEW, which hands the file on for
        // installation.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("stand-in update package 2.1 (21)\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void sameVersionIsNoUpdate() throws Exception {
        // Version 20 matches the installed one, so the dialog reports no update and shows no
        // positive button.
        server.module(UpdateData.class).setVersion(20, "2.0");
        AlertDialog d = checkUpdate(settings("350100", "fzuser", "fz123456"));
        assertEquals("当前已是最新版本", shadowOf(d).getMessage().toString());
        assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
    }

    @Test
    public void secondCheckShowsItsOwnAnswer() throws Exception {
        server.module(UpdateData.class).setVersion(20, "2.0");
        SettingActivity s = settings("350100", "fzuser", "fz123456");
        AlertDialog d = checkUpdate(s);
        assertEquals("当前已是最新版本", shadowOf(d).getMessage().toString());
        // Dismissing with the negative button must not stop a later check from showing its own
        // answer.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        server.module(UpdateData.class).setVersion(21, "2.1");
        assertEquals("1.新增台风路径；2.修复已知问题。", shadowOf(checkUpdate(s)).getMessage().toString());
    }

    @Test
    public void provinceLogoutRemovesPushBindingAndReturnsToLogin() throws Exception {
        MainActivity m = signIn("350000", "zhangsan", "zs123456");
        // A bound device is registered first so the province logout has a binding to remove.
        new MyPushMessageReceiver().onBind(m, 0, "app-1", "user-1", "channel-1", "r1");
        waitUntil(() -> get(server.base() + "/m/login/bindings").contains("channel-1"));
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, tap(m, "xtgl")).setup().get();
        s.findViewById(R.id.btnExit).performClick();
        Intent it = next(s);
        assertTrue(it.getBooleanExtra("zuxiao", false));
        // After a province exit the server's bindings list no longer contains the user, and the
        // local sign-in flag is cleared.
        assertFalse(get(server.base() + "/m/login/bindings").contains("zhangsan"));
        assertFalse(new LocalData(s).haslogin());
    }
}
