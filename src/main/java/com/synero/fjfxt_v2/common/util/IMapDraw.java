package com.synero.fjfxt_v2.common.util;

import android.view.View;

import org.json.JSONArray;

/**
 * 地图画泡泡接口，主要分为三个步骤
 * 1.创建view，用户根据传入的T对象，创建说需要的view
 * 2.构建Marker，生成Marker
 * 3.绘制
 */
public interface IMapDraw<T> {


    /**
     * 根据传入的T对象，创建需要的view
     *
     * @param t
     * @return
     */
    View createView(T t);

    /**
     * 构建所需要的Marker
     *
     * @param t
     */
    void buildMarker(T t);

    /**
     * 接口数值是不是为0，有的需要显示此记录，有的不要分不显示，具体看业务
     *
     * @param t
     * @return true为正常显示
     */
    boolean isDrawValueEqualZero(T t);


    /**
     * 画Marker图层
     *
     * @param ndatas
     */
    void drawMarker(JSONArray ndatas);
}
