// Stand-in for TableFixHeaders (com.inqbarna): a small working replacement of the members this app
// calls, written for this build. It lays the adapter's cells out as a grid that scrolls both ways:
// the header row (row -1) on top, each row starting with its first-column cell (column -1).
// Each cell holds its column under R.id.tag_column.
// setRowFoucs colours the touched body row with one colour and the others with the second.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends ScrollView {
    private final LinearLayout mRows;
    private int mFocusColorRes, mNormalColorRes;
    private boolean mRowFocus;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        horizontal.addView(mRows);
        addView(horizontal);
    }

    public void setAdapter(BaseTableAdapter adapter) {
        mRows.removeAllViews();
        for (int row = -1; row < adapter.getRowCount(); row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int column = -1; column < adapter.getColumnCount(); column++) {
                View cell = adapter.getView(row, column, null, line);
                cell.setTag(R.id.tag_column, column);
                line.addView(cell, new LinearLayout.LayoutParams(adapter.getWidth(column), adapter.getHeight(row)));
            }
            mRows.addView(line);
        }
    }

    /** Colour resources for the touched body row and the other body rows. */
    public void setRowFoucs(int focusColorRes, int normalColorRes) {
        mFocusColorRes = focusColorRes;
        mNormalColorRes = normalColorRes;
        mRowFocus = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRowFocus && ev.getAction() == MotionEvent.ACTION_DOWN) {
            float y = ev.getY() + getScrollY();
            for (int i = 1; i < mRows.getChildCount(); i++) {
                View line = mRows.getChildAt(i);
                boolean focus = y >= line.getTop() && y < line.getBottom();
                int color = getResources().getColor(focus ? mFocusColorRes : mNormalColorRes);
                for (int j = 0; j < ((LinearLayout) line).getChildCount(); j++) {
                    ((LinearLayout) line).getChildAt(j).setBackgroundColor(color);
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
