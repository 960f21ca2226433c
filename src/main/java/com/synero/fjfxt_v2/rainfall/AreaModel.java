/*
 * Holds one level's area and basin rainfall arrays and gives null-safe counts and bounds-checked
 * lookups over them, so callers can iterate up to getCount without checking either array.
 */
package com.synero.fjfxt_v2.rainfall;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AreaModel {
    public String lvl;// 名称级别
    public JSONArray areaArray;// 面雨量数据
    public JSONArray basinArray;// 流域数据


    public int getAreaCount() {
        return areaArray == null ? 0 : areaArray.length();
    }

    public int getBasinCount() {
        return basinArray == null ? 0 : basinArray.length();
    }

    public boolean hasData() {
        return getAreaCount() > 0 || getBasinCount() > 0;
    }

    /** 获取两组数据中较大的长度 */
    public int getCount() {
        // With 2 area and 4 basin entries this returns 4; the 0 keeps the result non-negative.
        return NumberUtils.max(getAreaCount(), getBasinCount(), 0);
    }

    /**
     * Returns null past the end of the area array, which leaves that column empty for the shorter
     * side.
     */
    public JSONObject getAreaItem(int pos) {
        return pos < getAreaCount() ? areaArray.optJSONObject(pos) : null;
    }

    public JSONObject getBasinItem(int pos) {
        return pos < getBasinCount() ? basinArray.optJSONObject(pos) : null;
    }

}
