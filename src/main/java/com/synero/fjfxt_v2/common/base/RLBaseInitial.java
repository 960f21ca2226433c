/*
 * Contract for a screen that sets up a sliding menu, a time picker, an atcunit filter and a
 * default area, then reloads data by time range or filters it by type and atcunit.
 */
package com.synero.fjfxt_v2.common.base;

import android.view.View;

import com.synero.fjfxt_v2.common.util.CheckChangedCallBack;
import com.synero.fjfxt_v2.common.util.ShowTimeUtil;

public interface RLBaseInitial {

    void initSlidingMenu(View mView);

    void showOrHideSlidingMenu(View mView, boolean isOpen);

    void initData();

    void initTime(View mView, ShowTimeUtil.TimeClick timeClick);

    void initAtcunit(View mView, CheckChangedCallBack checkChangedCallBack);

    void initDefaultArea();

    void refreshData(String StartTime, String EndTime);

    void filterData(String type, String atcunit);

    void showAreaSelectBtn(boolean isShow);

}
