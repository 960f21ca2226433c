/*
 * Drives YLFBTActivity under Robolectric against the test server and checks the rainfall image and
 * legend it shows. It also draws YQLegend_xqzy legends directly. show opens the activity for an
 * area, waits for the first image, enters a one-day window and queries, then returns the new image
 * and legend bitmaps. served reads the size of the PNG the server sends for that same window so
 * the two can be compared.
 */
package com.synero.fjfxt_v2.ylfbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;

import java.io.DataInputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.RainData;

/** The rainfall image (jyfbt): the isoline image of the area's window and its legend. */
public class YLFBTTest extends StandInTestBase {

    /**
     * Gives null while the view holds no drawable or a non-bitmap one, so waitUntil treats that as
     * not loaded yet.
     */
    private static Bitmap bitmap(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /** The image and legend for the window of one whole storm (the first load's done first). */
    private static Bitmap[] show(String uid, String pwd, String area) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        area(area, null, null);
        Intent it = new Intent(app, YLFBTActivity.class).putExtra("APP", app(uid, pwd, "jyfbt"));
        YLFBTActivity a = Robolectric.buildActivity(YLFBTActivity.class, it).setup().get();
        final ImageView photo = (ImageView) a.findViewById(R.id.pvPhoto);
        final ImageView legend = (ImageView) a.findViewById(R.id.ivLegend);
        waitUntil(() -> bitmap(photo) != null);
        final Bitmap first = bitmap(photo);
        ((EditText) a.findViewById(R.id.editBegin)).setText("2024-07-01 08:00");
        ((EditText) a.findViewById(R.id.editEnd)).setText("2024-07-02 08:00");
        a.findViewById(R.id.btnCx).performClick();
        // Compares by reference: the query has to set a new Bitmap object, not leave the first one
        // in place.
        waitUntil(() -> bitmap(photo) != first);
        return new Bitmap[]{bitmap(photo), bitmap(legend)};
    }

    /** The size of the PNG that the stand-in draws for the area and window. */
    private static int[] served(String area) throws Exception {
        // Asks for the same window that show entered, with a T between date and time.
        try (DataInputStream in = new DataInputStream(new URL(server.base() + "/m/jyfbt/img?st=2024-07-01T08:00"
                + "&et=2024-07-02T08:00&code=" + area).openStream())) {
            // Skips the 8-byte PNG signature and the IHDR chunk's 4-byte length and 4-byte type,
            // so the next two big-endian ints are width and height.
            in.skipBytes(16);
            return new int[]{in.readInt(), in.readInt()};
        }
    }

    @Test
    public void provinceImageIsCroppedToRectOthersShownWhole() throws Exception {
        Bitmap[] province = show("province_admin", "PASSWORD_PLACEHOLDER", "350000");
        assertTrue(server.module(RainData.class).requests().contains(
                "/m/jyfbt/fbt?st=2024-07-01T08:00&et=2024-07-02T08:00&code=350000"));
        int[] whole = served("350000");
        // As served, the province picture is larger than 480 on both sides, so a 480x480 result
        // can only come from cropping.
        assertTrue(whole[0] > 480 && whole[1] > 480);
        assertEquals("480x480", province[0].getWidth() + "x" + province[0].getHeight());
        Bitmap[] city = show("fzuser", "fz123456", "350100");
        int[] size = served("350100");
        assertEquals(size[0] + "x" + size[1], city[0].getWidth() + "x" + city[0].getHeight());
        // Six grades reached in the province (开元 301 mm), five in 福州 (甘蔗 236.8 mm): one cell less.
        assertEquals(20, province[1].getWidth() - city[1].getWidth());
    }

    /** The pixels of the legend for one grade starting at begin (24 h, density 2). */
    private static int[] legend(double begin) throws Exception {
        YQLegend_xqzy legend = new YQLegend_xqzy(new JSONArray().put(new JSONObject().put("begin_val", begin)
                .put("color", "#00ff00")), "24", 2);
        legend.drawLegend();
        Bitmap b = legend.getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return pixels;
    }

    /**
     * Native graphics makes Robolectric actually rasterize the drawn text, so legend pixels can
     * differ.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGradeBoundaryIsLabelledRoundedUp() throws Exception {
        // 9.9 must draw pixel for pixel like 10 while 9 draws differently, so the label is rounded
        // up rather than cut off.
        assertArrayEquals(legend(10), legend(9.9));
        assertFalse(Arrays.equals(legend(10), legend(9)));
    }
}
