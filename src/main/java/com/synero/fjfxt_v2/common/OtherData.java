/*
 * Display helpers: one joins a city name and an area name into a single label, one turns a numeric
 * code into an arrow, and one picks a text style for table cells by comparing two numeric strings.
 */
package com.synero.fjfxt_v2.common;

import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class OtherData {
    /**
     * Public and not final, so any change to this separator alters every label that getArea builds
     * afterwards.
     */
    public static String SEQ_AREA = "・";

    /**
     * The city loses 市 and the area loses 市, 县 and 区. An area left with one character gets 县 added
     * back. Blank parts and the literal "null" are dropped. For example, ("福州市", "鼓楼区") gives
     * "福州・鼓楼", and ("null", "鼓楼区") gives "鼓楼".
     */
    public static String getArea(String city, String area) {
        city = StringUtils.replace(city, "市", "");
        area = StringUtils.replaceEach(area, new String[]{"市", "县", "区"}, new String[]{"", "", ""});
        if (area.length() == 1) {
            area += "县";
        }

        String result;
        if (StringUtils.isNotBlank(city)
                && StringUtils.isNotBlank(area)
                && !city.equalsIgnoreCase("null")
                && !area.equalsIgnoreCase("null")
                ) {
            result = city + SEQ_AREA + area;
        } else if (StringUtils.isNotBlank(area) && !area.equalsIgnoreCase("null")) {
            result = area;
        } else if (StringUtils.isNotBlank(city) && !city.equalsIgnoreCase("null")) {
            result = city;
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Only 5 (↑) and 4 (↓) map to an arrow, and every other code gives an empty string.
     */
    public static String getWptnString (int wptn) {
        String wptnStr = "";
        switch (wptn){
            case 5:
                wptnStr = "↑";
                break;
            case 4:
                wptnStr = "↓";
                break;
        }
        return wptnStr;

    }
//    单格水值是否超警戒水位，变成字体红色
    public static void changeWarnRowStyle(String sz, String szj, TextView... objs){
        // Double.MAX_VALUE marks a value that could not be parsed, so an input that really equals
        // that value is handled the same way.
        double sz_t = NumberUtils.toDouble(sz, Double.MAX_VALUE);
        double szj_t = NumberUtils.toDouble(szj, Double.MAX_VALUE);
        // Either value unparsable, or szj below sz, gives item_txt. Otherwise item_txt_warn is
        // used. For example, sz "3.2" with szj "3.5" gives item_txt_warn, and sz "3.6" with szj
        // "3.5" gives item_txt.
        if (sz_t == Double.MAX_VALUE || szj_t == Double.MAX_VALUE || szj_t < sz_t) {
            for (TextView obj : objs) {
                obj.setTextAppearance(BaseApplication.getApplication(), R.style.item_txt);
            }
        } else {
            for (TextView obj : objs) {
                obj.setTextAppearance(BaseApplication.getApplication(), R.style.item_txt_warn);
            }
        }
    }

}
