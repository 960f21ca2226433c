/*
 * Events are built here as an operation name plus a map of named parameters and are delivered
 * through the default greenrobot EventBus. A sender creates an EventData with an op, fills it with
 * put, and hands it to post. A receiver registers itself with register, branches on getOp, reads
 * values with get, and later calls unregister. The string constants give callers shared names to
 * use for op values and for parameter keys.
 */
package com.synero.fjfxt_v2.common;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * One instance is one message, and the op set in the constructor cannot be changed afterwards.
 */
public class EventData {

    public static final String LOGIN_SELECT_AREACODE = "LOGIN_SELECT_AREACODE";

    public static final String OP_CLOSEBOX = "OP_CLOSEBOX";
    public static final String OP_PUSH_BIND_SUC = "OP_PUSH_BIND_SUC";
    public static final String OP_PUSH_BIND_FAIL = "OP_PUSH_BIND_FAIL";
    public static final String OP_GETPIC = "OP_GETPIC";
    public static final String OP_SHOWPIC_COUNT = "OP_SHOWPIC_COUNT";

    public static final String OP_TQYB_UPDATE_CITY = "OP_TQYB_UPDATE_CITY";
    public static final String OP_TQYB_REMOVE_CITY = "OP_TQYB_REMOVE_CITY";
    public static final String OP_TQYB_REFRESH_FRAGMENT = "OP_TQYB_REFRESH_FRAGMENT";

    //主页面按钮刷新图标
    public static final String MAIN_MENU_REFRESH = "MAIN_MENU_REFRESH";
    public static final String MAIN_MENU_REFRESH_SUCCESS = "MAIN_MENU_REFRESH_SUCCESS";
    public static final String MAIN_MENU_REFRESH_FAILED = "MAIN_MENU_REFRESH_FAILED";

    public static final String OP_WXYT_GETPIC = "OP_WXYT_GETPIC";

    //地质灾害及险情点上报
    public static final String OP_ZQSB_REFRESH_LIST = "OP_ZQSB_REFRESH_LIST";
    public static final String OP_ZQSB_MEDIA_ERROR = "OP_ZSQB_MEDIA_ERROR";
    public static final String OP_ZQSB_MEDIA_ERROR_IMAGE = "IMAGE";
    public static final String OP_ZQSB_MEDIA_ERROR_VIDEO = "VIDEO";
    public static final String OP_ZQSB_MEDIA_ERROR_BOTH = "BOTH";
    public static final String OP_ZQSB_INFO_ERROR = "";
    public static final String OP_ZQSB_UPLOADING_MSG = "OP_ZQSB_UPLOADING_MSG";
    public static final String OP_ZQSB_PROGRESS = "OP_ZQSB_PROGRESS";
    public static final String OP_ZQSB_OK = "OP_ZQSB_OK";
    public static final String OP_ZQSB_END_RESULT = "OP_ZQSB_END_RESULT";
    public static final String OP_ZQSB_STARTUPLOAD = "OP_ZQSB_STARTUPLOAD";
    public static final String OP_ZQSB_UPLOAD_LAGLNG = "OP_ZQSB_UPLOAD_LAGLNG";

    //地质灾害及险情点地图打开详情页面
    public static final String DANGER_UPLOAD_REFRESHPOSITION = "DANGER_UPLOAD_REFRESHPOSITION";
    public static final String DANGER_MAP_GETSTATION = "DANGER_MAP_GETSTATION";
    public static final String DISASTER_UPLOAD_REFRESHPOSITON = "DISASTER_UPLOAD_REFRESHPOSITON";

    //组件更新
    public static final String OP_APK_REFRESH_LIST = "OP_APK_REFRESH_LIST";
    public static final String OP_INSTALL_APK = "OP_INSTALL_APK";

    public static final String RESULT = "RESULT";
    public static final String PROGRESS = "PROGRESS";
    public static final String UPLOAD_ID = "UPLOAD_ID";
    public static final String URL = "URL";
    public static final String MSG = "MSG";
    public static final String SK_ID = "SK_ID";

    private String op;
    /**
     * A raw, unsynchronized HashMap, so null keys and null values are allowed and it should only
     * be filled before the event is posted.
     */
    private HashMap params;

    public EventData(String op) {
        this.op = op;
        params = new HashMap();
    }

    public String getOp() {
        return op;
    }

    /**
     * Putting a key that is already present replaces the earlier value.
     */
    public void put(String key, Object value) {
        params.put(key, value);
    }

    /**
     * The containsKey check means that only an absent key falls back to defVal. A key stored with
     * a null value returns null: after put("URL", null), get("URL", "x") gives null, not "x".
     */
    public Object get(String key, Object defVal) {
        return params.containsKey(key) ? params.get(key) : defVal;
    }

    public Object get(String key) {
        return get(key, null);
    }

    /**
     * Delivered to the matching subscriber methods of every object currently registered on the
     * default bus.
     */
    public static void post(EventData event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Pair each register with an unregister in the matching lifecycle callback, so that the bus
     * drops its reference to the object.
     */
    public static void register(Object obj) {
        EventBus.getDefault().register(obj);
    }

    public static void unregister(Object obj) {

        EventBus.getDefault().unregister(obj);
    }
}
