/*
 * Holds the two station-range url markers and an MD5 helper that returns a digest as a lowercase
 * hex string.
 */
package com.synero.fjfxt_v2.login;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 登录相关的常量与工具
 */
public class OAuth {

    /**
     * 实况数据站点范围在 url 中的标识：全国站点 / 本省站点（APPEXT 未配置
     * STATION_RANGE_PREFIX_ALL / STATION_RANGE_PREFIX_PROVINCE 时使用），
     * UrlReplaceUtil.replaceUrlPrefix 把一个换成另一个。
     */
    public static final String STATION_RANGE_PREFIX_ALL = "station_range=all";
    public static final String STATION_RANGE_PREFIX_PROVINCE = "station_range=province";

    /**
     * md5 摘要（UTF-8），小写十六进制
     */
    public static String md5(String text) {
        try {
            // text must not be null; it is encoded as UTF-8 before hashing, and both checked
            // exceptions are rethrown unchecked.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 and %02x pads it, so -1 becomes "ff"
                // and 5 becomes "05". The 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
