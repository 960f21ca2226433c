/*
 * Wraps five checkboxes in a side panel and reacts to every check change. It first tells the
 * callback to close the date picker, then calls actUnitEmpty if no box is left checked. Filling
 * the inherited checkBoxes array lets the base class's tag reading and writing work on these
 * boxes.
 */
package com.synero.fjfxt_v2.common.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.synero.fjfxt_v2.R;

import net.synero.common.androidutils.StringUtils;

/**
 * 侧边栏行政单位操作的业务类
 */
public class ActUnitStationSelectUtil extends RLCheckBoxUtil implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mCbQX;//区县复选框
    private CheckBox mCbSW;//水务复选框
    private CheckBox mCbSJ;//水文复选框
    private CheckBox mCbYJ;//预警复选框
    private CheckBox mCbQT;//其它复选框

    /**
     * The order of this array fixes the order of tags in the comma string that getCheckes returns.
     */
    private ActUnitStationSelectUtil(View view) {
        mCbQX = (CheckBox) view.findViewById(R.id.chb_qx);
        mCbSW = (CheckBox) view.findViewById(R.id.chb_sw);
        mCbSJ = (CheckBox) view.findViewById(R.id.chb_sh);
        mCbYJ = (CheckBox) view.findViewById(R.id.chb_yj);
        mCbQT = (CheckBox) view.findViewById(R.id.chb_qt);
        checkBoxes = new CheckBox[]{mCbQX, mCbSW, mCbSJ, mCbYJ, mCbQT};
    }

    public ActUnitStationSelectUtil(View ll_atcunit, CheckChangedCallBack checkCallBack) {
        this(ll_atcunit);
        // The callback is stored before the listeners are attached, so every change event finds it
        // set.
        this.checkCallBack = checkCallBack;
        mCbQX.setOnCheckedChangeListener(this);
        mCbSW.setOnCheckedChangeListener(this);
        mCbSJ.setOnCheckedChangeListener(this);
        mCbYJ.setOnCheckedChangeListener(this);
        mCbQT.setOnCheckedChangeListener(this);
    }

    public void showQxButton(boolean showQx) {
        // A hidden box stays in the array, and its checked state still counts in getCheckes.
        mCbQX.setVisibility(showQx ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Also runs for each box whose state setCheckes changes.
        checkCallBack.DateChoiceDimiss();
        if (StringUtils.isEmpty(getCheckes())) {
            checkCallBack.actUnitEmpty();
        }
    }


}
