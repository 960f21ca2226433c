/*
 * Static helpers for a flat JSONArray of monitoring-point objects. dateCreate sorts the points
 * into buckets keyed by their warn_duration string. dateFilterCreate keeps only the points whose
 * warn_info is non-empty. Both return a new, empty container when the input has length zero, and
 * both store the original JSONObject references. The helpers share no state and can be called in
 * any order.
 */
package com.synero.fjfxt_v2.rainfall.base;

import java.util.HashMap;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DlsjyDataFilter {


    /**
     * 将监测点信息按照预警时长（warn_duration）进行分组
     *
     * @param jsonAryAll 全部数据
     * @return 以预警时长为键的分组数据
     */
    public static HashMap dateCreate(JSONArray jsonAryAll) {
        // Keys are the raw warn_duration strings, so the map has one entry per distinct string,
        // and a plain HashMap does not keep key order.
        HashMap<String, JSONArray> groupMaps = new HashMap<String, JSONArray>();
        int jsonLength = JsonUtil.getLength(jsonAryAll);
        if (jsonLength == 0) {
            return groupMaps;
        }
        for (int iPosition = 0; iPosition < jsonLength && jsonLength > 0; iPosition++) {
            JSONObject rainJson = jsonAryAll.optJSONObject(iPosition);

            String warnType = rainJson.optString("warn_duration");
            // Points with a missing or empty warn_duration are dropped rather than grouped under
            // an empty key.
            if (StringUtils.isEmpty(warnType)) continue;

            // The first time a key appears, its bucket is created; later points with that key are
            // appended, so each group keeps input order. Example: durations "1","3","1" for points
            // a,b,c give {"1":[a,c], "3":[b]}.
            JSONArray itemArray = groupMaps.get(warnType);
            if (itemArray == null) {
                itemArray = new JSONArray();
                groupMaps.put(warnType, itemArray);
            }
            itemArray.put(rainJson);
        }
        return groupMaps;
    }

    /**
     * 从监测点数据中过滤出预警信息不为空的数据
     *
     * @param jsonAryFiltered 原始数据（与 dateCreate 相同的平铺列表）
     * @return 过滤后的数据
     */
    public static JSONArray dateFilterCreate(JSONArray jsonAryFiltered) {
        JSONArray jsonAryFilteredCurrent = new JSONArray();
        if (JsonUtil.getLength(jsonAryFiltered) == 0) {
            return jsonAryFilteredCurrent;
        }
        JSONArray rainData0 = jsonAryFiltered;

        int jsonLength = JsonUtil.getLength(rainData0);
        for (int i = 0; i < jsonLength && jsonLength > 0; i++) {
            JSONObject item = rainData0.optJSONObject(i);
            // A default of "" makes a missing key behave like an empty one, so such points are
            // skipped.
            String warnInfo = item.optString("warn_info", "");
            if (StringUtils.isEmpty(warnInfo))
                continue;

            jsonAryFilteredCurrent.put(item);
        }
        return jsonAryFilteredCurrent;
    }

    /**
     * 获取预警信息的类型
     *
     * @param warnInfo 预警信息
     * @return 截取到“小时”为止并去掉“最近”的文本，无法识别时返回空串
     */
    private static String getWarnInfoType(String warnInfo) {
        String retDefault = "";
        if (StringUtils.isEmpty(warnInfo)) {
            return retDefault;
        }
        // Cuts the text just after the two-character marker 小时 and then removes 最近. For example,
        // "最近3小时累计" becomes "3小时". Without the marker, the result is "".
        int preIndex = warnInfo.indexOf("小时");
        retDefault = preIndex == -1 ? "" : warnInfo.substring(0, preIndex + 2).replace("最近", "");
        return retDefault;
    }

}
