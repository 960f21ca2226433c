/*
 * Holds one rainfall station record, adding a station code, a station name and warning text to the
 * shared base fields. getSnippet builds a two-line map label with the name and the rainfall in
 * millimetres, and getDrawableByDrp picks a rainfall level icon. Both choose between the
 * accumulated sum_val and the current val, and both treat Double.MAX_VALUE, the base class
 * default, as no reading.
 */
package com.synero.fjfxt_v2.common.entity;

import com.amap.api.maps2d.model.LatLng;
import com.synero.fjfxt_v2.R;

import net.synero.common.androidutils.NumberUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class YQItem extends RLBaseItem
{
    public static String YQ_QY = "YQ_QY";
    public static String YQ_TJ = "YQ_TJ";
    public static String YQ_JZ = "YQ_JZ";
    public static String YQ_DLS = "YQ_DLS";
    public static String YQ_ALL = "YQ_ALL";// 全部数据
    public static String YQ_MYL = "YQ_MYL";// 面雨量

    public String station_id;// 站码
    public String station_name;// 站名
    public String warn_info;// 告警信息

    public YQItem(JSONObject obj)
    {
        super(obj);
        warn_info = obj.optString("warn_info", "");
        station_id = obj.optString("station_id", "");
        station_name = obj.optString("station_name", "");
    }

    /**
     * Reads all its data from the yqItem argument rather than from this object. The label prefers
     * station_name and falls back to name when station_name is empty. Only the exact type string
     * sum_val selects the accumulated value, and any other string selects val. A missing reading
     * prints 0.0mm under the name.
     */
    public String getSnippet(YQItem yqItem, String yqtype)
    {
        StringBuffer strBuf = new StringBuffer();
        String name = "";
        if (StringUtils.isEmpty(yqItem.station_name))
        {
            name = yqItem.name;
        }
        else
        {
            name = yqItem.station_name;
        }
        String value = "";
        if ("sum_val".equals(yqtype))
        {
            if (yqItem.sum_val == Double.MAX_VALUE)
            {
                value = "0.0";
            }
            else
            {
                value = NumberUtil.format(Double.valueOf(yqItem.sum_val), "#0.0");
            }
        }
        else
            {
                if (yqItem.val == Double.MAX_VALUE)
                {
                    value = "0.0";
                }
                else
                {
                    value = NumberUtil.format(Double.valueOf(yqItem.val), "#0.0");
                }
            }
        strBuf.append(name).append("\n").append(value).append("mm");
        return strBuf.toString();
    }
    /**
     * 获取经纬度信息
     * @return
     */
    public LatLng getLatlng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * 根据降雨量获取图标
     *
     * @param yqItem
     * @param yqType
     * @return
     */
    public static int getDrawableByDrp(YQItem yqItem, String yqType)
    {
        double yqDrp = 0d;
        // The QY, DLS and all-data types rank stations by the accumulated sum_val, and every other
        // type uses val. yqType must not be null, because equals is called on it.
        if(yqType.equals(YQ_QY) || yqType.equals(YQ_DLS) || yqType.equals(YQ_ALL)){
            yqDrp = yqItem.sum_val;
        }else{
            yqDrp = yqItem.val;
        }
        int drawable = R.mipmap.yq_0;
        // Buckets: exactly 0 or a missing value (MAX_VALUE) gives yq_0. Below 10 gives yq_1, and
        // below 25 gives yq_2. Below 50 gives yq_3, below 100 gives yq_4, and below 250 gives
        // yq_5. 250 or more gives yq_6. For example 30 gives yq_3, and a negative value gives yq_1.
        if (yqDrp == 0 || yqDrp == Double.MAX_VALUE)
        {
            drawable = R.mipmap.yq_0;
        }
        else if (yqDrp < 10)
        {
            drawable = R.mipmap.yq_1;
        }
        else if (yqDrp < 25)
        {
            drawable = R.mipmap.yq_2;
        }
        else if (yqDrp < 50)
        {
            drawable = R.mipmap.yq_3;
        }
        else if (yqDrp < 100)
        {
            drawable = R.mipmap.yq_4;
        }
        else if (yqDrp < 250)
        {
            drawable = R.mipmap.yq_5;
        }
        else if (yqDrp >= 250)
        {
            drawable = R.mipmap.yq_6;
        }
        // A NaN reading fails every comparison above, so it keeps the yq_0 set at the start.
        return drawable;
    }
}
