// Stand-in for SwipeMenuListView (com.baoyz): a small working replacement of the members this app
// calls, written for this build. A swipe to the left (or a long press) on a row shows the row's
// menu from the creator at the row's right end; tapping an item calls
// OnMenuItemClickListener.onMenuItemClick(position, menu, index) and closes the menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator mCreator;
    private OnMenuItemClickListener mListener;
    private final GestureDetector mDetector;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 == null || e1.getX() - e2.getX() < 2 * Math.abs(e1.getY() - e2.getY())) return false;
                int position = pointToPosition((int) e1.getX(), (int) e1.getY());
                return position != INVALID_POSITION && showMenu(position);
            }
        });
        // A long press also opens the row's menu here, unlike the com.baoyz list, which opens it
        // only by swiping.
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return showMenu(position);
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean fling = mDetector.onTouchEvent(ev);
        // the swipe's finger-up opened the menu: the list sees it as cancelled, not as a click
        if (fling) ev.setAction(MotionEvent.ACTION_CANCEL);
        return super.onTouchEvent(ev) || fling;
    }

    private boolean showMenu(final int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (mCreator == null || row == null) return false;
        final SwipeMenu menu = new SwipeMenu(getContext());
        mCreator.create(menu);
        LinearLayout bar = new LinearLayout(getContext());
        // The menu is a focusable popup laid over the row's right end, and the row itself stays
        // still; in the com.baoyz list the row slides aside to show its menu.
        final PopupWindow popup = new PopupWindow(bar, LinearLayout.LayoutParams.WRAP_CONTENT, row.getHeight(), true);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView button = new ImageView(getContext());
            button.setScaleType(ImageView.ScaleType.CENTER);
            if (item.background != 0) button.setBackgroundResource(item.background);
            if (item.icon != 0) button.setImageResource(item.icon);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null || !mListener.onMenuItemClick(position, menu, index)) popup.dismiss();
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(item.width, row.getHeight()));
        }
        popup.showAsDropDown(row, 0, -row.getHeight(), Gravity.END);
        return true;
    }
}
