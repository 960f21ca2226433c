/*
 * Converts dp to pixels by the display density; adding 0.5 before truncating rounds the result, so
 * 10.6 becomes 11.
 */
package com.synero.util;

import android.content.Context;

/**
 * 尺寸换算工具
 */
public class DensityUtil {

    /**
     * dp 转像素，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
