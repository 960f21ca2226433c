/*
 * Covers sign-in under Robolectric: the first-start area choice, guest and password logins, logo
 * and icon downloads, error dialogs, empty-field checks, the choice between several applications,
 * and what is stored about the user. Each test builds LoginActivity or SelectAreaActivity, clicks
 * through it, and follows the started intent with next(...). It then checks the "APP" JSON given
 * to MainActivity and the values persisted in LocalData and AppShare. Tests that change the
 * server's LoginData module restore it in finally, so later tests see the default menu.
 */
package com.synero.fjfxt_v2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.login.area.SelectAreaActivity;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.LoginData;

public class LoginTest extends StandInTestBase {

    private static LocalData data() {
        // A new LocalData on the application context is made on each call, so reads show what the
        // activities have stored.
        return new LocalData(RuntimeEnvironment.getApplication());
    }

    private static JSONObject mainApp(Intent it) throws Exception {
        // The target is checked before the APP extra is parsed, so a wrong screen fails with a
        // clear message.
        assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
        return new JSONObject(it.getStringExtra("APP"));
    }

    /** The message of the next error dialog, once it shows. */
    private static String dialogMessage() throws Exception {
        // The current dialog is remembered so an earlier error dialog is not taken for the new
        // one. The second login in wrongPasswordIsShown depends on this.
        final Object before = ShadowDialog.getLatestDialog();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void firstStartChoosesAreaThenLogsInAsGuest() throws Exception {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With nothing stored, LoginActivity starts SelectAreaActivity at once and finishes.
        Intent it = next(first);
        assertEquals(SelectAreaActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(first.isFinishing());

        SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, it).setup().get();
        ExpandableListView list = (ExpandableListView) area.findViewById(R.id.exListView);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        // five cities; 福州市 lists itself, then its three counties; the province is skipped
        assertEquals(5, ad.getGroupCount());
        assertEquals("福州市", ((TextView) ad.getGroupView(0, false, null, list)).getText().toString());
        assertEquals(4, ad.getChildrenCount(0));
        // Child 0 is the city itself, so child 2 is the second county.
        TextView minhou = (TextView) ad.getChildView(0, 2, false, null, list);
        assertEquals("闽侯县", minhou.getText().toString());
        list.expandGroup(0);
        // With group 0 expanded, flat positions run header 0, then children 0, 1 and 2 at 1, 2 and
        // 3, so position 3 is child 2.
        list.performItemClick(minhou, 3, 0);
        // Choosing an area stores its code and name in LocalData.
        assertEquals("350121", data().getAreaCode());
        assertEquals("闽侯县", data().getAreaName());

        it = next(area);
        // The area screen returns to login with GUEST_AUTO_LOGIN set, and the guest login then
        // goes ahead without a click.
        assertTrue(it.getBooleanExtra("GUEST_AUTO_LOGIN", false));
        LoginActivity guest = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
        assertEquals("闽侯县", ((TextView) guest.findViewById(R.id.btnArea)).getText().toString());
        it = next(guest);
        assertTrue(it.getBooleanExtra("GUEST", false));
        // The guest application's name carries no area prefix.
        assertEquals("防汛通", mainApp(it).getString("APPLICATION"));
    }

    @Test
    public void nameAndPasswordLoginDownloadsIconsThenOpensMenu() throws Exception {
        // login(...) takes an area code, name, password and the id of the button to press.
        LoginActivity a = login("350100", "fzuser", "fz123456", R.id.bntLogin);
        // the login screen asks for no title bar
        assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        JSONObject app = mainApp(next(a));
        assertEquals("福州市防汛通", app.getString("APPLICATION"));
        // The application stored as curapp is the same JSON that is passed to the menu.
        assertEquals(app.toString(), AppShare.getValue(a, "curapp").toString());
        assertEquals("350100", AppShare.getValue(a, "curareacode").getString("area_code"));
        assertEquals("fzuser", data().getLoginName());
        JSONArray apps = app.getJSONArray("APPS");
        for (int i = 0; i < apps.length(); i++) {
            String url = apps.getJSONObject(i).getString("ICONBYANDROID");
            // Each icon is saved under the icons folder by the last path segment of ICONBYANDROID;
            // for example, ".../icon-tqyb.png" becomes icons/icon-tqyb.png.
            File icon = new File(ImageConfig.getNetImagePath(a) + "/icons", url.substring(url.lastIndexOf('/') + 1));
            // The file name is the failure message, and an empty file fails as a missing one does.
            assertTrue(icon.getName(), icon.length() > 0);
        }
    }

    @Test
    public void nextLoginShowsTheDownloadedLogo() throws Exception {
        LoginActivity a = login("350100", "fzuser", "fz123456", R.id.bntLogin);
        next(a);
        String url = AppShare.getValue(a, "curapp").getString("APPLICATIONURL");
        File logo = new File(ImageConfig.getNetImagePath(a), url.substring(url.lastIndexOf('/') + 1));
        // The logo download can finish after the menu opens, so the test waits for the file.
        waitUntil(logo::exists);
        LoginActivity again = login("350100", "fzuser", "fz123456", R.id.bntLogin);
        ImageView view = (ImageView) again.findViewById(R.id.ivMainlogo);
        // The wait also ends once the next screen starts, so a missing logo fails on the assertion
        // below rather than hanging.
        waitUntil(() -> view.getDrawable() != null || shadowOf(again).peekNextStartedActivity() != null);
        assertNotNull(view.getDrawable());
    }

    @Test
    public void wrongPasswordIsShown() throws Exception {
        login("350100", "fzuser", "wrong", R.id.bntLogin);
        // The first message comes from the app's loginerror string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loginerror), dialogMessage());
        // the province signs in as itself; the user's own password is checked by APPEXT.LOGIN
        LoginActivity p = login("350000", "zhangsan", "wrong", R.id.bntLogin);
        assertEquals("用户名或密码错误", dialogMessage());
        // A failed login starts no screen and leaves the stored user id empty.
        assertNull(shadowOf(p).getNextStartedActivity());
        assertEquals("", data().getUserid());
    }

    @Test
    public void emptyNameOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity a = login("350100", "fzuser", "", R.id.bntLogin);
        // Idling the main looper lets the click's validation run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the empty field gets an error.
        assertNull(((EditText) a.findViewById(R.id.etLoginName)).getError());
        assertNotNull(((EditText) a.findViewById(R.id.etLoginPwd)).getError());
        ((EditText) a.findViewById(R.id.etLoginName)).setText("");
        ((EditText) a.findViewById(R.id.etLoginPwd)).setText("fz123456");
        a.findViewById(R.id.bntLogin).performClick();
        // The sleep and idle give any request time to post its result, so the checks below would
        // catch one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((EditText) a.findViewById(R.id.etLoginName)).getError());
        // no waiting dialog, no answer, no next screen
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void severalApplicationsOfferAChoice() throws Exception {
        LoginActivity a = login("350121", "mhuser", "mh123456", R.id.bntLogin);
        // Two applications produce a choice dialog with one item for each, in the server's order.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("闽侯县防汛通", choice.getItems()[0].toString());
        assertEquals("福州市防汛通", choice.getItems()[1].toString());
        choice.clickOnItem(1);
        assertEquals("福州市防汛通", mainApp(next(a)).getString("APPLICATION"));
        // The chosen application's tag is stored as applicationtag.
        assertEquals("fzfxt", AppShare.getValue(a, "applicationtag", ""));
    }

    @Test
    public void aSecondTryOffersTheApplicationsOfItsOwnAnswer() throws Exception {
        LoginActivity a = login("350121", "mhuser", "mh123456", R.id.bntLogin);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first dialog is cancelled so the second click is judged by a freshly shown one.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // the menu changes on the server before the user tries again
        server.module(LoginData.class).setAppShow("tflj", false);
        try {
            a.findViewById(R.id.bntLogin).performClick();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            JSONArray apps = mainApp(next(a)).getJSONArray("APPS");
            for (int i = 0; i < apps.length(); i++) {
                // If the answer holds no tflj entry, the loop asserts nothing.
                if ("tflj".equals(apps.getJSONObject(i).getString("APPCODE"))) {
                    assertFalse(apps.getJSONObject(i).getBoolean("APPSHOW"));
                }
            }
        } finally {
            // The default is restored even when an assertion fails, since later tests depend on
            // tflj being shown.
            server.module(LoginData.class).setAppShow("tflj", true);
        }
    }

    @Test
    public void guestLoginTakesTheChosenArea() throws Exception {
        data().setAreaName("福州市");
        // tvGuest signs in as a guest even though credentials were typed.
        LoginActivity a = login("350100", "fzuser", "fz123456", R.id.tvGuest);
        Intent it = next(a);
        assertTrue(it.getBooleanExtra("GUEST", false));
        assertEquals("防汛通", mainApp(it).getString("APPLICATION"));
        // The guest login leaves the name field empty.
        assertEquals("", ((EditText) a.findViewById(R.id.etLoginName)).getText().toString());
        JSONObject area = AppShare.getValue(a, "curareacode");
        assertEquals("350100", area.getString("area_code"));
        assertEquals("福州市", area.getString("area_name"));
    }

    @Test
    public void provinceByTagThenSecondLoginStoresTheUser() throws Exception {
        SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class).setup().get();
        // btnProvince picks the province without using the area list.
        area.findViewById(R.id.btnProvince).performClick();
        assertEquals("350000", data().getAreaCode());
        assertEquals("福建省", data().getAreaName());
        // back at login as a guest: the province's guest signs in by APPEXT.LOGIN as "guest"
        LoginActivity guest = Robolectric.buildActivity(LoginActivity.class, next(area)).setup().get();
        assertEquals("福建省防汛通", mainApp(next(guest)).getString("APPLICATION"));
        // The guest login stores the user id 900.
        assertEquals("900", data().getUserid());

        LoginActivity a = login("350000", "lisi", "ls123456", R.id.bntLogin);
        // the logo that the guest's login fetched shows for a second before the menu
        waitUntil(() -> {
            // Each poll advances the main looper by 100 ms, so the timed logo display can end and
            // the menu start.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        mainApp(next(a));
        LocalData d = data();
        assertEquals("102", d.getUserid());
        assertEquals("lisi", d.getUserName());
        // The login area code comes from the server's answer, not from the province chosen at
        // login.
        assertEquals("350100", d.getLoginAreaCode());
        JSONArray pops = new JSONArray(d.getAppGrantListString());
        // Seven grants are stored, and the first is yqfw.
        assertEquals(7, pops.length());
        assertEquals("yqfw", pops.getJSONObject(0).getString("menu_uri"));
        assertFalse(d.isGuest());
    }
}
