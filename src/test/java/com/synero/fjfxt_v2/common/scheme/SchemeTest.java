package com.synero.fjfxt_v2.common.scheme;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.tflj.TFLJActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SchemeTest extends StandInTestBase {

    /**
     * areaname is percent-encoded UTF-8; the bean is expected to carry it decoded.
     */
    private static final Uri LINK = Uri.parse("fjfxt://open/tflj?username=fzuser&password=fz123456"
            + "&areatype=area&areaname=%E7%A6%8F%E5%B7%9E%E5%B8%82&areacode=350100&defaultshow=list");

    /** Follows the link; the screen that the scheme screen opens. */
    private static Intent follow() throws Exception {
        SchemeActivity s = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, LINK)).setup().get();
        return next(s);
    }

    private static void assertOpensTflj(Intent it) throws Exception {
        assertEquals(TFLJActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("tflj", new JSONObject(it.getStringExtra("APP")).getString("APPCODE"));
        SchemeBean b = it.getBundleExtra("VALUE").getParcelable("SCHEME");
        assertEquals("350100", b.getAreaCode());
        assertEquals("福州市", b.getAreaName());
    }

    @Test
    public void signedInOpensTheModule() throws Exception {
        signIn("350100", "fzuser", "fz123456");
        assertOpensTflj(follow());
    }

    @Test
    public void signedOutLogsInThenOpensTheModule() throws Exception {
        // Only the area code is stored and nobody is signed in, so the link first leads to
        // LoginActivity.
        new LocalData(RuntimeEnvironment.getApplication()).setAreaCode("350100");
        Intent it = follow();
        assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
        // No button is pressed: the login screen built from that intent signs in with the link's
        // username and password by itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
        assertOpensTflj(next(login));
        assertEquals("fzuser", new LocalData(login).getLoginName());
    }
}
