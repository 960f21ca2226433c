/*
 * Signs in through the helper, then checks the main menu: paging, item titles, where icons come
 * from, the page-dot colours, the intent sent by a tap, and skipping the login screen on a later
 * start. page reads one page of the HGridView as a GridView, and tests take items from that page's
 * adapter as freshly inflated views. Icons are told apart by bitmap width or by the resource id
 * the shadow bitmap was created from.
 */
package com.synero.fjfxt_v2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.rainfall.RainActivity;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.ui.gridview.CircleFlow;
import com.synero.ui.gridview.HGridView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class MainMenuTest extends StandInTestBase {

    private static GridView page(MainActivity m, int i) {
        // Page i is the i-th child view of the menu grid.
        return (GridView) ((HGridView) m.findViewById(R.id.menu_gridview)).getChildAt(i);
    }

    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.menu_gridview_item_title)).getText().toString();
    }

    @Test
    public void menuShowsTheShownAppsWithTheirIcons() throws Exception {
        MainActivity m = signIn("350100", "fzuser", "fz123456");
        assertEquals("福州市防汛通", ((TextView) m.findViewById(R.id.tvTitle)).getText().toString());
        HGridView grid = (HGridView) m.findViewById(R.id.menu_gridview);
        // the 14 modules that the application shows, twelve a page
        assertEquals(2, grid.getPage());
        assertEquals(12, page(m, 0).getAdapter().getCount());
        assertEquals(2, page(m, 1).getAdapter().getCount());
        // the page dots: the current page and the others differ, and neither is white on the white window
        CircleFlow dots = (CircleFlow) m.findViewById(R.id.menu_circle);
        // Both colours are masked to RGB, so alpha plays no part and white compares as 0xffffff.
        int current = ((Paint) ReflectionHelpers.getField(dots, "mPaintFill")).getColor() & 0xffffff;
        int other = ((Paint) ReflectionHelpers.getField(dots, "mPaintStroke")).getColor() & 0xffffff;
        assertTrue(current != other && current != 0xffffff && other != 0xffffff);
        View first = page(m, 0).getAdapter().getView(0, null, page(m, 0));
        assertEquals("雨情服务", title(first));
        assertEquals("市级水情", title(page(m, 0).getAdapter().getView(2, null, page(m, 0))));
        assertEquals("系统设置", title(page(m, 1).getAdapter().getView(1, null, page(m, 1))));
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) first.findViewById(R.id.menu_gridview_item_img)).getDrawable();
        // the stand-in's icons are 48 pixels wide, the local images 72
        assertEquals(48, icon.getBitmap().getWidth());

        // without its downloaded icon an item shows its local image
        assertTrue(new File(ImageConfig.getNetImagePath(m) + "/icons/icon-tqyb.png").delete());
        m = Robolectric.buildActivity(MainActivity.class, m.getIntent()).setup().get();
        View item = page(m, 0).getAdapter().getView(6, null, page(m, 0));
        assertEquals("天气预报", title(item));
        icon = (BitmapDrawable) ((ImageView) item.findViewById(R.id.menu_gridview_item_img)).getDrawable();
        // The shadow bitmap must have been created from the resource id that MenuConfig.LOCALIMAGE
        // maps tqyb to.
        assertEquals((int) MenuConfig.LOCALIMAGE.get("tqyb"), shadowOf(icon.getBitmap()).getCreatedFromResId());
    }

    @Test
    public void provinceMenuShowsTheGrantedAppsAndSettings() throws Exception {
        MainActivity m = signIn("350000", "lisi", "ls123456");
        GridView p = page(m, 0);
        // The province user's granted modules appear in this order, followed by settings.
        String[] shown = {"雨情服务", "水情服务", "台风路径", "通讯录", "值班信息", "收发文", "灾情上报", "系统设置"};
        assertEquals(shown.length, p.getAdapter().getCount());
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], title(p.getAdapter().getView(i, null, p)));
        }
    }

    @Test
    public void tapOpensTheModuleWithItsApp() throws Exception {
        MainActivity m = signIn("350100", "fzuser", "fz123456");
        GridView p = page(m, 0);
        View v = p.getAdapter().getView(0, null, p);
        p.performItemClick(v, 0, 0);
        Intent it = next(m);
        assertEquals(RainActivity.class.getName(), it.getComponent().getClassName());
        // The APP extra is MenuConfig's JSON for yqfw, and ismain is 1.
        assertEquals(MenuConfig.findModelJson("yqfw").toString(), it.getStringExtra("APP"));
        assertEquals(1, it.getIntExtra("ismain", 0));
    }

    @Test
    public void secondStartWithAStoredLoginSkipsTheLoginScreen() throws Exception {
        signIn("350100", "fzuser", "fz123456");
        // A plain start with a stored login forwards to MainActivity with the stored curapp and
        // then finishes.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent it = next(again);
        assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(AppShare.getValue(again, "curapp").toString(), new JSONObject(it.getStringExtra("APP")).toString());
        assertTrue(again.isFinishing());
        // The default is true, so a missing GUEST extra fails as well.
        assertFalse(it.getBooleanExtra("GUEST", true));
    }
}
