/*
 * View contract for the rainfall screen. It covers setup steps (views, fragments with radio
 * buttons, slide menu, time and actunit pickers), data refresh and filtering by time and actunit
 * values, and drawing markers for each fragment type.
 */
package com.synero.fjfxt_v2.rainfall.mvp.contract;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RLContract {
    interface IView {
        void defaultShowPage();

        void initView();

        void initFragmentsAndRadioButtons();

        void setUpSlideMenu();

        /**
         * widthpx is the button width in pixels.
         */
        void setUpRadioButton(JSONObject jsonObject, String fragmentType, int widthpx);

        void setUpFragment(String fragmentType, int position);

        void initActunitComponent();

        boolean checkActunitIsNull(String actunitValue);

        void initTimeComponent();

        void setFragmentParams();

        void notifyFragment();

        void refreshData(String timeValue, String actunitValue);

        void buildMark(JSONArray jsonArray, String fragmentType);

        void showTime(String text);

        void filterData(String fragmentParamTimeValue, String fragmentparamActvalue);

        /**
         * Returns the layout resource id used by the view.
         */
        int getViewResourceID();
    }
}
