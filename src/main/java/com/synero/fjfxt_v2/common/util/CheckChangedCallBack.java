package com.synero.fjfxt_v2.common.util;

/**
 * 多个复选框选择自测时的回调方法
 */
public interface CheckChangedCallBack {
    //当所有复选框均未选择，
    void actUnitEmpty();

    //选择复选框后回调一次至主界面
    void DateChoiceDimiss();
}
