/*
 * Static lookup from a Chinese rain warning color name (yellow, red, orange, blue) to its mipmap
 * icon id, filled once when the class loads.
 */
package com.synero.fjfxt_v2.xqzy;

import com.synero.fjfxt_v2.R;

import java.util.HashMap;

public class RainWarnType {


    public static HashMap<String, Integer> mCOLOR_MAP;
    

    static {
    	mCOLOR_MAP = new HashMap<String, Integer>();
    	mCOLOR_MAP.put("黄色", R.mipmap.rain_yellow);
    	mCOLOR_MAP.put("红色", R.mipmap.rain_red);
    	mCOLOR_MAP.put("橙色", R.mipmap.rain_orange);
    	mCOLOR_MAP.put("蓝色", R.mipmap.rain_blue);
    }

}
