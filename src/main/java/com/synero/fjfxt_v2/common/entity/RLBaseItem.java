/*
 * Parses the station fields shared by the rain, water and wind item classes from one JSON object
 * into public fields that subclasses and callers read directly. Missing numbers get default values
 * instead of failing. val and sum_val become Double.MAX_VALUE, which the subclasses test to mean
 * no reading, and coordinates become -1.
 */
package com.synero.fjfxt_v2.common.entity;

import org.json.JSONObject;

public class RLBaseItem {
    public String city_code;
    public String id;// 站点ID
    public String name;// 站点名称
    public String type;// 站点类型，例如CJJ，RR等
    public String address;// 地址
    public double longitude;// 经度
    public double latitude;// 纬度
    public int wptn;// 气泡图标类型
    public double val;// 参数值
    public String type_name;// 类型名称
    public int min_zoom;// 注记最小显示级别
    public int max_zoom;// 注记最大显示级别
    public int label_min_zoom;
    public int label_max_zoom;
    public String area_code;
    public double sum_val;// 累计值
    public String city_name;
    public String area_name;

    public RLBaseItem(JSONObject obj) {
        // The id comes from the JSON key _id, not id.
        id = obj.optString("_id", "");
        name = obj.optString("name", "");
        type = obj.optString("type", "");
        address = obj.optString("address", "");
        type_name = obj.optString("type_name", "");
        sum_val = obj.optDouble("sum_val", Double.MAX_VALUE);
        val = obj.optDouble("val", Double.MAX_VALUE);
        city_name = obj.optString("city_name", "");
        area_name = obj.optString("area_name", "");
        longitude = obj.optDouble("longitude", -1d);
        latitude = obj.optDouble("latitude", -1d);
        // With no keys present, wptn defaults to 6, the zoom range to 1 through 18, and both label
        // zoom bounds to -1.
        wptn = obj.optInt("wptn", 6);
        min_zoom = obj.optInt("min_zoom", 1);
        max_zoom = obj.optInt("max_zoom", 18);
        label_min_zoom = obj.optInt("label_min_zoom", -1);
        label_max_zoom = obj.optInt("label_max_zoom", -1);
        area_code = obj.optString("area_code");
    }
}
