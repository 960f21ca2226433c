/*
 * Keeps only the digits 0-9, in order; input without digits yields an empty string.
 */
package com.synero.util;

/**
 * 正则表达式工具
 */
public class RegularExpressionUtil {

    /**
     * 取出字符串中的全部数字，按原顺序连接，例如 "ld_201706011230.png" 得到 "201706011230"
     */
    public static String getNumberStrFromStr(String str) {
        return str.replaceAll("[^0-9]", "");
    }
}
