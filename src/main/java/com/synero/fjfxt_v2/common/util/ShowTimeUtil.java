/*
 * Runs a start and end time panel. setTime and getTime move a two-element array into and out of
 * the two fields. The confirm button checks the range through EditTimeListener before calling
 * onOK, and the cancel button calls onCancel. showOrHideTimeChoice slides the panel in or out.
 * setTimeClick must be called before either button is pressed.
 */
package com.synero.fjfxt_v2.common.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.synero.fjfxt_v2.R;
import com.synero.ui.other.EditTimeListener;

import net.synero.common.androidutils.ToastUtils;

/**
 * 显示时间业务类
 *
 **/
public class ShowTimeUtil implements View.OnClickListener {
    private Context c;
    private View mTimeView;//时间总布局
    private TimeClick mTimeClick;//按钮回调接口

    private EditText mEtStartTime;//起始时间输入框
    private EditText mEtEndTime;//结束时间输入框
    private Button mBtnOK;//时间选择确定按钮
    private Button mBtnCancle;//时间选择取消按钮
    private EditTimeListener mEditTimeListener;//起始与结束时间监听

    public ShowTimeUtil(Context c, View timeView) {
        this.c = c;
        this.mTimeView = timeView;
        initView();
    }

    /**
     * 填充时间
     *
     * @param mTimes 字符串数组 0:开始时间,1:截止时间
     */
    public void setTime(String[] mTimes) {
        // Needs an array of at least two items: index 0 is the start time and index 1 is the end
        // time.
        mEtStartTime.setText(mTimes[0]);
        mEtEndTime.setText(mTimes[1]);
    }

    /**
     * 获取start time 与end time
     *
     * @return 字符串数组 0:开始时间,1:截止时间
     */
    public String[] getTime() {
        return new String[]{mEtStartTime.getText().toString(), mEtEndTime.getText().toString()};
    }

    public interface TimeClick {
        //点击确定
        void onOK();

        //点击取消
        void onCancel();
    }

    public void DateChoiceDimiss() {
        // Closes whatever EditTimeListener has open. The listener exists from the constructor
        // onward, since initView creates it.
        mEditTimeListener.dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCx:
                // If the range check fails, a short toast is shown and the method returns without
                // calling onOK, so the panel stays as it is.
                if (!mEditTimeListener.checkTimeVerify()) {
                    ToastUtils.showShortToast(c, R.string.choicetime_range_error);
                    return;
                }
                mTimeClick.onOK();
                break;
            case R.id.btnQx:
                mTimeClick.onCancel();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        mEtStartTime = (EditText) mTimeView.findViewById(R.id.editBegin);
        mEtEndTime = (EditText) mTimeView.findViewById(R.id.editEnd);
        mBtnOK = (Button) mTimeView.findViewById(R.id.btnCx);
        mBtnCancle = (Button) mTimeView.findViewById(R.id.btnQx);
        mBtnOK.setOnClickListener(this);
        mBtnCancle.setOnClickListener(this);
        // Built on the same panel view after the fields and buttons are wired, so it works with
        // the same start and end fields.
        mEditTimeListener = new EditTimeListener(c, mTimeView);
    }


    /**
     * 时间选择面板的动画
     */
    public void showOrHideTimeChoice() {
        int visibilityValue = mTimeView.getVisibility();
        Animation animation = null;
        // Any state other than GONE, including INVISIBLE, counts as shown and slides out with
        // up_out. Only GONE slides in with up_in.
        if (visibilityValue != View.GONE) {
            animation = AnimationUtils.loadAnimation(c, R.anim.up_out);
            mTimeView.setAnimation(animation);
            animation.start();
            mTimeView.setVisibility(View.GONE);
        } else {
            animation = AnimationUtils.loadAnimation(c, R.anim.up_in);
            mTimeView.setAnimation(animation);
            animation.start();
            mTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置时间选择面板左右按钮点击回调
     *
     * @param timeClick
     */
    public void setTimeClick(TimeClick timeClick) {
        this.mTimeClick = timeClick;
    }
}
