/*
 * Builds a bitmap legend for rainfall contours from a JSON array whose entries carry "begin_val"
 * and "color". The constructor copies the entries into a list and scales every size by screen
 * density. It then sizes and allocates an empty ARGB bitmap from the entry count. drawLegend must
 * run before getBitmap returns a painted image: it draws the title, then a single row of
 * edge-to-edge colour cells with a value label under each.
 */
package com.synero.fjfxt_v2.ylfbt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：降雨等值线的图例
 */

public class YQLegend_xqzy {
    private String mTitle;
    private int mTitleSize = 13;
    private int mTxtSize = 10;

    private int mPreWidth = 20;
    private int mPreHeight = 20;
    private int mSep = 5;

    private final ArrayList<JSONObject> mYuliData;

    private RectF mPaddingRect;

    private Bitmap mBitmap;

    /**
     * 模板中的data
     */
    public YQLegend_xqzy(JSONArray data,
                         final String lvltime, final float density) {

        // The list must be filled before calulateSize runs, because the bitmap width depends on
        // the entry count.
        mYuliData = filter(data);

        mTitle = "  图例 (毫米)";

        // Density turns the dp-like defaults into pixels; at density 2 the title is 26, the labels
        // 20, each cell 40 by 40 and the gap 10.
        mTitleSize = (int) (mTitleSize * density);
        mTxtSize = (int) (mTxtSize * density);

        mPreHeight = (int) (mPreHeight * density);
        mPreWidth = (int) (mPreWidth * density);

        mSep = (int) (mSep * density);

        // The RectF holds four equal insets, one per side, rather than a drawable rectangle.
        mPaddingRect = new RectF(2 * density, 2 * density, 2 * density, 2 * density);

        // The size is taken after scaling, so the bitmap matches the scaled cell and text sizes.
        float[] size = calulateSize();
        mBitmap = Bitmap.createBitmap((int) size[0], (int) size[1],
                Bitmap.Config.ARGB_8888);
    }

    public void drawLegend() {
        Canvas canvas = new Canvas(mBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        drawTitle(canvas);
        drawColor(canvas);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private void drawTitle(Canvas canvas) {
        String text = mTitle;
        float txtSize = mTitleSize;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(txtSize);

        canvas.drawText(text, mPaddingRect.left, mPaddingRect.top + txtSize,
                paint);
    }

    /*
     * 图例包含 颜色框 和 等级值
     */
    private void drawColor(Canvas canvas) {
        // These offsets match the width and height formulas in calulateSize, so the row ends
        // exactly at the bitmap's right inset.
        float x = 10 + mPaddingRect.left + mSep;
        // The 20 here and the 40 below are fixed pixel values that density does not multiply.
        float y = mTitleSize + mPaddingRect.top + 20;
        float width = mPreWidth;
        float height = mPreHeight;
        int size = mYuliData.size();

        Paint paint_txt = new Paint();
        paint_txt.setColor(Color.BLACK);
        paint_txt.setTextSize(mTxtSize);
        Paint paint_fill = new Paint();
        paint_fill.setStyle(Paint.Style.FILL);
        for (int i = 0; i < size; i++) {
            JSONObject item = mYuliData.get(i);
            int startdrp = item.optInt("begin_val");
            String color = item.optString("color", "#ffffff");

            // Cells sit edge to edge with no gap, so cell i starts i cell widths right of x.
            float pre_x = x + i * width;
            float pre_x_txt = x + i * width;
            // A missing "color" key falls back to white; a value that cannot be parsed makes
            // Color.parseColor throw IllegalArgumentException.
            int c = Color.parseColor(color);
            RectF r = new RectF(pre_x, y, pre_x + width, y + height);
            paint_fill.setColor(c);
            canvas.drawRect(r, paint_fill);

            // With "24.9", optInt truncates the value to 24, and the mapping then turns the label
            // into 25.
            startdrp = Integer.valueOf(timeReplace24H(item.optString("begin_val"), startdrp));
            // The label baseline sits 40 px below the cell, the space reserved by the +40 in
            // calulateSize.
            canvas.drawText(startdrp + "", pre_x_txt, y + height + 40, paint_txt);
        }
    }

    /**
     * 将 JSONArray 中的图例逐项转为列表
     */
    private ArrayList<JSONObject> filter(JSONArray data) {
        // Each array index adds one slot, in array order, and a non-object element is stored as
        // null.
        ArrayList<JSONObject> list = new ArrayList<>();
        int len = JsonUtil.getLength(data);
        for (int i = 0; i < len; i++) {
            JSONObject o = data.optJSONObject(i);
            list.add(o);
        }
        return list;
    }

    private float[] calulateSize() {
        // One cell per entry, plus the fixed 10 px offset, both side insets and one gap. For
        // example, 5 entries at density 2 give 10 + 200 + 4 + 4 + 10 = 228 px.
        float width = 10 + mPreWidth * mYuliData.size() + mPaddingRect.left + mPaddingRect.right + mSep;
        float height = mTitleSize + mPaddingRect.top + 20 + mPreHeight + 40
                + mPaddingRect.bottom;

        return new float[]{width, height};
    }

    /**
     * Returns begin as text unless drp exactly equals one of the five listed strings. For example,
     * "99.9" gives "100", while "99.90" or "10.5" keep the truncated integer.
     */
    private String timeReplace24H(String drp, int begin) {
        // 改变后
        String changeAfter = "" + begin;

        if ("9.9".equals(drp)) {
            changeAfter = "10";
        } else if ("24.9".equals(drp)) {
            changeAfter = "25";
        } else if ("49.9".equals(drp)) {
            changeAfter = "50";
        } else if ("99.9".equals(drp)) {
            changeAfter = "100";
        } else if ("249.9".equals(drp)) {
            changeAfter = "250";
        }

        return  changeAfter;
    }
}
