/*
 * Wraps the "appshare" preferences file with string get and set, a JSON object reader, and a
 * version type derived from the stored area code.
 */
package com.synero.fjfxt_v2.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.synero.fjfxt_v2.common.config.ContextKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用级的共享数据（当前应用配置 curapp、当前区域 curareacode、applicationtag 等）。
 */
public class AppShare {
    private static final String NAME = "appshare";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 以 json 对象取值；没有保存或不是 json 对象时返回空对象，不返回 null。
     */
    public static JSONObject getValue(Context context, String key) {
        try {
            // The "{}" default makes a missing key parse to an empty object.
            return new JSONObject(getValue(context, key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static String getValue(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setValue(Context context, String key, String value) {
        // commit writes synchronously, so the value is stored before the call returns.
        sp(context).edit().putString(key, value).commit();
    }

    /**
     * 版本类型（key 为 "appVersion"）：由登录区域编码决定，省级 350000 为 province，
     * 编码以 00 结尾为 city，其余为 county。
     */
    public static String getVersionValue(Context context, String key) {
        String code = new LocalData(context).getAreaCode();
        if ("350000".equals(code)) {
            return ContextKey.APP_VERSION_PROVINCE;
        }
        // For example, "350100" gives city and "350102" gives county. An unsaved area code reads
        // as "" and also gives county.
        return code.endsWith("00") ? ContextKey.APP_VERSION_CITY : ContextKey.APP_VERSION_COUNTY;
    }
}
