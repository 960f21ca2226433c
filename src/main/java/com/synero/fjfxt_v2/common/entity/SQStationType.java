/*
 * Maps raw station type codes to three water categories, river, reservoir and tide. It also offers
 * two small helpers for station data: an area check on a JSON object's city and area names, and a
 * joiner for string sets.
 */
package com.synero.fjfxt_v2.common.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class SQStationType {
    public static String SQ_HD = "HD";// 河道
    public static String SQ_SK = "SK";// 水库
    public static String SQ_CX = "CX";// 潮汐

    /**
     * Filled once in the static block, where ZZ and ZQ get the same river label.
     */
    public static HashMap<String, String> TYPE_NAME_MAP = new HashMap<String, String>();

    static {
        TYPE_NAME_MAP.put("ZZ", "河道");
        TYPE_NAME_MAP.put("ZQ", "河道");
        TYPE_NAME_MAP.put("RR", "水库");
        TYPE_NAME_MAP.put("TT", "潮位");
    }

    /**
     * 根据数据中的type属性获取站点类型
     * 
     * @param type
     * @return
     */
    public static String getStationType(String type) {
        // Starts as the reservoir category, so null, RR and any unlisted code all return SK. The
        // constant-first equals calls keep a null type from throwing.
        String stationType = SQ_SK;
        if ("TT".equals(type)) {
            stationType = SQ_CX;
        }
        else if ("ZZ".equals(type) || "ZQ".equals(type)) {
            stationType = SQ_HD;
        }
        else if ("RR".equals(type)) {
            stationType = SQ_SK;
        }
        return stationType;
    }

    /**
     * 判断是否是丽水庆元或温州泰顺的数据
     * @param obj
     * @return
     */
    public static boolean judgeArea(JSONObject obj) {
    	String areaName = obj.optString("area_name", "");
    	String cityName = obj.optString("city_name", "");
        // Matches both names by substring. Missing keys read as empty strings, so an object
        // without them returns false.
        return (cityName.contains("丽水") && areaName.contains("庆元"))
                || (cityName.contains("温州") && areaName.contains("泰顺"));
    }
    
    
    /**
     * Hashset 转换成字符串用顿号连接
     * 
     * @param hashSet
     * @return
     */
    public static String hashSet2String(HashSet<String> hashSet) {
        // Each element is followed by the separator, and the final separator is cut off. An empty
        // set gives an empty string. The order follows HashSet iteration, so a set of a and b may
        // come out as a、b or b、a.
        StringBuffer sb = new StringBuffer();
        Iterator<String> it = hashSet.iterator();
        while (it.hasNext()) {
            sb.append(it.next() + "、");
        }
        String result = sb.toString();
        if (result.endsWith("、")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
