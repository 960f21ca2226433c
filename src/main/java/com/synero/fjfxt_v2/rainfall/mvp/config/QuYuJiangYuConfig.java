/*
 * Static keys for regional rainfall maps: two map kinds (DISHI, LIUYU), numeric levels for
 * administrative tiers and basin sub-levels, and URL flag strings whose values equal their own
 * names.
 */
package com.synero.fjfxt_v2.rainfall.mvp.config;

public class QuYuJiangYuConfig {


    //制图类型
    public static String DISHI = "DISHI";
    public static String LIUYU = "LIUYU";

    //市县河流的级别
    public static int LVL_DISHI_SHENG = 1;
    public static int LVL_DISHI_SHI = 2;
    public static int LVL_DISHI_XIAN = 3;
    //流域的子级别
    public static final int LVL_LIUYU = 7;
    public static final int LVL_LIUYU_1 = 4;
    public static final int LVL_LIUYU_2 = 5;
    public static final int LVL_LIUYU_3 = 6;

    /**
     * -1 stands for no level.
     */
    public static final int LVL_NONE = -1;

    //区域平均雨量(实况雨量)
    public static String URL_DISHI_AVG = "URL_DISHI_AVG";
    public static String URL_LIUYU_AVG = "URL_LIUYU_AVG";
    //区域平均预报雨量(预报雨量)
    public static String URL_DISHI_AVG_3 = "URL_DISHI_AVG_3";
    public static String URL_DISHI_MAX_3 = "URL_DISHI_MAX_3";
    public static String URL_LIUYU_AVG_3 = "URL_LIUYU_AVG_3";
    public static String URL_LIUYU_MAX_3 = "URL_LIUYU_MAX_3";
    //区域雷达雨量(雷达雨量)
    public static String URL_RADAR_RAINFALL = "URL_RADAR_RAINFALL";
    //关注面雨量(极值)
    public static String URL_AREA_EXTREAME = "URL_AREA_EXTREAME";
}
