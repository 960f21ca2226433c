/*
 * Reads and writes the login, user, area, Baidu push and upload settings in the "localdata"
 * preferences file. Every accessor opens the file by name on each call, so several LocalData
 * instances on the same app share one set of data. Each setter commits at once.
 */
package com.synero.fjfxt_v2.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录与用户信息。取值时字符串缺省为 ""，布尔缺省为 false，不会返回 null。
 */
public class LocalData {
    private static final String NAME = "localdata";

    /**
     * These strings are the stored keys; renaming one makes values saved under the old key
     * unreadable.
     */
    private static final String LOGIN_NAME = "login_name";
    private static final String PASSWORD = "password";
    private static final String REMEMBER = "remember_password";
    private static final String GUEST = "guest";
    private static final String HASLOGIN = "haslogin";
    private static final String AREA_CODE = "area_code";
    private static final String AREA_NAME = "area_name";
    private static final String APP_VERSION = "app_version";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String REAL_NAME = "real_name";
    private static final String LOGIN_AREA_CODE = "login_area_code";
    private static final String GRANT_LIST = "app_grant_list";
    private static final String BAIDU_APPID = "baidu_appid";
    private static final String BAIDU_USERID = "baidu_userid";
    private static final String BAIDU_CHANNELID = "baidu_channelid";
    private static final String UNINSTALL_NOTICE_DAY = "uninstall_notice_day";
    private static final String UPLOAD_IMAGE_URL = "upload_image_url";
    private static final String UPLOAD_CONTENT_URL = "upload_content_url";
    private static final String IMAGE_NAME = "image_name";

    /**
     * Used only to open the preferences file; any Context of the app reaches the same file.
     */
    private Context mContext;

    public LocalData(Context context) {
        mContext = context;
    }

    private SharedPreferences sp() {
        return mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every string getter goes through here, which is why callers such as AppShare.getVersionValue
     * call String methods on the result without a null check.
     */
    private String get(String key) {
        return sp().getString(key, "");
    }

    private void put(String key, String value) {
        // null is stored as "", so a later get cannot see null even when a setter was given null;
        // commit returns only after the write.
        sp().edit().putString(key, value == null ? "" : value).commit();
    }

    private void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public String getLoginName() {
        return get(LOGIN_NAME);
    }

    public void setLoginName(String name) {
        put(LOGIN_NAME, name);
    }

    public String getPassword() {
        // Kept as given; BaiduPushUtils.uploadBaiduChannelID hashes it with OAuth.md5 when
        // building its url.
        return get(PASSWORD);
    }

    public void setPassword(String password) {
        put(PASSWORD, password);
    }

    public boolean isRememberPassword() {
        return sp().getBoolean(REMEMBER, false);
    }

    public void setRememberPassword(boolean remember) {
        put(REMEMBER, remember);
    }

    public boolean isGuest() {
        return sp().getBoolean(GUEST, false);
    }

    public void setGuest(boolean guest) {
        put(GUEST, guest);
    }

    public boolean haslogin() {
        return sp().getBoolean(HASLOGIN, false);
    }

    public void setHaslogin(boolean haslogin) {
        put(HASLOGIN, haslogin);
    }

    public String getAreaCode() {
        // Read by AppShare.getVersionValue to choose province, city or county.
        return get(AREA_CODE);
    }

    public void setAreaCode(String code) {
        put(AREA_CODE, code);
    }

    public String getAreaName() {
        return get(AREA_NAME);
    }

    public void setAreaName(String name) {
        put(AREA_NAME, name);
    }

    public String getAppVersion() {
        return get(APP_VERSION);
    }

    public void setAppVersion(String version) {
        put(APP_VERSION, version);
    }

    public String getUserid() {
        return get(USER_ID);
    }

    public void setUserid(String userid) {
        put(USER_ID, userid);
    }

    public String getUserName() {
        return get(USER_NAME);
    }

    public void setUserName(String name) {
        put(USER_NAME, name);
    }

    public void setRealName(String name) {
        put(REAL_NAME, name);
    }

    public String getLoginAreaCode() {
        // Kept apart from getAreaCode; AppShare.getVersionValue reads the other one, not this.
        return get(LOGIN_AREA_CODE);
    }

    public void setLoginAreaCode(String code) {
        put(LOGIN_AREA_CODE, code);
    }

    /**
     * 授权菜单列表 [{menu_uri}] 的 json 字符串
     */
    public String getAppGrantListString() {
        // Stored as a raw string; parsing the JSON is left to the caller.
        return get(GRANT_LIST);
    }

    public void setAppGrantListString(String pops) {
        put(GRANT_LIST, pops);
    }

    public String getBaiduAppid() {
        return get(BAIDU_APPID);
    }

    public void setBaiduAppid(String appid) {
        put(BAIDU_APPID, appid);
    }

    public String getBaiduUserId() {
        // Filled by BaiduPushUtils.saveBindResult after a push bind; reads "" until then.
        return get(BAIDU_USERID);
    }

    public void setBaiduUserId(String userId) {
        put(BAIDU_USERID, userId);
    }

    public String getBaiduChannelId() {
        return get(BAIDU_CHANNELID);
    }

    public void setBaiduChannelId(String channelId) {
        put(BAIDU_CHANNELID, channelId);
    }

    /**
     * 上次提示卸载旧版本的日期（月中的第几天），未提示过为 0
     */
    public int getUninstallNoticeDay() {
        // Stored as an int with its own putInt rather than through put. Days of the month run from
        // 1 to 31, so the default 0 cannot be mistaken for a real day.
        return sp().getInt(UNINSTALL_NOTICE_DAY, 0);
    }

    public void setUninstallNoticeDay(int day) {
        sp().edit().putInt(UNINSTALL_NOTICE_DAY, day).commit();
    }

    public String getUploadImageUrl() {
        return get(UPLOAD_IMAGE_URL);
    }

    public void setUploadImageUrl(String url) {
        put(UPLOAD_IMAGE_URL, url);
    }

    public String getUploadContentUrl() {
        return get(UPLOAD_CONTENT_URL);
    }

    public void setUploadContentUrl(String url) {
        put(UPLOAD_CONTENT_URL, url);
    }

    public String getImageName() {
        return get(IMAGE_NAME);
    }

    public void setImageName(String name) {
        put(IMAGE_NAME, name);
    }
}
