/*
 * Reads the page count from the attached pager's adapter on every draw and tracks the selected
 * page through the page-change callbacks it registers on that pager. Scroll, selection and state
 * events are passed on to an optional outer listener, so callers can still watch paging.
 * setViewPager must run before setCurrentItem, which drives the pager directly.
 */
package com.synero.fjfxt_v2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of circles under a ViewPager: one circle a page, the current page filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mGap;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the filled dot: it is read from the pager on attach and updated by onPageSelected
     * and setCurrentItem.
     */
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3 dp and the gap 6 dp, both scaled to pixels; at density 2 that gives a 6
        // px radius and a 12 px gap.
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 6 * density;
        mPaintPage.setColor(0x88ffffff);
        mPaintFill.setColor(0xffffffff);
    }

    /** 页数随适配器变化，每次绘制时读取 */
    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Each dot takes one diameter plus one gap, and the last gap is left out of the row width.
        // With 4 pages, radius 6 and gap 12: step 24, width 84, and in a 300 px view the first
        // centre is at (300 - 84) / 2 + 6 = 114.
        float step = mRadius * 2 + mGap;
        float width = count * step - mGap;
        // The row is centred in the view.
        float startX = (getWidth() - width) / 2 + mRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The page count may change later, so the width takes all the room it is given.
        int height = (int) (mRadius * 2) + 1 + getPaddingTop() + getPaddingBottom();
        // The height is one dot diameter truncated to int, plus one pixel and the vertical
        // padding; resolveSize keeps it within the parent's limit.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This replaces any listener already set on the pager, so this view relays the events to
        // mListener itself.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a pager from setViewPager first; mCurrentPage is set directly so the filled dot
        // moves at once.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // A relayout and a redraw pick up a new page count, since getCount reads the adapter each
        // time.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
