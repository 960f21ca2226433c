package com.synero.ui.other;

import android.graphics.BitmapFactory;

/**
 * 图片解码工具：计算大图解码时的缩放比例。
 */
public class ImageCoderPaser {

    /**
     * 按图片尺寸（options 中 inJustDecodeBounds 解码得到的 outWidth/outHeight）计算 inSampleSize。
     *
     * @param minSideLength  缩放后短边的最小长度，-1 表示不限制
     * @param maxNumOfPixels 缩放后的最大像素数，-1 表示不限制
     * @return 2 的幂，至少为 1
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
                                        int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int size = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int cap = Integer.MAX_VALUE;
        if (minSideLength != -1) {
            // The short side must not drop below minSideLength.
            cap = (int) Math.floor(Math.min(w, h) / minSideLength);
            size = Math.min(size, cap);
        }
        int sample = 1;
        while (sample < size && (sample << 1) <= cap) {
            sample <<= 1;
        }
        return sample;
    }
}
