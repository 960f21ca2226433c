/*
 * Holds the two server base addresses and the string constants used around requests. Values
 * wrapped in @ are placeholder markers, while plain values such as area_code or content are field
 * names. The type_* constants pair each bind action name with its numeric code.
 */
package com.synero.fjfxt_v2.common.config;

public class UrlParam {
    /**
     * The sign-in server and the data server. These are the defaults; a run or a test points the
     * app elsewhere with the system properties fjfxt.auth.host and fjfxt.data.host.
     */
    public static String authHost() {
        // The property is read on every call and never cached, so changing it at runtime affects
        // the next address requested.
        return System.getProperty("fjfxt.auth.host", "http://auth.example:45043");
    }

    public static String dataHost() {
        return System.getProperty("fjfxt.data.host", "http://203.0.113.10:8085");
    }

    public final static String url = "@url@";

    public final static String st = "@st@";
    public final static String f = "@f@";
    public final static String t = "@t@";
    public final static String et = "@et@";
    public final static String areacode = "@areacode@";
    public final static String atcunit = "@atcunit@";
    public final static String levelduration = "@levelduration@";
    public final static String filter = "@filter@";
    public final static String interval = "@interval@";
    public final static String pi = "@pi@";
    public final static String time = "@time@";
    public final static String top = "@top@";
    public final static String orderby = "@orderby@";
    public final static String stcd = "@stcd@";
    public final static String tfbh = "@tfbh@";

    public final static String atcunit_params = "&atcunit=" + atcunit;

    public final static String area_code = "area_code";
    public final static String area_name = "area_name";

    public final static String content = "content";//内容
    public final static String create_time = "create_time"; //建立日期
    public final static String u_id="u_id";

    public final static String mobile = "@mobile@";
    public final static String password = "@password@";
    public final static String name = "@user_name@";
    public final static String baidu_user_id = "@baidu_user_id@";
    public final static String baidu_channel_id = "@baidu_channel_id@";
    public final static String sys_user_id = "@sys_user_id@";

    //绑定渠道参数值
    public final static String type = "@type@";
    /**
     * Login, Logout and blindChannelid pair with the values 1, 2 and 3 held in the matching _value
     * constants.
     */
    public final static String type_login = "Login";
    public final static String type_login_value = "1";
    public final static String type_logout = "Logout";
    public final static String type_logout_value = "2";
    public final static String type_blindChannelid = "blindChannelid";
    public final static String type_blindChannelid_value = "3";
    /**
     * device_type is the marker, and device_type_android is the Android value that goes with it.
     */
    public final static String device_type = "@device_type@";
    public final static String device_type_android = "android";
    public final static String id = "@id@";

    public final static String code = "@code@";
    public final static String year = "@year@";
    public final static String title = "title";//标题
    public final static String send_time = "@send_time@";

}
