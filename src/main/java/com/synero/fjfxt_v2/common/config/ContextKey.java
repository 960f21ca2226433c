/*
 * String constants that sender and receiver share as the names under which values are stored and
 * looked up, as RLBaseFragment does with APP for an intent extra, plus a few fixed values meant to
 * go under some of those names. The class holds no state or logic. A value is only found when both
 * sides use the same constant, and matching is case-sensitive, so "filter" and "FILTER" are
 * different keys.
 */
package com.synero.fjfxt_v2.common.config;

public class ContextKey {
    public static final String JSON_LOADDATA = "LOADDATA";
    public static final String CODE = "CODE";

    public static final String NEWONE = "NEWONE";
    public static final String APKPATH = "APKPATH";  //APK 文件路径

    public static final String FILTERTYPE = "FILTERTYPE";
    public static final String FILTER = "filter";
    public static final String EXTRA_TYPE = "type";
    public static final String ATCUNIT = "atcunit";
    public static final String ISMAIN = "ismain";
    public static final String STARTTIME = "startTime";
    public static final String ENDTIME = "endTime";
    public static final String ZUXIAO = "zuxiao";
    public static final String EXTRA_URL = "EXTRA_URL";//网页URL
    public static final String XGZLONE = "XGZLONE";
    public static final String TXL_PERSON = "TXL_PERSON";  //通讯录联系人
    public static final String TFBH = "TFBH";
    public static final String CURTFBH = "CURTFBH";
    public static final String CURTFITEM = "CURTFITEM";
    public static final String CURYEAR = "CURYEAR";
    public static final String STATTION_ID = "STATTION_ID";
    public static final String STATTION_NAME = "STATTION_NAME";          //站点名称

    public static final String AREACODE = "AREACODE";
    public static final String MAPSIZE = "MAPSIZE";       //地图大小
    public static final String Representative = "Representative";       //代表站点
    public static final String ZQSBID = "ZQSBID";
    /**
     * RLBaseFragment.onClick sends the app object's string form under this key.
     */
    public static final String APP = "APP";
    public static final String GQ_URL = "GQ_URL";


    public static final String MSG_TITLE = "MSG_TITLE";          // 消息的标题
    public static final String MSG_CONTEXT = "MSG_CONTEXT";          // 消息的内容


    public static final String SQTYPE = "SQTYPE";
    /**
     * The expected values are STATISTICS_TOWN and STATISTICS_COUNTY just below.
     */
    public static final String STATISTICS_TYPE = "STATISTICS_TYPE";          //统计类型 town / county

    public static final String STATISTICS_TOWN = "town";
    /**
     * Same text as APP_VERSION_COUNTY, so code that compares only the string cannot tell these two
     * constants apart.
     */
    public static final String STATISTICS_COUNTY = "county";
    public static final String SHOW_AREA = "SHOW_AREA";          //是否显示选择区域

    /**
     * The expected values are STATION_RANGE_PROVINCE and STATION_RANGE_ALL.
     */
    public static final String STATION_RANGE = "STATION_RANGE";          //站点数据范围
    public static final String STATION_RANGE_PROVINCE = "PROVINCE";
    public static final String STATION_RANGE_ALL = "ALL";


    //版本检查的code
    public static final String APP_VERSION_PROVINCE = "province";
    public static final String APP_VERSION_CITY = "city";
    public static final String APP_VERSION_COUNTY = "county";


}
