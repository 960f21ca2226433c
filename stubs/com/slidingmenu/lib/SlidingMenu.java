// Stand-in for SlidingMenu (com.slidingmenu.lib): a small working replacement of the members this
// app calls, written for this build. It holds the behind view and lays it over the content when
// shown (showBehind), at the left or right edge by mode, leaving behindOffset px of the content
// uncovered and dimmed by the fade degree; a tap there or showAbove hides it again. The other
// setters store their values.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private View mBehind;
    private int mMode = LEFT;
    private int mBehindOffset;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mShadowWidth;
    private Drawable mShadow;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAbove();
            }
        });
    }

    public void setBehindContentView(View view) {
        removeAllViews();
        mBehind = view;
        mBehind.setClickable(true);
        addView(mBehind);
        layoutBehind();
    }

    private void layoutBehind() {
        if (mBehind == null) return;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
        if (mMode == RIGHT) lp.leftMargin = mBehindOffset; else lp.rightMargin = mBehindOffset;
        mBehind.setLayoutParams(lp);
    }

    public void setMode(int mode) {
        mMode = mode;
        layoutBehind();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        layoutBehind();
    }

    public void setFadeDegree(float degree) {
        setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void showBehind() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void showAbove() {
        setVisibility(GONE);
    }
}
