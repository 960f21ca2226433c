/*
 * Splits a server reply into its "STATU" string, which is empty when absent, and its "RESULT"
 * object, which is null when absent or not an object.
 */
package com.synero.fjfxt_v2.county.dangerreport.util;

import org.json.JSONObject;

/**
 * 县级数据解析类
 */
public class DataPaser {
    /**
     * 从返回的数据中抽取正常的数据
     *
     * @return [0] 为STATU字符串, [1] 为RESULT的JSONObject
     */
    public static Object[] resultPaser(JSONObject jsonObj) {
        Object[] result = new Object[2];
        String statu = jsonObj.optString("STATU", "");

        JSONObject jsonResult = jsonObj.optJSONObject("RESULT");

        result[0] = statu;
        result[1] = jsonResult;
        return result;
    }
}
