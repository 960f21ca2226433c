/*
 * MVP contract for the regional rainfall screen. The presenter requests average, radar and extreme
 * data and passes results to the view through the refresh methods. Loading and error callbacks
 * carry message strings, and errors also carry a source.
 */
package com.synero.fjfxt_v2.rainfall.mvp.contract;

import com.synero.fjfxt_v2.common.entity.ParamBean;

import java.util.HashMap;

import org.json.JSONArray;

public interface QuYuJiangYuContract {
    interface IView {
        ParamBean getParamBean();

        void refreshAvgRain(JSONArray postdata);

        void refreshRadar(String imgFilename);

        void refreshExtreme(String imgFilename);

        void showError(String source, String msg);

        void showLoading(String msg);

        void hideLoading(String msg);

        /**
         * Builds a title from a URL flag and any number of date strings.
         */
        String getAvgTitle(String urlFlag, String... dates);
    }

    interface IPresenter {

        void requestAvg();

        void requestRadar();

        void requestExtreme();

        //请求图形不同，对应不同的渲染样式
        HashMap<String,String> getAreaAndBasinUrl();

        String getRadarRainUrl();

        String getExtremeUrl();

        int getLvl();
    }
}
