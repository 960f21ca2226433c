package com.synero.fjfxt_v2.common.scheme;

/**
 * 功能描述：scheme配置项
 */
public class SchemeConfig {

    /**
     * 用户名
     */
    public static final String USERNAME = "username";
    /**
     * 用户密码
     */
    public static final String PASSWORD = "password";
    /**
     * 行政区类型
     */
    public static final String AREATYPE = "areatype";
    /**
     * 行政区名称
     */
    public static final String AREANAME = "areaname";
    /**
     * 行政区编码
     */
    public static final String AREACODE = "areacode";

    /**
     * 默认显示
     */
    public static final String DEFAULTSHOW = "defaultshow";


}
