/*
 * Wraps one typhoon track point from a JSON object into display-ready fields: coordinates,
 * formatted strength and wind values, wind-circle quadrants, and a point type. The type is 当前 for
 * the newest point, 历史 for older ones, or a forecast-set name. The constructor reads everything
 * once, and the later methods only format those fields. showPopString and showLjxx build the
 * marker popup text and the HTML route summary, and getBitmap picks the marker icon from the type
 * and wind force. createForecastPoint turns one entry of the point's forecast array into a
 * TFForecast whose points share this item's name, number and time.
 */
package com.synero.fjfxt_v2.tflj;

import com.amap.api.maps2d.model.LatLng;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import java.util.ArrayList;
import java.util.Date;

import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TFItem {

    public static String TYPE_American = "美国";
    public static String TYPE_China = "中国";
    public static String TYPE_Japan = "日本";
    public static String TYPE_Hongkong = "\u4E2D\u56FD\u9999\u6E2F";//中国香港
    public static String TYPE_Taiwan = "\u4E2D\u56FD\u53F0\u6E7E";//中国台湾
    public static String TYPE_Hanguo = "韩国";
    public static String TYPE_Lishi = "历史";
    public static String TYPE_CURRENT = "当前";

    /**
     * Raw source object, kept so createForecastPoint can read its forecast array after
     * construction.
     */
    private JSONObject mPoint;
    private double latitude;
    private double longitude;

    public String name;
    public String tfbh;
    public String radius7str;
    public String radius10str;
    public String pressure;
    public String speed;
    public String power;
    public String time;
    public String strong;
    public String move_dir;
    public String move_speed;
    public WindScope radius7;
    public WindScope radius10;
    public WindScope radius12;
    public String lat;
    public String lon;
    /**
     * Set only for forecast points, to the time of the observed point they were issued from;
     * showPopString subtracts it to get the lead hours.
     */
    public String lasttime;//上个时间

    public String forecasttype = TYPE_Lishi;

    public ArrayList<TFForecast> forecasts;

    public TFItem(JSONObject point, String name) {
        this(point, name, "", false);
    }

    public TFItem(JSONObject point, String name, String tfbh, boolean last) {
        mPoint = point;
        latitude = point.optDouble("latitude", 0);
        longitude = point.optDouble("longitude", 0);
        // Longitude is adjusted before it is stored, so getLatLng and the lon label both use the
        // adjusted value.
        longitude = checkLng(longitude);
        this.name = name;
        this.tfbh = tfbh;
        // Power goes through NumberUtil.format with pattern #0 so it displays as a whole number;
        // getBitmap later parses this same string.
        this.power = NumberUtil.format(point.optString("power", ""), "#0");
        this.speed = point.optString("speed", "");
        this.pressure = point.optString("pressure", "");
        this.radius7str = point.optString("radius7", "");
        this.radius10str = point.optString("radius10", "");
        this.time = DateConfig.repalceTime(point.optString("time", ""));
        this.move_dir = point.optString("move_dir", "");
        this.move_speed = point.optString("move_speed", "");
        this.strong = point.optString("strong", "");

        // A missing quadrant object yields a WindScope with all four radii at 0.
        this.radius7 = new WindScope(point.optJSONObject("radius7_quad"));
        this.radius10 = new WindScope(point.optJSONObject("radius10_quad"));
        this.radius12 = new WindScope(point.optJSONObject("radius12_quad"));

        // Labels are fixed to two decimals, e.g. a latitude of 20.5 becomes 20.50°N.
        this.lat = NumberUtil.format(latitude, "#0.00") + "°N";
        this.lon = NumberUtil.format(longitude, "#0.00") + "°E";

        // Observed points default to history, and only the caller's last flag marks the current
        // point; TFForecast overwrites this with its set name afterwards.
        forecasttype = TYPE_Lishi;
        if (last) {
            forecasttype = TFItem.TYPE_CURRENT;
        }
    }

    /**
     * ix indexes this point's forecast array; the returned set copies name, tfbh and this point's
     * time into each of its forecast points.
     */
    public TFForecast createForecastPoint(int ix) {
        JSONArray jsonforecasts = mPoint.optJSONArray("forecast");
        return new TFForecast(jsonforecasts.optJSONObject(ix), name, tfbh, this.time);
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * 弹出窗口显示内容
     */
    public String showPopString() {
        String sPressure = StringUtils.isEmpty(pressure) ? "" : pressure + "百帕";
        String sSpeed = StringUtils.isEmpty(speed) ? "" : speed + "米/秒";
        String sPower = StringUtils.isEmpty(power) ? "" : power + "级";
        String sStrong = StringUtils.isEmpty(strong) ? "" : strong;
        String msg = "";
        // Current and history points share the same six-line layout; any other type is treated as
        // a forecast-set point.
        if (forecasttype.equals(TFItem.TYPE_CURRENT)) {
            String tfMsg = "台风名称：%s \n时间:%s\n强度:%s\n中心风力:%s\n中心风速:%s\n中心气压:%s";
            msg = String.format(tfMsg, name, time, sStrong, sPower, sSpeed, sPressure);
        } else if (forecasttype.equals(TFItem.TYPE_Lishi)) {
            String tfMsg = "台风名称：%s \n时间:%s\n强度:%s\n中心风力:%s\n中心风速:%s\n中心气压:%s";
            msg = String.format(tfMsg, name, time, sStrong, sPower, sSpeed, sPressure);
        } else {
            String sTime = "";
            // Lead hours: both times are parsed with TimeUtils and their millisecond gap is
            // divided down to whole hours, truncating. A point 6 hours after lasttime gives
            // 21600000 / 1000 / 60 / 60 = 6, so the title reads name, set, then 6小时预报. Without
            // lasttime the hour part stays empty.
            if (!StringUtils.isEmpty(time) && !StringUtils.isEmpty(lasttime)) {
                Date ytime = TimeUtils.string2Date(time);
                Date otime = TimeUtils.string2Date(lasttime);
                int h = (int) ((ytime.getTime() - otime.getTime()) / 1000L / 60L / 60L);
                sTime = h + "";
            }
            String tfMsg = "%s %s%s小时预报\n经度:%s 纬度:%s";
            msg = String.format(tfMsg, name, forecasttype, sTime, lon, lat);
        }
        return msg;
    }

    public String showLjxx() {
        String nodata = "";
        // Position is shown longitude first, e.g. 120.00°E,20.00°N.
        String weizhi = String.format("%s,%s", lon, lat);
        String sPower = StringUtils.isEmpty(power) ? nodata : power + "级";
        String sPressure = StringUtils.isEmpty(pressure) ? nodata : pressure + "百帕";
        String sSpeed = StringUtils.isEmpty(speed) ? nodata : speed + "米/秒";
        String sMovedir = StringUtils.isEmpty(move_dir) ? nodata : move_dir;
        String sMovespeed = StringUtils.isEmpty(move_speed) ? nodata : move_speed + "公里/小时";
        String sRadius7str = StringUtils.isEmpty(radius7str) ? nodata : radius7str + "公里";
        String sRadius10str = StringUtils.isEmpty(radius10str) ? nodata : radius10str + "公里";
        // This returns HTML for Html.fromHtml. The &nbsp; runs pad the two-character labels to
        // line up with the four-character ones. Empty optional fields show as blank.
        String tfMsg = "<font color=\"#0000ff\">%s(%s)</font><br/>";
        tfMsg += "时&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;间:%s<br/>"
                + "强&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;度:%s<br/>"
                + "中心位置:%s<br/>"
                + "中心风力:%s<br/>"
                + "中心风速:%s<br/>"
                + "中心气压:%s<br/>"
                + "移动方向:%s<br/>"
                + "移动速度:%s<br/>"
                + "风圈半径：<br/>"
                + "&nbsp;&nbsp;7级  %s<br/>"
                + "&nbsp;&nbsp;10级  %s";
        return String.format(tfMsg,
                name,
                tfbh,
                time,
                strong,
                weizhi,
                sPower,
                sSpeed,
                sPressure,
                sMovedir,
                sMovespeed,
                sRadius7str,
                sRadius10str);
    }

    /**
     * Returns a drawable id. The current point always gets the typhoon icon regardless of power,
     * an empty power gives white, and anything else gets a colour band by wind force.
     */
    public int getBitmap() {
        int p = R.mipmap.tflj_white;
        if (forecasttype.equals(TFItem.TYPE_CURRENT)) {
            p = R.mipmap.tflj_taiphoon;
        } else if (StringUtils.isEmpty(power)) {
            p = R.mipmap.tflj_white;
        } else {
            // NumberUtils.toInt yields 0 for text it cannot parse, and forces below 6 match no
            // band, so both keep the white icon; e.g. power 9 falls in 8–9 and gives blue.
            double w = NumberUtils.toInt(power);
            if (w >= 6 && w <= 7) {
                p = R.mipmap.tflj_green;
            } else if (w >= 8 && w <= 9) {
                p = R.mipmap.tflj_blue;
            } else if (w >= 10 && w <= 11) {
                p = R.mipmap.tflj_yellow;
            } else if (w >= 12 && w <= 13) {
                p = R.mipmap.tflj_darkyellow;
            } else if (w >= 14 && w <= 15) {
                p = R.mipmap.tflj_cyan;
            } else if (w >= 16) {
                p = R.mipmap.tflj_red;
            }
        }
        return p;
    }

    /**
     * Moves exactly ±180 inward by 0.000001 degrees so the stored longitude never sits exactly on
     * the date line; every other value passes through unchanged.
     */
    private double checkLng(double lng) {
        if (lng == 180) {
            lng = 179.999999;
        } else if (lng == -180) {
            lng = -179.999999;
        }
        return lng;
    }

    /**
     * Four per-quadrant radii of one wind circle, read from keys ne, se, sw and nw; missing keys
     * or a null object leave them at 0. As an inner class, each instance belongs to a TFItem.
     */
    public class WindScope {
        public int ne;
        public int se;
        public int sw;
        public int nw;

        public WindScope(JSONObject obj) {
            if (obj != null) {
                ne = obj.optInt("ne", 0);
                se = obj.optInt("se", 0);
                sw = obj.optInt("sw", 0);
                nw = obj.optInt("nw", 0);
            }
        }
    }

    /**
     * One forecast set: sets names the set and becomes each point's forecasttype, which steers
     * showPopString to the forecast layout.
     */
    public class TFForecast {
        public String sets;
        public TFItem[] points;

        public TFForecast(JSONObject obj, String name, String tfbh, String time) {
            sets = obj.optString("sets", "");
            JSONArray sonpoints = obj.optJSONArray("points");
            // A missing points array gives an empty array rather than failing.
            int length = sonpoints == null ? 0 : sonpoints.length();
            points = new TFItem[length];
            for (int i = 0; i < length; i++) {
                // Points are built as unnamed history items, then overwritten with the set name,
                // the parent's name and number, and the parent's time as lasttime.
                points[i] = new TFItem(sonpoints.optJSONObject(i), "");
                points[i].forecasttype = this.sets;
                points[i].name = name;
                points[i].tfbh = tfbh;
                points[i].lasttime = time;
            }
        }
    }

}
