/*
 * Turns a flat JSON array of forecast records for one area into one display row per forecast date.
 * parseData groups the records by forecast_time and keeps, for each date, the warmest and the
 * coolest record. createList then reads that pair and decides which is day and which is night from
 * its time_interval field. It fills a TQModel with a temperature range, the combined weather text,
 * icon ids and a dated weekday label. Both steps call getAllForecastTime on the same array, so
 * their dates and order match, and the models are Serializable so a list can travel in a fragment
 * Bundle.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TQModel implements Serializable
{
    /**
     * Holds formatted text, not a number: "28℃~20℃" for a day/night pair, or "28℃" alone.
     */
    public String temp; //温度
    public String weather;  //天气
    public String wind_dir; //风向
    public String wind_power; //风力
    public String city; //城市名称
    public String publish_time; //发布时间
    public String forecast_time;    //预测时间
    public String _id;  //城市代码
    /**
     * Mipmap resource ids from getWeatherPic; R.mipmap.none when the text has no icon, and for the
     * day slot whenever day and night weather are equal.
     */
    public int day_weather_pic;
    public int night_weather_pic;

    /**
     * Expects the records of a single area; the Context is used only to read the day and night
     * labels compared with time_interval. Returns one model per entry of getAllForecastTime, in
     * that order.
     */
    public static ArrayList<TQModel> createList(JSONArray array, Context context)
    {
        JSONObject obj = parseData(array);

        List<String> timelist = getAllForecastTime(array);

        int num = timelist.size();

        ArrayList<TQModel> list = new ArrayList<TQModel>();

        JSONArray objarray;
        JSONObject day, night;
        for( int i = 0; i< num; i++)
        {
            objarray = obj.optJSONArray(timelist.get(i));
            day = new JSONObject();
            night = new JSONObject();
            // Slot 0 is the warmest record of the date and slot 1 the coolest. If slot 0's
            // time_interval matches neither label, day and night stay the empty objects made
            // above, so the model gets defaults such as "0℃~0℃".
            JSONObject dayornight = objarray.optJSONObject(0);
            String timeinterval = dayornight.optString("time_interval");
            if( timeinterval.equals(context.getResources().getString(R.string.tqyb_time_situation_day))) {
                day = dayornight;
                night = objarray.optJSONObject(1);
            } else if( timeinterval.equals(context.getResources().getString(R.string.tqyb_time_situation_night))) {
                night = dayornight;
                day = objarray.optJSONObject(1);
            }
            String daywe = day.optString("weather_situation","");
            String nightwe;
            // optJSONObject returns null when slot 1 is absent or not an object; then only the day
            // temperature is shown and the night weather counts as empty.
            if( night != null)
                nightwe = night.optString("weather_situation", "");
            else
                nightwe = "";



            TQModel model = new TQModel();
            if( night != null)
                model.temp = String.format("%s℃~%s℃",day.optInt("temperature",0),night.optInt("temperature",0));
            else
                model.temp = String.format("%s℃",day.optInt("temperature",0));
            model._id = day.optString("_id","");
            model.wind_dir = day.optString("wind_dir", "");
            model.wind_power = day.optString("wind_power", "");
            // Different texts, e.g. 晴 by day and 多云 by night, give "晴转多云" with two icons; equal
            // texts show one icon, placed in the night slot.
            if( !daywe.equals(nightwe)) {
                model.weather = daywe + "转" + nightwe;
                model.day_weather_pic = getWeatherPic(daywe);
                model.night_weather_pic = getWeatherPic(nightwe);
            } else {
                model.weather = daywe;
                model.day_weather_pic = R.mipmap.none;
                model.night_weather_pic = getWeatherPic(daywe);
            }
            model.publish_time = DateConfig.repalceTime(day.optString("publish_time", ""));
            model.city = day.optString("name","");
            // Becomes a yyyy-MM-dd date followed by the weekday name built in getDay.
            model.forecast_time = getDay(DateConfig.repalceTime(day.optString("forecast_time", "")));
            list.add(model);
        }

        return list;
    }

    /***
     *
     * 收集数组中的预测时间，连续相同的只保留一个
     *
     *
     * */
    private static List<String> getAllForecastTime(JSONArray array)
    {
        int num = JsonUtil.getLength(array);

        JSONObject obj;

        String temptime = "";

        String time;

        List<String> timelist = new ArrayList<String>();


        for( int i = 0; i < num; i++) {
            obj = array.optJSONObject(i);

            time = obj.optString("forecast_time");

            // Only adjacent duplicates collapse: times A, A, B, A give [A, B, A], so a date split
            // into two runs yields two entries and createList builds two models for it.
            if( !time.equals(temptime)) {
                timelist.add(time);
                temptime = time;
            }
        }

        return timelist;
    }

    /**
     * Builds an object keyed by forecast_time whose value is a two-element array [warmest record,
     * coolest record] for that date. The inner loop rescans the whole input for each date, so the
     * cost grows with dates times records.
     */
    private static JSONObject parseData(JSONArray array)
    {
        int num = JsonUtil.getLength(array);

        List<String> timelist = getAllForecastTime(array);

        int sizetime = timelist.size();

        JSONObject parent = new JSONObject();
        JSONArray objlist;

        for( int j= 0; j< sizetime; j++) {
            String daytime = timelist.get(j);
            objlist = new JSONArray();

            JSONObject obj, obj1, obj2;

            for( int i = 0; i< num; i++) {
                obj = array.optJSONObject(i);

                String daytime1 = obj.optString("forecast_time");

                if( daytime1.equals(daytime)) {
                    objlist.put(obj);
                }
            }

            int size = objlist.length();

            int temp = Integer.MIN_VALUE;

            obj1 = new JSONObject();

            obj2 = new JSONObject();



            // Strict > keeps the first of equal maxima. Because the search starts from the lowest
            // int, any record of the date can fill slot 0.
            for( int n = 0; n< size; n++) {
                obj = objlist.optJSONObject(n);
                // optInt gives 0 when temperature is missing or not numeric, so such records
                // compete as 0 degrees.
                int tem = obj.optInt("temperature");
                if( tem > temp) {
                    temp = tem;
                    obj1 = obj;
                }
            }

            // The minimum search starts at 100, so a record is taken only if it is below 100;
            // otherwise slot 1 stays an empty object. Ties keep the first record, and with one
            // record for a date both slots hold that record.
            temp = 100;
            for( int n = 0; n< size; n++) {
                obj = objlist.optJSONObject(n);
                int tem = obj.optInt("temperature");
                if( tem < temp) {
                    temp = tem;
                    obj2 = obj;
                }
            }

            JSONArray arrresult = new JSONArray();
            arrresult.put(obj1);
            arrresult.put(obj2);

            try {
                parent.put(daytime, arrresult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parent;
    }


    /**
     * Formats a parsed time as "yyyy-MM-dd", a space, and the Chinese weekday name.
     */
    private static String getDay( String time)
    {
        Date date = TimeUtils.string2Date(time);
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which is why getWeek's table has an
        // empty filler at index 0; e.g. 4 gives 星期三.
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        String cal = TimeUtils.date2String( date, "yyyy-MM-dd");
        return cal + " " + getWeek(day);
    }

    private static String getWeek(int day)
    {
        String[] array = new String[] {"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        return array[day];
    }

    /**
     * Finds the exact weather text in weatherarray and returns the icon at the same index in pic,
     * so both arrays must keep the same length and order. Text not in the table, including
     * combined day/night text, gives R.mipmap.none.
     */
    private static int getWeatherPic(String we)
    {
        int iq = R.mipmap.none;

        String[] weatherarray = new String[] {"晴", "多云","阴","阵雨","雷阵雨","雷阵雨伴有冰雹", "雨夹雪",
                "小雨","中雨","大雨","暴雨","大暴雨","特大暴雨","阵雪","小雪","中雪","大雪","暴雪","雾","冻雨","沙尘暴",
                "小雨-中雨","中雨-大雨","大雨-暴雨","暴雨-大暴雨","大暴雨-特大暴雨","小雪-中雪","中雪-大雪","大雪-暴雪","浮尘","扬尘","强沙尘暴","霾" };

        // Range entries reuse the icon of their higher level: index 21, 小雨-中雨, maps to tq_8, the
        // icon of 中雨 at index 8.
        int[] pic = new int[] {R.mipmap.tq_0,R.mipmap.tq_1,R.mipmap.tq_2,R.mipmap.tq_3,R.mipmap.tq_4,
                R.mipmap.tq_5,R.mipmap.tq_6, R.mipmap.tq_7,R.mipmap.tq_8,R.mipmap.tq_9,R.mipmap.tq_10,
                R.mipmap.tq_11,R.mipmap.tq_12,R.mipmap.tq_13,R.mipmap.tq_14, R.mipmap.tq_15,R.mipmap.tq_16,
                R.mipmap.tq_17,R.mipmap.tq_18,R.mipmap.tq_19,R.mipmap.tq_20,R.mipmap.tq_8,R.mipmap.tq_9,
                R.mipmap.tq_10, R.mipmap.tq_11,R.mipmap.tq_12,R.mipmap.tq_15,R.mipmap.tq_16,R.mipmap.tq_17,
                R.mipmap.tq_29,R.mipmap.tq_30,R.mipmap.tq_31,R.mipmap.tq_53};


        int location = ArrayUtils.indexOf(weatherarray, we);
        if( location != -1)
            iq = pic[location];


        return iq;
    }
}
