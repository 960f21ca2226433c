/*
 * Holds one wind and wave station record parsed from JSON, adding wind power, speed, direction and
 * wave height to the shared station fields that the base class reads. getSnippet builds a
 * multi-line label for the station, using getWindDir to turn the stored direction letter into
 * Chinese compass text. getWindDegree and getWindDir share the same sixteen-letter code, A through
 * P, so a change to one table must be mirrored in the other. Missing JSON keys become empty
 * strings rather than null.
 */
package com.synero.fjfxt_v2.common.entity;

import com.amap.api.maps2d.model.LatLng;

import org.json.JSONObject;

public class FQItem extends RLBaseItem
{
    public String wind_power; // 风力
    public String wind_speed; // 风速
    public String wind_dir;// 风向
    public String wave_height;// 浪高

    /**
     * The base constructor runs first and fills the name, coordinates and other shared fields.
     * Each wind field then defaults to an empty string, so the equals calls on wind_dir never see
     * null from this path.
     */
    public FQItem(JSONObject obj)
    {
        super(obj);
        wind_power = obj.optString("wind_power", "");
        wind_speed = obj.optString("wind_speed", "");
        wind_dir = obj.optString("wind_dir", "");
        wave_height = obj.optString("wave_height", "");
    }

    /**
     * Lines are joined with newline characters, and the last line has no trailing newline. Speed
     * and power are appended as stored text with fixed unit labels, so an empty field still prints
     * its label and unit.
     */
    public String getSnippet(FQItem yqItem)
    {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("站名：").append(name).append("\n");
        strBuf.append("风速：").append(wind_speed).append("(m/s)").append("\n");
        strBuf.append("风力：").append(wind_power).append("(级)").append("\n");
        // An unrecognised or empty direction code yields an empty string, which leaves the
        // direction line with just its label.
        String windDir = getWindDir(wind_dir);
        strBuf.append("风向：").append(windDir);
        return strBuf.toString();
    }
    
    public LatLng getLatlng() {
        return new LatLng(latitude, longitude);
    }

    public static float getWindDegree(String wind_dir)
    {
        float degree = 0f;
        if (wind_dir.equals("A"))
        {// 北风
            degree = 0f;
        }
        else if (wind_dir.equals("B"))
        {// 北东北风
            degree = 22.5f;
        }
        else if (wind_dir.equals("C"))
        {// 东北风
            degree = 45f;
        }
        else if (wind_dir.equals("D"))
        {// 东东北风
            degree = 67.5f;
        }
        else if (wind_dir.equals("E"))
        {// 东风
            degree = 90f;
        }
        else if (wind_dir.equals("F"))
        {// 东东南风
            degree = 112.5f;
        }
        else if (wind_dir.equals("G"))
        {// 东南风
            degree = 135f;
        }
        else if (wind_dir.equals("H"))
        {// 南东南风
            degree = 157.5f;
        }
        else if (wind_dir.equals("I"))
        {// 南风
            degree = 180f;
        }
        else if (wind_dir.equals("J"))
        {// 南西南风
            degree = 202.5f;
        }
        else if (wind_dir.equals("K"))
        {// 西南风
            degree = 225f;
        }
        else if (wind_dir.equals("L"))
        {// 西西南风
            degree = 247.5f;
        }
        else if (wind_dir.equals("M"))
        {// 西风
            degree = 270f;
        }
        else if (wind_dir.equals("N"))
        {// 西西北风
            degree = 292.5f;
        }
        else if (wind_dir.equals("O"))
        {// 西北风
            degree = 315f;
        }
        else if (wind_dir.equals("P"))
        {// 北西北风
            degree = 337.5f;
        }
        return degree;
    }

    /**
     * Uses the same letter order as getWindDegree, so a letter's text here matches its bearing
     * there; for example C gives 45 degrees and 东北. Unknown codes return an empty string, and a
     * null argument throws a NullPointerException.
     */
    public static String getWindDir(String wind_dir)
    {
        String windDir = "";
        if (wind_dir.equals("A"))
        {// 北风
            windDir = "北";
        }
        else if (wind_dir.equals("B"))
        {// 北东北风
            windDir = "北东北";
        }
        else if (wind_dir.equals("C"))
        {// 东北
            windDir = "东北";
        }
        else if (wind_dir.equals("D"))
        {// 东东北
            windDir = "东东北";
        }
        else if (wind_dir.equals("E"))
        {// 东风
            windDir = "东";
        }
        else if (wind_dir.equals("F"))
        {// 东东南
            windDir = "东东南";
        }
        else if (wind_dir.equals("G"))
        {// 东南
            windDir = "东南";
        }
        else if (wind_dir.equals("H"))
        {// 南东南
            windDir = "南东南";
        }
        else if (wind_dir.equals("I"))
        {// 南风
            windDir = "南";
        }
        else if (wind_dir.equals("J"))
        {// 南西南
            windDir = "南西南";
        }
        else if (wind_dir.equals("K"))
        {// 西南
            windDir = "西南";
        }
        else if (wind_dir.equals("L"))
        {// 西西南
            windDir = "西西南";
        }
        else if (wind_dir.equals("M"))
        {// 西风
            windDir = "西";
        }
        else if (wind_dir.equals("N"))
        {// 西西北
            windDir = "西西北";
        }
        else if (wind_dir.equals("O"))
        {// 西北
            windDir = "西北";
        }
        else if (wind_dir.equals("P"))
        {// 北西北
            windDir = "北西北";
        }
        return windDir;
    }
}
