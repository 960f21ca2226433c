/*
 * Hosts two picture fragments, a player and a list, in one container, and a radio group switches
 * between them. A slide-in box lets the user choose a start and end time. initAppData wires the
 * listeners, sets a default 24-hour range and adds both fragments with one arguments bundle
 * holding the app, the times, the URL template and the id. Confirming a valid range, or switching
 * tabs, rewrites the shown fragment's arguments and calls its changeData so it reloads.
 */
package com.synero.fjfxt_v2.picshow;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.ui.other.EditTimeListener;

import java.util.Calendar;

import net.synero.common.androidutils.TimeUtils;

public class PictureActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private PicPlayFragment picPlayFragment;
    private PicListFragment picListFragment;
    /**
     * The fragment currently shown, and the one that nofityFragmentData updates.
     */
    private BaseFragment mCurFragment;

    private RadioGroup mRadioGroup;
    // 时间相关
    private View mTimeBox; // EditText 的辅助Layout
    private EditText mEtStartTime; // 起始时间EditText
    private EditText mEtEndTime; // 终止时间EditText
    private Button mBtnCx; // 查询Button
    private Button mBtnQx; // 取消Button

    private EditTimeListener mEditTimeListener; // 处理时间Box的显示隐藏及数据校验类
    /**
     * 默认起始时间
     */
    private String mStartTime;
    /**
     * 默认终止时间，即当前时间的下一时刻
     */
    private String mEndTime;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.wxyt);
        // initAppData uses the view fields that initView sets here.
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);

        // time
        mEditTimeListener = new EditTimeListener(this, mTimeBox);
        mEtStartTime.setOnFocusChangeListener(mEditTimeListener);
        mEtEndTime.setOnFocusChangeListener(mEditTimeListener);
        mBtnCx.setOnClickListener(this);
        mBtnQx.setOnClickListener(this);
        // initTime must run before initFragment, which copies mStartTime and mEndTime into the
        // fragment arguments.
        initTime();

        // fragment
        initFragment();
    }

    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.rgHeader);

        mTimeBox = findViewById(R.id.rlTimeChoice);
        mEtStartTime = (EditText) findViewById(R.id.editBegin);
        mEtEndTime = (EditText) findViewById(R.id.editEnd);
        mBtnCx = (Button) findViewById(R.id.btnCx);
        mBtnQx = (Button) findViewById(R.id.btnQx);
    }

    /**
     * 初始化时间编辑框
     */
    private void initTime() {
        /* 使用Calendar类得到系统的时间 */
        Calendar calendar = Calendar.getInstance();
        // The end time is the next whole hour: at 14:37 the calendar becomes 15:37 and the pattern
        // zeros the minutes, giving 15:00.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        mEndTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:00");

        // The start is 24 hours earlier, so the same example gives 15:00 on the previous day.
        calendar.add(Calendar.HOUR_OF_DAY, -24);
        mStartTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:00");

        mEtStartTime.setText(mStartTime);
        mEtEndTime.setText(mEndTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibLeftButton:
            finish();
            break;
        case R.id.ibRightButton:
            showHideTime();
            break;

        // 起始时间查询按钮
        case R.id.btnCx:
            // The edit boxes' text is taken only after mEditTimeListener accepts the range.
            // Otherwise the box stays open and a toast reports the range error.
            if (mEditTimeListener.checkTimeVerify()) {
                this.mStartTime = mEtStartTime.getText().toString();
                this.mEndTime = mEtEndTime.getText().toString();

                nofityFragmentData();
                showHideTime();
            } else {
                Toast.makeText(this, R.string.choicetime_range_error, Toast.LENGTH_SHORT).show();
            }
            break;

        // 起始时间取消按钮
        case R.id.btnQx:
            showHideTime();
            break;
        }
    }

    private void nofityFragmentData() {
        // Rewrites the same keys as initFragment, passing the times through DateConfig in the same
        // way, so changeData sees the new range.
        mCurFragment.getArguments().putString("APP", getApp().toString());
        mCurFragment.getArguments().putString("startTime", DateConfig.repalceTime(mStartTime + DateConfig.END));
        mCurFragment.getArguments().putString("endTime", DateConfig.repalceTime(mEndTime + DateConfig.END));
        mCurFragment.getArguments().putString("url", getAppExt().optString("IMAGEDETAIL"));
        mCurFragment.getArguments().putString("id", PictureActivity.this.getIntent().getStringExtra("id"));
        mCurFragment.changeData();
    }

    private void showHideTime() {
        int visible = mTimeBox.getVisibility();
        Animation animation;
        // Any state other than GONE counts as shown, so an INVISIBLE box is hidden on the next
        // toggle.
        if (visible != View.GONE) {
            animation = AnimationUtils.loadAnimation(this, R.anim.up_out);
            mTimeBox.setAnimation(animation);
            animation.start();
            mTimeBox.setVisibility(View.GONE);
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.up_in);
            mTimeBox.setAnimation(animation);
            animation.start();
            mTimeBox.setVisibility(View.VISIBLE);
            // Opening the box gives focus to the start field, whose focus listener is
            // mEditTimeListener.
            mEtStartTime.requestFocus();
        }
    }

    private void initFragment() {
        picPlayFragment = new PicPlayFragment();
        picListFragment = new PicListFragment();

        // 传递app对象及开始、结束时间
        Bundle bundle = new Bundle();
        bundle.putString("APP", getApp().toString());
        bundle.putString("startTime", DateConfig.repalceTime(mStartTime + DateConfig.END));
        bundle.putString("endTime", DateConfig.repalceTime(mEndTime + DateConfig.END));
        bundle.putString("url", getAppExt().optString("IMAGEDETAIL"));
        bundle.putString("id", this.getIntent().getStringExtra("id"));

        picPlayFragment.setArguments(bundle);
        // Both fragments are given the same Bundle object.
        picListFragment.setArguments(bundle);

        FragmentTransaction fg = mFragmentManager.beginTransaction();
        fg.add(R.id.flPicBody, picPlayFragment);
        fg.add(R.id.flPicBody, picListFragment);

        // Both fragments stay added in the same container, and switching only hides and shows
        // them. The list starts hidden, with the player as current.
        fg.hide(picListFragment);
        mCurFragment = picPlayFragment;
        fg.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        BaseFragment willInView = null;
        if (checkedId == R.id.btnPlay) {
            willInView = picPlayFragment;
        } else if (checkedId == R.id.btnList) {
            willInView = picListFragment;
        }

        if (willInView != null) {
            FragmentTransaction fg = mFragmentManager.beginTransaction();
            // The hide uses the previous mCurFragment, which is replaced only afterwards.
            fg.hide(mCurFragment).show(willInView).commit();
            mCurFragment = willInView;
        }
        // Runs on every check change, so switching tabs makes the shown fragment reload with the
        // current range. For any other checked id, the current fragment reloads unchanged.
        nofityFragmentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
